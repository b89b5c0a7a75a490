/*
 * Timer task that asks the activity to refresh its UI on each tick. The timer's schedule sets the
 * interval.
 */
package app.gps;

import android.util.Log;

import com.lorlanor.GPSTetherClient_FE.MainActivity;

import java.util.TimerTask;

public class PeriodicTickTask extends TimerTask {
    public final MainActivity activity;

    public PeriodicTickTask(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        Log.d("Timer", "timerUpdateUIEverySecond");

        // Timer threads cannot touch views, so updateUi is posted to the activity's main thread.
        this.activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                activity.updateUi();
            }
        });
    }
}
