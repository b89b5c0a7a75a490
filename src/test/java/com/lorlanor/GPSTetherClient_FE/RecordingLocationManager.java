/*
 * A Robolectric shadow of LocationManager with two hooks. When the static mockDenied flag is set,
 * addTestProvider refuses with a SecurityException. Otherwise both calls are forwarded to the real
 * LocationManager code, and each location that gets past setTestProviderLocation is recorded in
 * the static list. Both statics belong to the class rather than to a shadow instance, so tests
 * read and set them directly.
 */
package com.lorlanor.GPSTetherClient_FE;

import android.location.Location;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Records what reaches the mock provider, and can refuse the mock provider as Android does when
 * the app is not the chosen mock-location app.
 */
@Implements(LocationManager.class)
public class RecordingLocationManager extends ShadowLocationManager {
    /**
     * Synchronized, so a test thread can read the list while locations are added from another
     * thread.
     */
    public static final List<Location> locations = Collections.synchronizedList(new ArrayList<>());
    public static boolean mockDenied;
    @RealObject LocationManager real;

    @Implementation
    protected void addTestProvider(String provider, boolean requiresNetwork, boolean requiresSatellite,
            boolean requiresCell, boolean hasMonetaryCost, boolean supportsAltitude, boolean supportsSpeed,
            boolean supportsBearing, int powerRequirement, int accuracy) {
        // Checked before forwarding, so a denied call registers no provider.
        if (mockDenied) throw new SecurityException("not the mock location app");
        // directlyOn runs the real method and bypasses this shadow, so the call does not come back
        // here. The ten ClassParameter types pick out the ten-argument overload.
        Shadow.directlyOn(real, LocationManager.class, "addTestProvider", ClassParameter.from(String.class, provider),
                ClassParameter.from(boolean.class, requiresNetwork), ClassParameter.from(boolean.class, requiresSatellite),
                ClassParameter.from(boolean.class, requiresCell), ClassParameter.from(boolean.class, hasMonetaryCost),
                ClassParameter.from(boolean.class, supportsAltitude), ClassParameter.from(boolean.class, supportsSpeed),
                ClassParameter.from(boolean.class, supportsBearing), ClassParameter.from(int.class, powerRequirement),
                ClassParameter.from(int.class, accuracy));
    }

    @Implementation
    protected void setTestProviderLocation(String provider, Location location) {
        // the real method rejects an incomplete location
        Shadow.directlyOn(real, LocationManager.class, "setTestProviderLocation",
                ClassParameter.from(String.class, provider), ClassParameter.from(Location.class, location));
        // Recorded only after the real call returns, so a location that the real method rejects
        // with an exception is never added.
        locations.add(location);
    }
}
