// Stand-in for play-services-maps' Projection: the Maps SDK needs Google Play services, so the real package stays off the class path.
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.VisibleRegion;

/**
 * Web Mercator snapshot of the camera and map size at the time it was taken, as the real one.
 * Tilt and bearing are not drawn by the stand-in, so they do not enter the projection.
 */
public final class Projection {

    /** Size of the whole world at zoom 0, in dp. */
    static final double TILE_DP = 256;

    private final CameraPosition camera;
    private final int width;
    private final int height;
    private final double worldPx;

    Projection(CameraPosition camera, int width, int height, float density) {
        this.camera = camera;
        this.width = width;
        this.height = height;
        this.worldPx = TILE_DP * density * Math.pow(2, camera.zoom);
    }

    /** Mercator y of a latitude, 0 at the top of the world and 1 at the bottom. */
    static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(Math.max(-85.05112878, Math.min(85.05112878, latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static double latitudeOf(double mercatorY) {
        return Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * mercatorY))));
    }

    public Point toScreenLocation(LatLng location) {
        double dx = location.longitude - camera.target.longitude;
        // The nearer copy of the world is used across the antimeridian.
        dx = ((dx + 180) % 360 + 360) % 360 - 180;
        double x = width / 2.0 + dx / 360 * worldPx;
        double y = height / 2.0 + (mercatorY(location.latitude) - mercatorY(camera.target.latitude)) * worldPx;
        return new Point((int) Math.round(x), (int) Math.round(y));
    }

    public LatLng fromScreenLocation(Point point) {
        double lng = camera.target.longitude + (point.x - width / 2.0) / worldPx * 360;
        double y = mercatorY(camera.target.latitude) + (point.y - height / 2.0) / worldPx;
        return new LatLng(latitudeOf(Math.max(0, Math.min(1, y))), lng);
    }

    public VisibleRegion getVisibleRegion() {
        LatLng nearLeft = fromScreenLocation(new Point(0, height));
        LatLng nearRight = fromScreenLocation(new Point(width, height));
        LatLng farLeft = fromScreenLocation(new Point(0, 0));
        LatLng farRight = fromScreenLocation(new Point(width, 0));
        // Zoomed out past one world width, every longitude is in view.
        boolean wholeWorld = width >= worldPx;
        LatLngBounds bounds = new LatLngBounds(new LatLng(nearLeft.latitude, wholeWorld ? -180 : farLeft.longitude),
                new LatLng(farRight.latitude, wholeWorld ? 179.999999 : nearRight.longitude));
        return new VisibleRegion(nearLeft, nearRight, farLeft, farRight, bounds);
    }
}
