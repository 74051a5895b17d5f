// Stand-in for google-maps-clustering (net.sharewire, JitPack only, not served here): an item placed on the map.
package net.sharewire.googlemapsclustering;

public interface ClusterItem {
    double getLatitude();

    double getLongitude();

    String getTitle();

    String getSnippet();
}
