/*
 * Dialog button handler that closes the dialog and opens the system location source settings
 * screen in a new task.
 */
package app.gps;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.lorlanor.GPSTetherClient_FE.MainActivity;

public class OpenSettingsListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;

    public OpenSettingsListener(MainActivity activity) { this.activity = activity; }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        dialog.cancel();
        Intent myIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.activity.startActivity(myIntent);
    }
}
