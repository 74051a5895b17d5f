/*
 * Provides a location input by handing almost all work to a LocationFieldMapFragment. initView
 * creates that fragment, attaches it to R.id.location_fragment and commits at once. The field
 * itself holds only the map configuration (skin, zoom and default location), which is carried by
 * Gson and by the Parcel. Every value, error, initField and activity-result call is forwarded to
 * locationMapFragment, so each of them requires initView to have run first. getMappedValue splits
 * the fragment's result into separate entries for job location, latitude, longitude and region.
 */
package com.cynorel.rmp.models.fields;

import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.widget.ScrollView;

import com.cynorel.rmp.R;
import com.cynorel.rmp.models.map.LatLng;
import com.cynorel.rmp.ui.mypark.maps.LocationFieldMapFragment;
import com.google.firebase.firestore.Exclude;
import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.HashMap;

import java9.util.concurrent.CompletableFuture;

import org.json.JSONException;

/**
 * Field for location
 */
public class LocationField extends BaseField {
    @Exclude
    private transient LocationFieldMapFragment locationMapFragment;

    @SerializedName("map-skin")
    @Expose
    private String mapSkin;
    @SerializedName("map-zoom")
    @Expose
    private int mapZoom;
    /**
     * Gson reads and writes this key exactly as spelled in the annotation.
     */
    @SerializedName("map-default-locaton")
    @Expose
    private LatLng mapDefaultLocation = new LatLng();

    public LocationField(){
    }

    /**
     * Reads follow writeToParcel's order: base fields, then skin, zoom and default location.
     */
    protected LocationField(Parcel in) {
        super(in);
        this.mapSkin = in.readString();
        this.mapZoom = in.readInt();
        // Passing LatLng's class loader lets readValue rebuild the object written by writeValue.
        this.mapDefaultLocation = (LatLng) in.readValue(LatLng.class.getClassLoader());
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(this.mapSkin);
        dest.writeInt(this.mapZoom);
        dest.writeValue(this.mapDefaultLocation);
    }


    public static final Parcelable.Creator<LocationField> CREATOR = new Parcelable.Creator<LocationField>() {
        @Override
        public LocationField createFromParcel(Parcel source) {
            return new LocationField(source);
        }

        @Override
        public LocationField[] newArray(int size) {
            return new LocationField[size];
        }

    };

    public String getMapSkin() {
        return mapSkin;
    }

    public void setMapSkin(String mapSkin) {
        this.mapSkin = mapSkin;
    }

    public int getMapZoom() {
        return mapZoom;
    }

    public void setMapZoom(int mapZoom) {
        this.mapZoom = mapZoom;
    }

    public LatLng getMapDefaultLocation() {
        return mapDefaultLocation;
    }

    public void setMapDefaultLocation(LatLng mapDefaultLocation) {
        this.mapDefaultLocation = mapDefaultLocation;
    }

    @Override
    public String getInputValues() {
        // If the fragment throws JSONException, the stack trace is printed and null is returned,
        // the same as for a field with no input.
        try {
            return this.locationMapFragment.getInputValues();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public HashMap<String, String> getMappedValue() {
        HashMap<String,String> data = new HashMap<>();
        data.put("job_location",this.locationMapFragment.getJobLocation());
        data.put("latitude", this.locationMapFragment.getLatitude());
        data.put("longitude", this.locationMapFragment.getLongitude());
        // Regions are stored as one JSON string, because the map holds only string values.
        data.put("region", new Gson().toJson(this.locationMapFragment.getRegions()));
        return data;
    }

    @Override
    protected void showErrors() {
        this.locationMapFragment.showErrors();
    }

    @Override
    protected void resetErrors() {
        this.locationMapFragment.resetErrors();
    }

    @Override
    protected boolean hasErrors() {
        return this.locationMapFragment.hasErrors();
    }

    @Override
    public CompletableFuture<View> initView(View view, ScrollView scrollView, Object rawDefaultValue) throws Exception {
        final CompletableFuture<View> promise = new CompletableFuture<>();
        // commitNow attaches the fragment synchronously, so setRequired and initField below act on
        // an attached fragment.
        this.locationMapFragment = LocationFieldMapFragment.newInstance(this);
        mContext.getSupportFragmentManager().beginTransaction()
                .add(R.id.location_fragment, locationMapFragment)
                .commitNow();
        this.locationMapFragment.setRequired(getRequired());
        // The returned promise completes with this view once the fragment's initField finishes,
        // whether or not it finished with an error.
        initField(rawDefaultValue).whenComplete((prevView, throwable) -> {
            promise.complete(view);
        });
        return promise.toCompletableFuture();
    }

    @Override
    public CompletableFuture<View> initField(Object defaultValue) {
        return this.locationMapFragment.initField(defaultValue);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are forwarded unchanged to the fragment, which handles them itself.
        this.locationMapFragment.onActivityResult(requestCode, resultCode, data);
    }
}
