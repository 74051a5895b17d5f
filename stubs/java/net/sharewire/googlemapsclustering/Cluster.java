// Stand-in for google-maps-clustering (net.sharewire, JitPack only, not served here): a group of items shown as one marker.
package net.sharewire.googlemapsclustering;

import java.util.List;

public class Cluster<T extends ClusterItem> {

    private final double latitude;
    private final double longitude;
    private final List<T> items;

    Cluster(double latitude, double longitude, List<T> items) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.items = items;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public List<T> getItems() {
        return items;
    }
}
