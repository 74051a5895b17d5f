// Stand-in for android-maps-utils' ClusterManager (served, but it needs a live GoogleMap, which exists only as the Maps stand-in here).
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;

/** Only the base constructor that models/map/ClusterManagerExtended calls; that subclass keeps its own items. */
public class ClusterManager<T> {

    public ClusterManager(Context context, GoogleMap map) {
    }
}
