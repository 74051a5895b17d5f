// Stand-in for play-services-location's LocationServices: the fused provider lives in Google Play services, so this hands on to android.location.LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Tasks;

public class LocationServices {

    private LocationServices() {
    }

    /** getLastLocation answers the newest last known location over the enabled providers. */
    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        LocationManager locationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        return () -> {
            Location newest = null;
            try {
                for (String provider : locationManager.getProviders(true)) {
                    Location location = locationManager.getLastKnownLocation(provider);
                    if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                        newest = location;
                    }
                }
            } catch (SecurityException e) {
                return Tasks.forException(e);
            }
            return Tasks.forResult(newest);
        };
    }
}
