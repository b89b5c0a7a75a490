/*
 * The port from start.port feeds both the server process and the port dialog, so both sides agree.
 * The lines file is only handed to that process, and the process is killed in finally even when a
 * step fails.
 */
package com.lorlanor.GPSTetherClient_FE;

import static com.lorlanor.GPSTetherClient_FE.TestSupport.latestDialog;
import static com.lorlanor.GPSTetherClient_FE.TestSupport.press;
import static com.lorlanor.GPSTetherClient_FE.TestSupport.type;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/**
 * The app's start under Robolectric, its host here (README): starts the server stand-in from
 * stubs/, types 127.0.0.1 and its port into MainActivity's dialogs, runs the service that
 * MainActivity started and prints the screen each second.
 * mvn test -Dtest=AppStart [-Dstart.port=5050] [-Dstart.lines=stubs/locations.json] [-Dstart.seconds=15]
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        String port = System.getProperty("start.port", "5050");
        Process standIn = TestSupport.startStandIn(Integer.parseInt(port),
                System.getProperty("start.lines", "stubs/locations.json"), null);
        try {
            // setup runs create, start and resume, so the connect button exists and onCreate has
            // read the saved server.
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            activity.findViewById(R.id.connectButton).performClick();
            type(latestDialog(), "127.0.0.1");
            press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
            type(latestDialog(), port);
            press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
            // Runs the service that startConnection asked for.
            ServiceController<BackgroundWork> service = TestSupport.runStartedService();
            for (int second = 1; second <= Integer.getInteger("start.seconds", 15); second++) {
                Thread.sleep(1000);
                // Runs the messages queued on the main looper, such as replies to replyHandler,
                // before the views are read.
                shadowOf(Looper.getMainLooper()).idle();
                // Newlines in the status are flattened, so each second prints one line.
                System.out.println(second + " s | " + activity.statusView.getText().toString().replace('\n', ' ')
                        + " | " + activity.serverView.getText() + " | " + activity.latLngText.getText()
                        + " | " + activity.errorView.getText());
            }
            service.destroy();
        } finally {
            standIn.destroy();
        }
    }
}
