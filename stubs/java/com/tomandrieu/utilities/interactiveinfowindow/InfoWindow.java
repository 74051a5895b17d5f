// Stand-in for the maker's utilities library (not obtainable), written from its callers.
package com.tomandrieu.utilities.interactiveinfowindow;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.LatLng;

/** A fragment to show above a map position, shifted by the marker's offsets (pixels). */
public class InfoWindow {

    /** offsetX moves the window right; offsetY lifts it above the position (marker height). */
    public static class MarkerSpecification {
        final int offsetX;
        final int offsetY;

        public MarkerSpecification(int offsetX, int offsetY) {
            this.offsetX = offsetX;
            this.offsetY = offsetY;
        }
    }

    private final LatLng position;
    private final MarkerSpecification markerSpec;
    private final Fragment windowFragment;

    public InfoWindow(LatLng position, MarkerSpecification markerSpec, Fragment windowFragment) {
        this.position = position;
        this.markerSpec = markerSpec;
        this.windowFragment = windowFragment;
    }

    public LatLng getPosition() {
        return position;
    }

    MarkerSpecification getMarkerSpec() {
        return markerSpec;
    }

    Fragment getWindowFragment() {
        return windowFragment;
    }
}
