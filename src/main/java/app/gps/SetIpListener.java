/*
 * OK handler for the server IP dialog. It resolves the typed text into the shared server address
 * and saves its host address under "serverIP". After a logged reachability check, it shows a port
 * dialog that cannot be dismissed by cancelling. Both buttons of that dialog end by starting the
 * connection: OK after saving the port, Cancel with the old one.
 */
package app.gps;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import com.lorlanor.GPSTetherClient_FE.MainActivity;
import com.lorlanor.GPSTetherClient_FE.R;

import java.net.InetAddress;
import java.util.concurrent.ExecutionException;

public class SetIpListener implements DialogInterface.OnClickListener {
    public final MainActivity activity;
    public final EditText ipInput;

    public SetIpListener(MainActivity activity, EditText ipInput) {
        this.activity = activity;
        this.ipInput = ipInput;
    }

    @Override
    public void onClick(DialogInterface dialog, int id) {
        // Input that is not a numeric IP leaves address unchanged, so the stored value is the
        // previous address. With no previous address nothing more happens.
        this.activity.serverAddress.resolveAddress(ipInput.getText().toString());
        Log.d("GPS", "Server IP Entered : "+ ipInput.getText().toString() + this.activity.serverAddress.address);
        if (this.activity.serverAddress.address == null) return;

        this.activity.prefs.putString("serverIP", this.activity.serverAddress.address.getHostAddress());


        InetAddress hostInetAddress = this.activity.serverAddress.address;


        final AsyncTask<InetAddress, Void, Boolean> serverCheck = new ReachabilityTask();

        boolean isConnected = false;

            try {
                // get() blocks this thread until the background check finishes. isReachable takes
                // its timeout in milliseconds, here 2. Interruption or failure leaves the result
                // false, and the result is only logged.
                isConnected = serverCheck.execute(hostInetAddress).get();
            }
            catch (InterruptedException | ExecutionException ignored) {}

        Log.d("Server", "Is Reacheable : " + isConnected);//isReacheable


        /**************** Create Custom Dialog box for port *****************/
        // get activity_dialog_box1.xml view
        LayoutInflater li = LayoutInflater.from(this.activity.context);
        View promptsView = li
                .inflate(
                        R.layout.activity_dialog_box1, null);
        // The builder uses the activity's context and the DialogBox1 style.
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.activity.context, R.style.DialogBox1);

        alertDialogBuilder.setTitle("Please enter server's Port :");
        alertDialogBuilder.setMessage("Example : 8080");
        // set activity_dialog_box1.xml to alertdialog builder
        alertDialogBuilder.setView(promptsView);

        final EditText userInput = promptsView
                .findViewById(R.id.editTextDialogUserInput);
        // accept only integers
        userInput.setInputType(InputType.TYPE_CLASS_NUMBER);

        // shows previously used port
        // Default is Port8080
        int port8080= 8080;
        // A port of 0 is shown as 8080. Otherwise the field is pre-filled with the port last held.
        if(this.activity.serverAddress.port == 0 ) {
            userInput.setText(String.valueOf(port8080));
        }
        else{
            userInput.setText(String.valueOf(this.activity.serverAddress.port));
        }

        // set dialog buttons, not cancelable
        alertDialogBuilder.setCancelable(false);
        // The listener reads userInput only when OK is pressed, so any edit made before then is
        // taken.
        PortDialogListener okListener = new PortDialogListener(this.activity, userInput);
        alertDialogBuilder.setPositiveButton("OK", okListener);
        // Cancel keeps the port already held and still starts the connection.
        PortCancelStopListener cancelListener = new PortCancelStopListener(this.activity);
        alertDialogBuilder.setNegativeButton("Cancel", cancelListener);

        // create alert dialog and show it
        alertDialogBuilder.create().show();
        /******************************************************************/
    }
}
