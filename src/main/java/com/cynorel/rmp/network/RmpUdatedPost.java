/*
 * Models the reply of getPlaces and getUpdatedSpot: a response flag, an error value of any JSON
 * shape, and a ContentPayload holding the listings. Gson fills the fields from the keys response,
 * error and payload. The Parcelable methods write and read the fields in that same order with
 * writeValue and readValue. The with-methods set a field and return this so calls can be chained.
 */
package com.cynorel.rmp.network;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RmpUdatedPost implements Serializable, Parcelable {

    @SerializedName("response")
    @Expose
    private Boolean response;
    @SerializedName("error")
    @Expose
    private Object error;
    @SerializedName("payload")
    @Expose
    private ContentPayload payload;
    /**
     * Android uses this to rebuild instances from a Parcel; newArray allocates typed arrays.
     */
    public final static Creator<RmpUdatedPost> CREATOR = new Creator<RmpUdatedPost>() {


        @SuppressWarnings({
                "unchecked"
        })
        public RmpUdatedPost createFromParcel(Parcel in) {
            return new RmpUdatedPost(in);
        }

        public RmpUdatedPost[] newArray(int size) {
            return (new RmpUdatedPost[size]);
        }

    }
            ;
    private final static long serialVersionUID = -1457544871793043584L;

    /**
     * The order must match writeToParcel. The payload comes back through readValue, which finds
     * ContentPayload's CREATOR with the class loader passed in.
     */
    protected RmpUdatedPost(Parcel in) {
        this.response = ((Boolean) in.readValue((Boolean.class.getClassLoader())));
        this.error = in.readValue((Object.class.getClassLoader()));
        this.payload = ((ContentPayload) in.readValue((ContentPayload.class.getClassLoader())));
    }

    /**
     * No args constructor for use in serialization
     */
    public RmpUdatedPost() {
    }

    public RmpUdatedPost(Boolean response, Object error, ContentPayload payload) {
        super();
        this.response = response;
        this.error = error;
        this.payload = payload;
    }

    public Boolean getResponse() {
        return response;
    }

    public void setResponse(Boolean response) {
        this.response = response;
    }

    public RmpUdatedPost withResponse(Boolean response) {
        this.response = response;
        return this;
    }

    public Object getError() {
        return error;
    }

    public void setError(Object error) {
        this.error = error;
    }

    public RmpUdatedPost withError(Object error) {
        this.error = error;
        return this;
    }

    public ContentPayload getPayload() {
        return payload;
    }

    public void setPayload(ContentPayload payload) {
        this.payload = payload;
    }

    public RmpUdatedPost withPayload(ContentPayload payload) {
        this.payload = payload;
        return this;
    }

    @Override
    public String toString() {
        return "response: " + response + ", error: " + error + ", payload: " + payload.toString();
    }

    @Override
    public int hashCode() {
        // Equality is identity: hashCode and equals both defer to Object, so two replies holding
        // the same data are not equal.
        return super.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof RmpUdatedPost) == false) {
            return false;
        }
        RmpUdatedPost rhs = ((RmpUdatedPost) other);
        return super.equals(other);
    }

    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags each value with its type, so null fields round-trip and the reader need
        // not know error's type beforehand.
        dest.writeValue(response);
        dest.writeValue(error);
        dest.writeValue(payload);
    }

    public int describeContents() {
        return 0;
    }

}
