// Stand-in for play-services-location's FusedLocationProviderClient: the fused provider lives in Google Play services, so LocationServices hands on to LocationManager.
package com.google.android.gms.location;

import android.location.Location;

import com.google.android.gms.tasks.Task;

public interface FusedLocationProviderClient {
    /** Completes with the newest last known location, or null when there is none. */
    Task<Location> getLastLocation();
}
