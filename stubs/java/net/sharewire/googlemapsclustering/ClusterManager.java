// Stand-in for google-maps-clustering (net.sharewire, JitPack only, not served here): groups its items into markers on the map.
package net.sharewire.googlemapsclustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * setItems keeps the items; onCameraIdle (pass the manager to GoogleMap.setOnCameraIdleListener)
 * redraws them: items whose Mercator position at the current zoom falls in the same 100 dp grid cell
 * form a cluster marker when there are at least minClusterSize of them, otherwise one marker each.
 * Marker taps go to the callbacks. All items are drawn, not only those in view.
 */
public class ClusterManager<T extends ClusterItem> implements GoogleMap.OnCameraIdleListener {

    private static final double CELL_DP = 100;

    private final GoogleMap googleMap;
    private final List<Marker> markers = new ArrayList<>();
    private List<T> items = new ArrayList<>();
    private IconGenerator<T> iconGenerator;
    private Callbacks<T> callbacks;
    private int minClusterSize = 1;

    public interface Callbacks<T extends ClusterItem> {
        boolean onClusterClick(Cluster<T> cluster);

        boolean onClusterItemClick(T clusterItem);
    }

    public ClusterManager(Context context, GoogleMap googleMap) {
        this.googleMap = googleMap;
        this.iconGenerator = new DefaultIconGenerator<>(context);
        googleMap.setOnMarkerClickListener(this::onMarkerClick);
    }

    public void setItems(List<T> clusterItems) {
        items = new ArrayList<>(clusterItems);
    }

    public void setMinClusterSize(int minClusterSize) {
        if (minClusterSize <= 0) {
            throw new IllegalArgumentException("minClusterSize must be positive");
        }
        this.minClusterSize = minClusterSize;
    }

    public void setIconGenerator(IconGenerator<T> iconGenerator) {
        this.iconGenerator = iconGenerator;
    }

    public void setCallbacks(Callbacks<T> callbacks) {
        this.callbacks = callbacks;
    }

    /**
     * Clusters and redraws synchronously on the calling thread and swaps markers without
     * animation, whereas the library computes clusters in a background task and animates markers
     * between positions.
     */
    @Override
    public void onCameraIdle() {
        for (Marker marker : markers) {
            marker.remove();
        }
        markers.clear();
        // Cell size as a fraction of the world width (256 dp at zoom 0).
        double cell = CELL_DP / (256 * Math.pow(2, googleMap.getCameraPosition().zoom));
        Map<String, List<T>> cells = new LinkedHashMap<>();
        for (T item : items) {
            double sin = Math.sin(Math.toRadians(Math.max(-85, Math.min(85, item.getLatitude()))));
            double y = 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
            double x = (item.getLongitude() + 180) / 360;
            String key = (long) Math.floor(x / cell) + ":" + (long) Math.floor(y / cell);
            List<T> group = cells.get(key);
            if (group == null) {
                group = new ArrayList<>();
                cells.put(key, group);
            }
            group.add(item);
        }
        for (List<T> group : cells.values()) {
            if (group.size() > 1 && group.size() >= minClusterSize) {
                double lat = 0;
                double lng = 0;
                for (T item : group) {
                    lat += item.getLatitude();
                    lng += item.getLongitude();
                }
                Cluster<T> cluster = new Cluster<>(lat / group.size(), lng / group.size(), group);
                addMarker(cluster, new MarkerOptions().icon(iconGenerator.getClusterIcon(cluster)));
            } else {
                for (T item : group) {
                    List<T> single = new ArrayList<>();
                    single.add(item);
                    addMarker(new Cluster<>(item.getLatitude(), item.getLongitude(), single),
                            new MarkerOptions().icon(iconGenerator.getClusterItemIcon(item)).title(item.getTitle()).snippet(item.getSnippet()));
                }
            }
        }
    }

    private void addMarker(Cluster<T> cluster, MarkerOptions options) {
        Marker marker = googleMap.addMarker(options.position(new LatLng(cluster.getLatitude(), cluster.getLongitude())));
        marker.setTag(cluster);
        markers.add(marker);
    }

    @SuppressWarnings("unchecked")
    private boolean onMarkerClick(Marker marker) {
        if (!(marker.getTag() instanceof Cluster) || callbacks == null) {
            return false;
        }
        Cluster<T> cluster = (Cluster<T>) marker.getTag();
        return cluster.getItems().size() > 1 ? callbacks.onClusterClick(cluster) : callbacks.onClusterItemClick(cluster.getItems().get(0));
    }
}
