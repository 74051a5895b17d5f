/*
 * Keeps a process-wide best-known location and a saved map camera position. getInstance creates
 * the singleton lazily and starts a last-location fetch on every call. updateLocation stores a new
 * fix only when its provider ranks the same or better and the fix is more accurate or newer. The
 * coordinate getters read the stored fix and return a sentinel until one exists. The camera
 * position is saved to and restored from SharedPreferences, with a default target and zoom when
 * nothing is saved.
 */
package com.cynorel.rmp.base;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;

import androidx.core.app.ActivityCompat;

import com.cynorel.rmp.utils.AppUtils;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.tomandrieu.utilities.SeeykoListeners;

public class GPSTracker {

    private final static String GPS_PREF = "gps_preferences";
    private final static String GPS_LAT = "gps_lat";
    private final static String GPS_LON = "gps_lon";
    private final static String GPS_ZOOM = "gps_zoom";

    /**
     * Shared by getInstance; it keeps the Context passed when it was created, and newInstance
     * replaces it unconditionally.
     */
    private static GPSTracker instance;
    protected LocationManager locationManager;
    private final Context mContext;

    // flag for GPS status
    boolean isGPSEnabled = false;

    // flag for network status
    boolean isNetworkEnabled = false;

    boolean canGetLocation = false;

    Location location = null; // location
    /**
     * NULL_DOUBLE lies outside any valid degree range, so callers can compare against it to detect
     * that no fix was stored yet.
     */
    double latitude = NULL_DOUBLE; // latitude
    double longitude = NULL_DOUBLE; // longitude

    // The minimum distance to change Updates in meters
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; // 10 meters

    // The minimum time between updates in milliseconds
    private static final long MIN_TIME_BW_UPDATES = 1000 * 60 * 1; // 1 minute

    public static final double NULL_DOUBLE = 9999999;

    private static final double DEFAULT_LAT = 44.80;
    private static final double DEFAULT_LON = 2.80;
    public static final float DEFAULT_ZOOM = 9;

    public static final int MY_PERMISSIONS_ACCES_FINE_LOCATION = 1;


    /********************
     *  Constructors   **
     ********************/

    public GPSTracker(Context context) {
        this.mContext = context;
    }

    /**
     * The fetch is asynchronous, so the returned instance may still hold the previous fix or none
     * at all.
     */
    public static GPSTracker getInstance(Context context) {
        if (instance == null) {
            newInstance(context);
        }
        instance.updateLocation(null);
        return instance;
    }

    public static GPSTracker newInstance(Context context) {
        instance = new GPSTracker(context);
        return instance;
    }

    /********************
     *  Public methods  *
     ********************/

    public void updateLocation(SeeykoListeners.SimpleCallbackListener listener) {
        // Without fine location permission it returns without calling the listener at all.
        if (ActivityCompat.checkSelfPermission(this.mContext, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        FusedLocationProviderClient locationClient = LocationServices.getFusedLocationProviderClient(this.mContext);
        // The listener receives the fetched fix even when it isn't stored. A null fix calls load()
        // instead.
        locationClient.getLastLocation()
                .addOnSuccessListener(location -> {
                    // Got last known location. In some rare situations this can be null.
                    if (location != null) {
                        if (this.location == null) {
                            this.location = location;
                        } else {
                            if (hasBetterOrSameProvider(location, this.location)) {
                                // If last location's provider is better or similar to current one:
                                // - save new location if time or accuracy are improved
                                if (location.getAccuracy() < this.location.getAccuracy() || location.getTime() > this.location.getTime()) {
                                    this.location = location;
                                }
                            }
                        }
                        if (listener != null) {
                            listener.callback(location);
                        }
                    } else if (listener != null) {
                        listener.load();
                    }
                });
    }

    /**
     * Provider ranking: a passive test location and a fused one always qualify, GPS qualifies against GPS or
     * network, and network only against network. Any other provider returns false.
     */
    private boolean hasBetterOrSameProvider(Location locationTest, Location location) {
        String providerTest = locationTest.getProvider();
        String providerRef = location.getProvider();
        // A null provider string would make this switch throw.
        switch(providerTest) {
            case LocationManager.PASSIVE_PROVIDER:
            case "fused":
                return true;
            case LocationManager.GPS_PROVIDER:
                return providerRef.equals(LocationManager.NETWORK_PROVIDER)
                        || providerRef.equals(LocationManager.GPS_PROVIDER);
            case LocationManager.NETWORK_PROVIDER:
                return providerRef.equals(LocationManager.NETWORK_PROVIDER);
        }
        return false;
    }

    /**
     * Function to get latitude
     */
    public double getLatitude() {
        if (location != null) {
            // Once a fix exists the field follows it; before that the NULL_DOUBLE sentinel is
            // returned.
            latitude = location.getLatitude();
        }

        return latitude;
    }

    /**
     * Function to get longitude
     */
    public double getLongitude() {
        if (location != null) {
            longitude = location.getLongitude();
        }

        return longitude;
    }

    /**
     * @return the canGetLocation flag
     */

    public boolean canGetLocation() {
        return this.canGetLocation;
    }

    public boolean hasLocation() {
        return this.location != null;
    }

    public CameraPosition getCameraPosFromPref() {
        SharedPreferences preferences = mContext.getSharedPreferences(GPS_PREF, Context.MODE_PRIVATE);
        // With nothing saved, this yields the target (44.80, 2.80) at zoom 9.
        double lat = AppUtils.getDouble(preferences, GPS_LAT, DEFAULT_LAT);
        double lon = AppUtils.getDouble(preferences, GPS_LON, DEFAULT_LON);
        float zoom = preferences.getFloat(GPS_ZOOM, DEFAULT_ZOOM);
        return CameraPosition.builder()
                .target(new LatLng(lat, lon))
                .zoom(zoom)
                .build();
    }

    public void setCameraPosInPref(CameraPosition position) {
        SharedPreferences preferences = mContext.getSharedPreferences(GPS_PREF, Context.MODE_PRIVATE);

        // Each value is written through its own editor and apply, under the same keys that
        // getCameraPosFromPref reads.
        AppUtils.putDouble(preferences.edit(), GPS_LAT, position.target.latitude).apply();
        AppUtils.putDouble(preferences.edit(), GPS_LON, position.target.longitude).apply();
        preferences.edit().putFloat(GPS_ZOOM, position.zoom).apply();
    }
}
