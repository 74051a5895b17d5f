// Stand-in for GeoFirestore's GeoHash (GeoFirestore-Android is JitPack-only, not served here): standard base-32 geohash.
package org.imperiumlabs.geofirestore.core;

import androidx.annotation.NonNull;

public class GeoHash {

    private static final String BASE32 = "0123456789bcdefghjkmnpqrstuvwxyz";
    private static final int DEFAULT_PRECISION = 10;

    private final String geoHashString;

    public GeoHash(double latitude, double longitude) {
        if (latitude < -90 || latitude > 90 || longitude < -180 || longitude > 180) {
            throw new IllegalArgumentException("Not valid location coordinates: [" + latitude + ", " + longitude + "]");
        }
        double[] lat = {-90, 90};
        double[] lon = {-180, 180};
        StringBuilder hash = new StringBuilder();
        boolean evenBit = true;
        for (int i = 0; i < DEFAULT_PRECISION; i++) {
            int value = 0;
            for (int bit = 0; bit < 5; bit++) {
                double[] range = evenBit ? lon : lat;
                double coordinate = evenBit ? longitude : latitude;
                double mid = (range[0] + range[1]) / 2;
                value <<= 1;
                if (coordinate > mid) {
                    value |= 1;
                    range[0] = mid;
                } else {
                    range[1] = mid;
                }
                evenBit = !evenBit;
            }
            hash.append(BASE32.charAt(value));
        }
        this.geoHashString = hash.toString();
    }

    @NonNull
    public String getGeoHashString() {
        return geoHashString;
    }
}
