/*
 * Dialog button handler that only cancels its dialog and changes no activity state.
 */
package app.gps;

import android.content.DialogInterface;

import com.lorlanor.GPSTetherClient_FE.MainActivity;

public class CloseDialogListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public CloseDialogListener(MainActivity activity) { this.activity = activity; }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
    }
}
