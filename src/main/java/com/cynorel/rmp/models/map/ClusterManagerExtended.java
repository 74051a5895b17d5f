/*
 * A cluster manager, extended with its raw type, that also keeps a list of items. setItems stores
 * its raw List without a check, so getItems returns the last list set, or null before any call.
 */
package com.cynorel.rmp.models.map;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.maps.android.clustering.ClusterManager;

import java.util.List;

public class ClusterManagerExtended<T> extends ClusterManager {

    private List<T> items;

    public ClusterManagerExtended(Context context, GoogleMap googleMap) {
        super(context, googleMap);
    }

    public List<T> getItems() {
        return items;
    }

    public void setItems(List items) {
        this.items = items;
    }
}
