/*
 * Timer task run when the run time limit is reached. It writes the current time in milliseconds to
 * the activity's private run-time file. If the notification state is in the 20–30 range, the
 * status is reset and then set to 25 with an "ended at HH:mm:ss" text. Otherwise the state goes to
 * 0 and message 0 is sent to the handler. It finishes by clearing runTimerActive and cancelling
 * the run timer.
 */
package app.gps;

import android.content.Context;
import android.util.Log;

import com.lorlanor.GPSTetherClient_FE.MainActivity;

import app.util.AppHelper;

import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.TimerTask;

public class RunTimeLimitTask extends TimerTask {
    public final MainActivity activity;

    public RunTimeLimitTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        /* Run TimerTask
         * Handles the event of the runTime limit for the app being reached:
         * stores the end time, updates the status and stops the runTime timer.
         */
        Log.d("Timer", AppHelper.startBuilder("runTime has ended. Performing cleanup services notifState = ")
                .append(this.activity.notifState).toString());

        long currentTimeInLong = System.currentTimeMillis();
        try {
            // MODE_PRIVATE replaces the file, so it holds only the latest end time, written as
            // decimal digits.
            FileOutputStream runTimeWrite = this.activity.openFileOutput(this.activity.runTimeFileName, Context.MODE_PRIVATE);
            runTimeWrite.write(String.valueOf(currentTimeInLong).getBytes());
            runTimeWrite.close();
        } catch (Exception e) {
            // A failed write is only recorded as error entry 9008. The status update below still
            // runs.
            AppHelper.addErrorEntry(9008, "Inserting time into file", this.activity.errorEntries);
        }

        if (this.activity.notifState.isInRange()) {
            this.activity.updateStatus(0, false, false);
            if (MainActivity.altMode) {
                this.activity.updateStatusWithText(25,
                        AppHelper.startBuilder("Runtime has ended@").append(new SimpleDateFormat("HH:mm:ss")
                                .format(System.currentTimeMillis())).toString(),
                        true, false
                );
            } else {
                this.activity.updateStatusWithText(25,
                        AppHelper.startBuilder("Runtime has ended@").append(new SimpleDateFormat("HH:mm:ss")
                                .format(System.currentTimeMillis())).toString(),
                        true, false
                );
            }
        } else {
            // Outside the 20–30 range, no end text is shown. The handler is told with message 0
            // instead.
            this.activity.setState(0);
            this.activity.handler.sendEmptyMessage(0);
        }

        this.activity.runTimerActive = false;

        // A TimerTask may cancel its own timer. The null check covers a timer that was never
        // created.
        if(this.activity.runTimer != null) {
            this.activity.runTimer.cancel();
        }
    }
}
