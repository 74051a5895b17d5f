// Stand-in for play-services-maps' CameraUpdateFactory: the Maps SDK needs Google Play services, so the real package stays off the class path.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        return new CameraUpdate((current, map) -> cameraPosition);
    }

    public static CameraUpdate newLatLng(LatLng latLng) {
        return new CameraUpdate((current, map) -> new CameraPosition(latLng, current.zoom, current.tilt, current.bearing));
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate((current, map) -> new CameraPosition(latLng, zoom, current.tilt, current.bearing));
    }

    /**
     * Centres the bounds (in Mercator space) at the largest zoom that fits them in the map less the
     * padding. Unlike the real map, a padding larger than the map is dropped instead of throwing.
     */
    public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding) {
        return new CameraUpdate((current, map) -> {
            int width = map.width() - 2 * padding;
            int height = map.height() - 2 * padding;
            if (width <= 0 || height <= 0) {
                width = map.width();
                height = map.height();
            }
            double west = bounds.southwest.longitude;
            double east = bounds.northeast.longitude;
            double xFraction = (east >= west ? east - west : east - west + 360) / 360;
            double yNorth = Projection.mercatorY(bounds.northeast.latitude);
            double ySouth = Projection.mercatorY(bounds.southwest.latitude);
            double tile = Projection.TILE_DP * map.density();
            double zoom = Math.min(Math.log(width / (tile * xFraction)), Math.log(height / (tile * (ySouth - yNorth)))) / Math.log(2);
            LatLng center = new LatLng(Projection.latitudeOf((yNorth + ySouth) / 2), bounds.getCenter().longitude);
            return new CameraPosition(center, (float) zoom, 0, 0);
        });
    }
}
