/*
 * OK handler for the port dialog. It parses the typed port into the activity's shared server
 * address and saves it under "serverPort". It then starts the connection.
 */
package app.gps;

import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;

import com.lorlanor.GPSTetherClient_FE.MainActivity;

import app.util.AppHelper;

public class PortDialogListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final EditText input;

    public PortDialogListener(MainActivity activity, EditText input) {
        this.activity = activity;
        this.input = input;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // An empty field, or a value that is not a number in int range, keeps the port already held.
        try {
            this.activity.serverAddress.port=Integer.parseInt(input.getText().toString());
        } catch (NumberFormatException ignored) {}
        Log.d("GPS", AppHelper.startBuilder("Port Entered : ").append(this.activity.serverAddress.port).toString());

        // Runs even when parsing failed, in which case the earlier port is written back unchanged.
        this.activity.prefs.editor.putInt("serverPort", this.activity.serverAddress.port);
        // apply writes the change asynchronously, so startConnection does not wait for the disk.
        this.activity.prefs.editor.apply();

        this.activity.startConnection();
    }
}
