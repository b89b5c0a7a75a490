package app.gps;

import android.content.DialogInterface;

import com.lorlanor.GPSTetherClient_FE.MainActivity;

/**
 * Sets scanCancelled, which ScanRunnable checks and clears before each host. Then starts
 * connecting.
 */
public class ProgressCancelListener implements DialogInterface.OnCancelListener {
    public final MainActivity activity;

    public ProgressCancelListener(MainActivity activity) { this.activity = activity; }

    @Override
    public void onCancel(DialogInterface dialog) {
        this.activity.scanCancelled = true;
        this.activity.startConnection();
    }
}
