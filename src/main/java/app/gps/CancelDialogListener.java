/*
 * Dialog button handler that starts the connection through the activity and then closes the dialog
 * it belongs to.
 */
package app.gps;

import android.content.DialogInterface;

import com.lorlanor.GPSTetherClient_FE.MainActivity;

public class CancelDialogListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public CancelDialogListener(MainActivity activity) { this.activity = activity; }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        this.activity.startConnection();
        dialog.cancel();
    }
}
