/*
 * Tests MainActivity under Robolectric. Started and stopped services, activities, dialogs and
 * notifications are read from Robolectric shadows, and mock provider access is controlled through
 * RecordingLocationManager.mockDenied. Each test writes any preferences it needs before building
 * the activity with start(), since onCreate reads the saved server. The cases follow the connect
 * dialogs, the location and mock location checks, the run time limit, the notification tap,
 * replies through the Messenger and a subnet scan against a local server process.
 */
package com.lorlanor.GPSTetherClient_FE;

import static com.lorlanor.GPSTetherClient_FE.TestSupport.latestDialog;
import static com.lorlanor.GPSTetherClient_FE.TestSupport.press;
import static com.lorlanor.GPSTetherClient_FE.TestSupport.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import app.gps.RunTimeLimitTask;

import java.io.BufferedReader;
import java.io.InputStreamReader;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingLocationManager.class)
public class MainActivityTest {
    Application app;
    SharedPreferences prefs;
    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // A static flag in the shadow, reset so that one test's denial does not carry into the
        // next.
        RecordingLocationManager.mockDenied = false;
    }

    @After
    public void tearDown() {
        // Every test calls start(), so controller is set by the time this runs.
        controller.destroy();
    }

    void start() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    void saveServer() {
        // A saved server lets startConnection run without the dialogs.
        prefs.edit().putString("serverIP", "127.0.0.5").putInt("serverPort", 6000).commit();
    }

    Intent startedService() {
        // Returns the next recorded start and removes it from the queue; null when none is left.
        return shadowOf(app).getNextStartedService();
    }

    @Test
    public void connectSavesTypedServerAndStartsBackgroundWorkWithSettings() {
        prefs.edit().putBoolean("isNMEAEnabled", true).putBoolean("encryptionEnabled", true)
                .putString("encryptionKey", "abc").commit();
        start();
        activity.findViewById(R.id.connectButton).performClick();
        // The IP dialog first, then the port dialog that its OK opens.
        type(latestDialog(), "127.0.0.1");
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        type(latestDialog(), "5050");
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);

        assertEquals("127.0.0.1", prefs.getString("serverIP", null));
        assertEquals(5050, prefs.getInt("serverPort", 0));
        Intent started = startedService();
        assertEquals(BackgroundWork.class.getName(), started.getComponent().getClassName());
        Bundle extras = started.getExtras();
        assertEquals("127.0.0.1", extras.getString("serverIP"));
        assertEquals(5050, extras.getInt("serverPort"));
        assertEquals(89486, extras.getInt("key1"));
        assertTrue(extras.getBoolean("encryptionEnabled"));
        assertEquals("abc", extras.getString("encryptionKey"));
        assertTrue(extras.getBoolean("isNMEAEnabled"));
        // The default is true, so false here proves the extra was put as false.
        assertFalse(extras.getBoolean("isNMEAChecksumEnabled", true));
        assertEquals(5, extras.getInt("RunTime"));
        assertEquals("gps", extras.getString("locationProvider"));
        assertNotNull(extras.get("handlerServerInfo"));
        assertNotNull(extras.get("handlerLocationData"));
        // startConnection leaves the activity in state 20, connecting.
        assertEquals(20, activity.notifState.value);
    }

    @Test
    public void cancelAndNonNumericInputKeepTheSavedServer() {
        saveServer();
        start();
        activity.findViewById(R.id.connectButton).performClick();
        // The dialog is prefilled with the saved IP.
        assertEquals("127.0.0.5", ((TextView) latestDialog().findViewById(R.id.editTextDialogUserInput)).getText().toString());
        press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        // Cancel connects with the saved server as it stands.
        assertEquals("127.0.0.5", startedService().getStringExtra("serverIP"));

        activity.findViewById(R.id.connectButton).performClick();
        type(latestDialog(), "localhost");
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        type(latestDialog(), "");
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        Intent started = startedService();
        assertEquals("127.0.0.5", started.getStringExtra("serverIP"));
        assertEquals(6000, started.getIntExtra("serverPort", 0));
        assertEquals("127.0.0.5", prefs.getString("serverIP", null));
    }

    @Test
    public void withNoServerSetANonNumericIpOrCancelStartsNothing() {
        start();
        activity.findViewById(R.id.connectButton).performClick();
        AlertDialog ipDialog = latestDialog();
        type(ipDialog, "abc");
        press(ipDialog, DialogInterface.BUTTON_POSITIVE);
        // A rejected IP opens no port dialog, so the IP dialog is still the latest one.
        assertSame(ipDialog, latestDialog());
        activity.findViewById(R.id.connectButton).performClick();
        press(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        // With no saved server, Cancel reaches startConnection with nothing to connect to.
        assertNull(startedService());
    }

    @Test
    public void locationOffShowsItsDialogAndStartsNothing() {
        saveServer();
        start();
        // Location off stops startConnection before the test provider is added.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLocationEnabled(false);
        activity.startConnection();
        assertNull(startedService());
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        // The dialog's Settings button opens the location settings.
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void mockLocationNotAllowedShowsItsDialogAndStartsNothing() {
        saveServer();
        start();
        // Makes adding the test provider fail, which startConnection answers with the mock
        // location dialog.
        RecordingLocationManager.mockDenied = true;
        activity.startConnection();
        assertNull(startedService());
        press(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        // The state stays 0, since startConnection returned before calling updateStatus.
        assertEquals(0, activity.notifState.value);
        // Settings here opens the developer options.
        assertEquals(Settings.ACTION_APPLICATION_DEVELOPMENT_SETTINGS, shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void runTimeLimitStopsTheSessionAndStoresTheEndTime() throws Exception {
        saveServer();
        start();
        activity.startConnection();
        assertTrue(activity.runTimerActive);
        long before = System.currentTimeMillis();
        // Runs the task directly instead of waiting 300000 ms.
        new RunTimeLimitTask(activity).run();
        // Runs the stop message that the task queued on handler.
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(BackgroundWork.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(25, activity.notifState.value);
        assertFalse(activity.runTimerActive);
        activity.updateUi();
        // The status text's '@' has become a newline.
        assertTrue(activity.statusView.getText().toString().startsWith("Runtime has ended\n"));
        try (BufferedReader in = new BufferedReader(new InputStreamReader(activity.openFileInput(activity.runTimeFileName)))) {
            long end = Long.parseLong(in.readLine());
            // The file holds the end time in milliseconds, taken while the task ran.
            assertTrue(end >= before && end <= System.currentTimeMillis());
        }
    }

    @Test
    public void notificationTapStopsBackgroundWork() {
        saveServer();
        start();
        activity.startConnection();
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification notification = shadowOf(notifications).getNotification(MainActivity.NOTIFICATION_ID);
        // Connecting posts an ongoing notification.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);

        // Opens TerminateBG with the notification's intent, as a tap would; idling then delivers
        // its end broadcast to endReceiver.
        Robolectric.buildActivity(TerminateBG.class, shadowOf(notification.contentIntent).getSavedIntent()).create();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(BackgroundWork.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // endReceiver's state 0 stops the service and removes the notification.
        assertEquals(0, activity.notifState.value);
        assertNull(shadowOf(notifications).getNotification(MainActivity.NOTIFICATION_ID));
    }

    @Test
    public void repliesShowTheLocationAndTheError() throws Exception {
        saveServer();
        start();
        activity.startConnection();
        // The Messenger wraps replyHandler, so sending to it does what BackgroundWork does.
        Messenger replies = startedService().getParcelableExtra("handlerLocationData");

        Message location = Message.obtain();
        location.getData().putString("location", "{\"latitude\":\"48.1173\",\"longitude\":\"11.5167\"}");
        replies.send(location);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Lat/Lng: 48.1173, 11.5167", activity.latLngText.getText().toString());
        activity.latLngText.performClick();
        ClipboardManager clipboard = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
        // The clipboard gets the coordinates with a leading space.
        assertEquals(" 48.1173, 11.5167", clipboard.getText().toString());

        Message error = Message.obtain();
        error.getData().putStringArray("error", new String[] {"9001", "SocketConnection"});
        replies.send(error);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Error 9001: SocketConnection", activity.errorView.getText().toString());
        // An error reply sets the status to status_error, while errorView shows the newest entry.
        assertEquals("Error", activity.statusView.getText().toString());
    }

    @Test
    public void scanFindsTheServerAndConnects() throws Exception {
        int port = TestSupport.freePort();
        Process standIn = TestSupport.startStandIn(port, "stubs/locations.json", null);
        try {
            // The scan probes the saved port, so the port is saved before the activity starts.
            prefs.edit().putInt("serverPort", port).commit();
            start();
            activity.findViewById(R.id.connectButton).performClick();
            type(latestDialog(), "127.0.0.1");
            // Neutral is Scan, which searches around the typed 127.0.0.1.
            press(latestDialog(), DialogInterface.BUTTON_NEUTRAL);
            // A one-element array lets the lambda hand back the intent it found.
            Intent[] started = new Intent[1];
            // Allows up to 30 s for the scan to find the server and start the service.
            TestSupport.waitFor(() -> (started[0] = startedService()) != null, 30);
            assertEquals("127.0.0.1", started[0].getStringExtra("serverIP"));
            assertEquals(port, started[0].getIntExtra("serverPort", 0));
            // Message 3 saved the found IP.
            assertEquals("127.0.0.1", prefs.getString("serverIP", null));
        } finally {
            standIn.destroy();
        }
    }
}
