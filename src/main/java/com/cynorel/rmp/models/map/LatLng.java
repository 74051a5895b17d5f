package com.cynorel.rmp.models.map;

import com.google.firebase.firestore.Exclude;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * The app's own coordinates, as the API sends them; null where a coordinate is unknown.
 */
public class LatLng implements Serializable {

    private static final long serialVersionUID = -4376914925436710935L;

    @SerializedName("lat")
    @Expose
    private Double lat;
    @SerializedName("lng")
    @Expose
    private Double lng;

    public LatLng() {
    }

    /**
     * Listings store their coordinates as strings; a null or empty string gives null.
     */
    public LatLng(String lat, String lng) {
        this.lat = parse(lat);
        this.lng = parse(lng);
    }

    private static Double parse(String value) {
        return value == null || value.trim().isEmpty() ? null : Double.valueOf(value.trim());
    }

    public Double getLat() {
        return lat;
    }

    public Double getLng() {
        return lng;
    }

    /**
     * A missing coordinate counts as 0.
     */
    @Exclude
    public com.google.android.gms.maps.model.LatLng getAsRealLatLng() {
        return new com.google.android.gms.maps.model.LatLng(lat != null ? lat : 0, lng != null ? lng : 0);
    }

    @Override
    public String toString() {
        return "lat: " + lat + ", lng: " + lng;
    }
}
