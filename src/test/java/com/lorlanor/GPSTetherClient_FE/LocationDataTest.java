/*
 * Runs BackgroundWork against real loopback sockets and records every Location given to the mock
 * provider through the RecordingLocationManager shadow. connect writes the server settings to the
 * default preferences before MainActivity is built, since onCreate reads them. It then calls
 * startConnection and runs the started service, after which tests wait for locations or screen
 * text. The cases cover NMEA, JSON and encrypted lines, several lines in one write, the port
 * handshake, a second start, a start with another key1 and an unreachable port.
 */
package com.lorlanor.GPSTetherClient_FE;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.Messenger;
import android.preference.PreferenceManager;

import app.gps.SocketSearchTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/** Lines from the server stand-in, through BackgroundWork, to the mock provider and the screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingLocationManager.class)
public class LocationDataTest {
    /**
     * Static in the shadow, so it keeps values across tests and is cleared in setUp.
     */
    List<Location> locations = RecordingLocationManager.locations;
    Process standIn;
    ActivityController<MainActivity> controller;
    ServiceController<BackgroundWork> service;

    @Before
    public void setUp() {
        locations.clear();
        // An earlier test may have left mock locations denied.
        RecordingLocationManager.mockDenied = false;
    }

    @After
    public void tearDown() {
        if (service != null) service.destroy();
        if (standIn != null) standIn.destroy();
        if (controller != null) controller.destroy();
    }

    MainActivity connect(int port, String lines, String key) throws Exception {
        // With lines null no server process starts, for tests that open their own socket or want
        // none.
        if (lines != null) standIn = TestSupport.startStandIn(port, lines, key);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("serverIP", "127.0.0.1").putInt("serverPort", port)
                .putBoolean("encryptionEnabled", key != null).putString("encryptionKey", key).commit();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Called directly, skipping the dialogs.
        controller.get().startConnection();
        service = TestSupport.runStartedService();
        return controller.get();
    }

    static void assertAt(double latitude, double longitude, Location location) {
        assertEquals(latitude, location.getLatitude(), 1e-6);
        assertEquals(longitude, location.getLongitude(), 1e-6);
    }

    @Test
    public void nmeaSentencesWithGoodChecksumsSetTheMockLocation() throws Exception {
        Path lines = Files.createTempFile("nmea", ".txt");
        // With checksums checked, the expected values show that the first and fourth sentences add
        // no location, while the other four add one each, in order.
        Files.write(lines, List.of(
                "$GPGGA,123518,4000.000,N,00300.000,W,1,08,0.9,100.0,M,46.9,M,,*00",
                "$GPGGA,123519,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,*47",
                "$GPRMC,123520,A,4807.100,N,01131.100,E,022.4,084.4,230394,003.1,W*6B",
                "$GPGGA,,,,,,0,00,99.99,,,,,,*48",
                "$GPRMC,123522,A,4807.200,N,01131.200,E,,,230394,003.1,W*65",
                "$GPGLL,3751.650,S,14507.360,E,123521,A*30"));
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("isNMEAEnabled", true).putBoolean("isNMEAChecksumEnabled", true).commit();
        MainActivity activity = connect(TestSupport.freePort(), lines.toString(), null);

        TestSupport.waitFor(() -> locations.size() >= 4, 40);
        assertEquals(4, locations.size());
        // 4807.038 N and 01131.000 E give 48 + 7.038 / 60 = 48.1173 and 11 + 31 / 60 = 11.516667;
        // the GGA altitude 545.4 is carried over.
        assertAt(48.1173, 11.516667, locations.get(0));
        assertEquals(545.4, locations.get(0).getAltitude(), 1e-9);
        // The RMC values 4807.100 and 01131.100 give 48.118333 and 11.518333.
        assertAt(48.118333, 11.518333, locations.get(1));
        assertAt(48.12, 11.52, locations.get(2));
        // The GLL values with S and E give -(37 + 51.65 / 60) = -37.860833 and 145 + 7.36 / 60 =
        // 145.122667.
        assertAt(-37.860833, 145.122667, locations.get(3));
        // The screen shows the last location once replyHandler has run.
        TestSupport.waitFor(() -> activity.latLngText.getText().toString().startsWith("Lat/Lng: -37.86"), 5);
    }

    @Test
    public void jsonLineSetsTheMockLocation() throws Exception {
        connect(TestSupport.freePort(), "stubs/locations.json", null);
        TestSupport.waitFor(() -> !locations.isEmpty(), 40);
        assertAt(48.1173, 11.5167, locations.get(0));
        // The accuracy from the JSON line reaches the Location unchanged.
        assertEquals(5.0f, locations.get(0).getAccuracy(), 0f);
    }

    @Test
    public void encryptedLineSetsTheMockLocation() throws Exception {
        connect(TestSupport.freePort(), "stubs/locations.json", "secret");
        TestSupport.waitFor(() -> !locations.isEmpty(), 40);
        assertAt(48.1173, 11.5167, locations.get(0));
    }

    @Test
    public void linesThatArriveTogetherAreAllRead() throws Exception {
        // Port 0 picks a free loopback port, and the backlog is 1 since only one client connects.
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                try (Socket client = server.accept()) {
                    // The whole file goes out in one write, so several lines can arrive in a
                    // single read and all must be parsed; the fifth is at 48.1177, 11.5171.
                    client.getOutputStream().write(Files.readAllBytes(Path.of("stubs/locations.json")));
                    // Drains what the client sends until it closes, so the connection stays open.
                    client.getInputStream().transferTo(OutputStream.nullOutputStream());
                } catch (Exception closed) {
                }
            }).start();
            connect(server.getLocalPort(), null, null);
            TestSupport.waitFor(() -> locations.size() >= 5, 20);
            assertAt(48.1177, 11.5171, locations.get(4));
        }
    }

    @Test
    public void connectingSendsTheClientPort() throws Exception {
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            BackgroundWork work = Robolectric.buildService(BackgroundWork.class).get();
            // The fields are set directly instead of through an intent, and SocketSearchTask runs
            // on this thread.
            work.serverIP = "127.0.0.1";
            work.serverPort = server.getLocalPort();
            work.serverInfoMessenger = new Messenger(new Handler(Looper.getMainLooper()));
            work.timerRunning = true;
            new SocketSearchTask(work).run();
            try (Socket client = server.accept(); Socket socket = work.socket) {
                client.setSoTimeout(5000);
                // The first line the server reads is the client's own local port number as text.
                assertEquals(String.valueOf(socket.getLocalPort()),
                        new BufferedReader(new InputStreamReader(client.getInputStream())).readLine());
            }
        }
    }

    @Test
    public void aLaterStartIsHandledAndDestroyEndsTheWorker() throws Exception {
        MainActivity activity = connect(TestSupport.freePort(), null, null);
        BackgroundWork work = service.get();
        // Once readTimer is set, the first start is being served before the second arrives.
        TestSupport.waitFor(() -> work.readTimer != null, 5);
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("isNMEAEnabled", true).commit();
        activity.startConnection();
        // Delivers the second intent with start ID 2; isNMEAEnabled turning true shows that its
        // settings were applied.
        service.withIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).startCommand(0, 2);
        TestSupport.waitFor(() -> work.isNMEAEnabled, 5);
        service.destroy();
        service = null;
        // IntentService names its worker thread IntentService[...], so none left means destroy
        // ended it.
        TestSupport.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(thread -> thread.getName().startsWith("IntentService[")), 5);
    }

    @Test
    public void aServiceThatIgnoredAnotherKeyStops() {
        // A start carrying key1 1 must get through create, start and destroy without throwing.
        Robolectric.buildService(BackgroundWork.class, new Intent().putExtra("key1", 1)).create().startCommand(0, 1).destroy();
    }

    // The port is out of range: the same error as when no server listens
    @Test
    public void noServerShowsError1010() throws Exception {
        MainActivity activity = connect(70000, null, null);
        // Waits up to 20 s for error 1010 on the screen, and no location may be recorded.
        TestSupport.waitFor(() -> activity.errorView.getText().toString().startsWith("Error 1010"), 20);
        assertEquals(0, locations.size());
    }
}
