package com.lorlanor.GPSTetherClient_FE;

import static org.junit.Assert.assertEquals;

import android.location.Location;
import android.preference.PreferenceManager;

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

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/** Lines from the server stand-in, through BackgroundWork, to the mock provider and the screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingLocationManager.class)
public class LocationDataTest {
    List<Location> locations = RecordingLocationManager.locations;
    Process standIn;
    ActivityController<MainActivity> controller;
    ServiceController<BackgroundWork> service;

    @Before
    public void setUp() {
        locations.clear();
        RecordingLocationManager.mockDenied = false;
    }

    @After
    public void tearDown() {
        if (service != null) service.destroy();
        if (standIn != null) standIn.destroy();
        controller.destroy();
    }

    MainActivity connect(int port, String lines, String key) throws Exception {
        if (lines != null) standIn = TestSupport.startStandIn(port, lines, key);
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("serverIP", "127.0.0.1").putInt("serverPort", port)
                .putBoolean("encryptionEnabled", key != null).putString("encryptionKey", key).commit();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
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
        Files.write(lines, List.of(
                "$GPGGA,123518,4000.000,N,00300.000,W,1,08,0.9,100.0,M,46.9,M,,*00",
                "$GPGGA,123519,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,*47",
                "$GPRMC,123520,A,4807.100,N,01131.100,E,022.4,084.4,230394,003.1,W*6B",
                "$GPGLL,3751.650,S,14507.360,E,123521,A*30"));
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("isNMEAEnabled", true).putBoolean("isNMEAChecksumEnabled", true).commit();
        MainActivity activity = connect(TestSupport.freePort(), lines.toString(), null);

        TestSupport.waitFor(() -> locations.size() >= 3, 40);
        assertEquals(3, locations.size());
        assertAt(48.1173, 11.516667, locations.get(0));
        assertEquals(545.4, locations.get(0).getAltitude(), 1e-9);
        assertAt(48.118333, 11.518333, locations.get(1));
        assertAt(-37.860833, 145.122667, locations.get(2));
        TestSupport.waitFor(() -> activity.latLngText.getText().toString().startsWith("Lat/Lng: -37.86"), 5);
    }

    @Test
    public void jsonLineSetsTheMockLocation() throws Exception {
        connect(TestSupport.freePort(), "stubs/locations.json", null);
        TestSupport.waitFor(() -> !locations.isEmpty(), 40);
        assertAt(48.1173, 11.5167, locations.get(0));
        assertEquals(5.0f, locations.get(0).getAccuracy(), 0f);
    }

    @Test
    public void encryptedLineSetsTheMockLocation() throws Exception {
        connect(TestSupport.freePort(), "stubs/locations.json", "secret");
        TestSupport.waitFor(() -> !locations.isEmpty(), 40);
        assertAt(48.1173, 11.5167, locations.get(0));
    }

    @Test
    public void noServerShowsError1010() throws Exception {
        MainActivity activity = connect(TestSupport.freePort(), null, null);
        TestSupport.waitFor(() -> activity.errorView.getText().toString().startsWith("Error 1010"), 20);
        assertEquals(0, locations.size());
    }
}
