package app.gps;

import android.location.Location;
import android.os.SystemClock;

/**
 * Makes the Location that goes to the mock provider.
 */
public class MockLocation {
    public static Location create(String provider, long time, double latitude, double longitude, double altitude,
                                  float accuracy, float bearing, float speed) {
        Location location = new Location(provider);
        location.setTime(time);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAltitude(altitude);
        location.setAccuracy(accuracy);
        location.setBearing(bearing);
        location.setSpeed(speed);
        // setTestProviderLocation rejects a location without elapsed realtime
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }
}
