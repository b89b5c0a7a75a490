/*
 * Helpers that act for the user and the system in Robolectric tests. They fill in and press dialog
 * buttons, start the service that the app requested, and poll a condition while running the main
 * looper. They also pick a free port and launch stubs/LocationServer.java as a separate process.
 */
package com.lorlanor.GPSTetherClient_FE;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import androidx.appcompat.app.AlertDialog;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.util.function.BooleanSupplier;

/** Plays the user's and the system's part around the app, and runs the server stand-in. */
public class TestSupport {
    public static AlertDialog latestDialog() {
        // This throws ClassCastException if the latest dialog is not an androidx AlertDialog.
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    public static void type(AlertDialog dialog, String text) {
        ((EditText) dialog.findViewById(R.id.editTextDialogUserInput)).setText(text);
    }

    public static void press(AlertDialog dialog, int button) {
        // Idling the main looper afterwards runs any work the click posted before the test goes
        // on.
        dialog.getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    // The system's part: runs the service that the app asked to start
    public static ServiceController<BackgroundWork> runStartedService() {
        // Uses flags 0 and start id 1 with the intent that the app passed to startService. That
        // intent is null if no service was started.
        return Robolectric.buildService(BackgroundWork.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
    }

    public static void waitFor(BooleanSupplier condition, int seconds) throws InterruptedException {
        // The 1000L keeps the multiplication in long arithmetic. With seconds = 5, the deadline is
        // 5000 ms from now.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("not reached in " + seconds + " s");
            Thread.sleep(100);
            // Idling after each sleep lets main-thread work that other threads posted run, so the
            // condition can change.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    public static int freePort() throws Exception {
        // Port 0 lets the system choose a free port. The socket closes on return, so another
        // process could take the port before it is used.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    /** java stubs/LocationServer.java port lines [key], ready once it has said where it listens. */
    public static Process startStandIn(int port, String lines, String key) throws Exception {
        // Runs the same JVM's java launcher on the source file, so the working directory must
        // contain stubs/.
        ProcessBuilder builder = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/LocationServer.java", String.valueOf(port), lines);
        if (key != null) builder.command().add(key);
        Process process = builder.redirectErrorStream(true).start();
        // Blocks until the first output line. Because stderr is merged into stdout, this is either
        // the listening message or the first error text. The caller owns the returned process.
        String said = new BufferedReader(new InputStreamReader(process.getInputStream())).readLine();
        System.out.println(said);
        return process;
    }
}
