/*
 * Wraps a post listing as a map marker for the clustering library, holding its position, title and
 * marker icon. It is built either from explicit values or straight from a listing, whose latitude
 * and longitude strings are parsed into doubles. It can cross Android component boundaries as a
 * Parcelable, with the listing carried as a Serializable, and two markers are equal when their
 * listings share an id.
 */
package com.cynorel.rmp.models.markers;

import android.os.Parcel;
import android.os.Parcelable;

import com.cynorel.rmp.models.listing.PostListingModel;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.LatLng;

import net.sharewire.googlemapsclustering.ClusterItem;

public class MarkerModel implements Parcelable, ClusterItem {

    private BitmapDescriptor drawable;

    private double latitude;
    private double longitude;
    private String title = "";
    private PostListingModel object;

    /**
     * Reads the fields in the order writeToParcel writes them; the drawable is not part of the
     * parcel, so it stays null on a marker rebuilt here.
     */
    protected MarkerModel(Parcel in) {
        latitude = in.readDouble();
        longitude = in.readDouble();
        title = in.readString();
        object = (PostListingModel) in.readSerializable();
    }

    public MarkerModel(BitmapDescriptor drawable, double latitude, double longitude, String title, PostListingModel object) {
        this.drawable = drawable;
        this.latitude = latitude;
        this.longitude = longitude;
        this.title = title;
        this.object = object;
    }

    public MarkerModel(BitmapDescriptor drawable, PostListingModel _object) {
        this.drawable = drawable;
        this.object = _object;

        // Double.parseDouble throws NumberFormatException for text such as an empty string and
        // NullPointerException for null, so the listing must carry numeric coordinates.
        this.latitude = Double.parseDouble(_object.getLatitude());
        this.longitude = Double.parseDouble(_object.getLongitude());
        this.title = _object.getName();
    }


    public BitmapDescriptor getDrawable() {
        return drawable;
    }

    @Override
    public double getLatitude() {
        return latitude;
    }

    @Override
    public double getLongitude() {
        return longitude;
    }

    @Override
    public String getTitle() {
        return title;
    }

    @Override
    public String getSnippet() {
        return object.toString();
    }

    public PostListingModel getObject() {
        return object;
    }

    public LatLng getPosition() {
        return new LatLng(getLatitude(), getLongitude());
    }

    @Override
    public String toString() {
        return "MarkerModel{" + "latitude=" + latitude + ", longitude=" + longitude + ", title='" + title + '\'' + '}';
    }

    public static final Creator<MarkerModel> CREATOR = new Creator<MarkerModel>() {
        @Override
        public MarkerModel createFromParcel(Parcel in) {
            return new MarkerModel(in);
        }

        @Override
        public MarkerModel[] newArray(int size) {
            return new MarkerModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int i) {
        dest.writeDouble(getLatitude());
        dest.writeDouble(getLongitude());
        dest.writeString(getTitle());
        dest.writeSerializable(getObject());
    }

    @Override
    public boolean equals(Object o) {
        // Equality rests only on the listing id, so markers at different positions for the same
        // listing are equal; both listings must be non-null.
        if (o instanceof MarkerModel) {
            return ((MarkerModel) o).getObject().getId().equals(this.getObject().getId());
        }
        return super.equals(o);
    }


}
