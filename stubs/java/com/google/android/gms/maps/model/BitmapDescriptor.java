// Stand-in for play-services-maps' BitmapDescriptor: the Maps SDK needs Google Play services, so the real package stays off the class path.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

/** Holds what it was made from; the getters are the stand-in's host hooks (the real class has none). */
public final class BitmapDescriptor {

    private final Bitmap bitmap;
    private final int resourceId;

    BitmapDescriptor(Bitmap bitmap, int resourceId) {
        this.bitmap = bitmap;
        this.resourceId = resourceId;
    }

    /** The bitmap given to fromBitmap, or null. */
    public Bitmap getBitmap() {
        return bitmap;
    }

    /** The drawable id given to fromResource, 0 for a bitmap, -1 for the default marker. */
    public int getResourceId() {
        return resourceId;
    }
}
