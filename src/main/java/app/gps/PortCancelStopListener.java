/*
 * Cancel handler for the port dialog. The connection still starts with the port already held, and
 * then the dialog closes.
 */
package app.gps;

import android.content.DialogInterface;

import com.lorlanor.GPSTetherClient_FE.MainActivity;

public class PortCancelStopListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public PortCancelStopListener(MainActivity activity) { this.activity = activity; }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        this.activity.startConnection();
        dialog.cancel();
    }
}
