/*
 * Base fragment for screens that need location. Once its view exists, it takes the shared
 * GPSTracker, which also starts a last-location fetch. checkForLocationPermission either runs the
 * subclass hook onLocationAccessGranted at once or requests fine location; the hook then runs from
 * onRequestPermissionsResult when the permission is granted.
 */
package com.cynorel.rmp.base;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.cynorel.rmp.utils.Log;
import com.tomandrieu.utilities.FragmentExtended;

public abstract class LocationFragment extends FragmentExtended {

    private static final String TAG = "LocationFragment";

    protected GPSTracker gpsTracker;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        gpsTracker = GPSTracker.getInstance(getContext());

    }

    /**********************
     *  Public methods   **
     **********************/

    public boolean checkForLocationPermission() {
        // Permission is not granted
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.e(TAG, "permission not granted, we request it");
            // Returns false at once; the hook can run later only through the permission result.
            ActivityCompat.requestPermissions(getActivity(),
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, GPSTracker.MY_PERMISSIONS_ACCES_FINE_LOCATION);
            return false;
        } else {
            onLocationAccessGranted();
            return true;
        }
    }

    public abstract void onLocationAccessGranted();

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Matches the request code used above. A denial or a cancelled request, which gives empty
        // arrays, calls nothing.
        if (requestCode == GPSTracker.MY_PERMISSIONS_ACCES_FINE_LOCATION) {
            // If request is cancelled, the result arrays are empty.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.e("=>", "Location permission granted");
                onLocationAccessGranted();
            }
        }
    }
}
