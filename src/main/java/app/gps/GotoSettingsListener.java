/*
 * Dialog button handler that closes the dialog and resets the activity's status and active flag.
 * It then opens the system developer options screen.
 */
package app.gps;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.lorlanor.GPSTetherClient_FE.MainActivity;

public class GotoSettingsListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public GotoSettingsListener(MainActivity activity) { this.activity = activity; }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
        this.activity.updateStatus(0,false,false);
        this.activity.isActive = false;
        Intent myIntent = new Intent(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS);
        // The NEW_TASK flag starts the settings screen as its own task.
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.activity.startActivity(myIntent);
    }
}
