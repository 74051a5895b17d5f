// Stand-in for google-maps-clustering (net.sharewire, JitPack only, not served here): makes the marker icons.
package net.sharewire.googlemapsclustering;

import com.google.android.gms.maps.model.BitmapDescriptor;

public interface IconGenerator<T extends ClusterItem> {
    BitmapDescriptor getClusterIcon(Cluster<T> cluster);

    BitmapDescriptor getClusterItemIcon(T clusterItem);
}
