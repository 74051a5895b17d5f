/*
 * Models the reply of getUpdateInfo: a response flag, an error value of any JSON shape, and a
 * Payload. Gson maps the keys response, error and payload onto the fields. The Parcelable methods
 * write and read the fields in that same order with writeValue and readValue. The layout matches
 * RmpUdatedPost; only the payload type differs.
 */
package com.cynorel.rmp.network;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class RmpUpdateInfo implements Serializable, Parcelable {

    @SerializedName("response")
    @Expose
    private Boolean response;
    /**
     * This is typed as Object so any JSON value the server places under error can be accepted.
     */
    @SerializedName("error")
    @Expose
    private Object error;
    @SerializedName("payload")
    @Expose
    private Payload payload;
    /**
     * Android uses this to rebuild instances from a Parcel; newArray allocates typed arrays.
     */
    public final static Creator<RmpUpdateInfo> CREATOR = new Creator<RmpUpdateInfo>() {


        @SuppressWarnings({
                "unchecked"
        })
        public RmpUpdateInfo createFromParcel(Parcel in) {
            return new RmpUpdateInfo(in);
        }

        public RmpUpdateInfo[] newArray(int size) {
            return (new RmpUpdateInfo[size]);
        }

    }
            ;
    private final static long serialVersionUID = -8343503043849597655L;

    /**
     * The read order mirrors writeToParcel: response, error, payload. Changing one side without
     * the other scrambles the fields.
     */
    protected RmpUpdateInfo(Parcel in) {
        this.response = ((Boolean) in.readValue(Boolean.class.getClassLoader()));
        this.error = in.readValue(Object.class.getClassLoader());
        this.payload = ((Payload) in.readValue(Payload.class.getClassLoader()));
    }

    public RmpUpdateInfo() {
    }

    public RmpUpdateInfo(Boolean response, Object error, Payload payload) {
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

    public RmpUpdateInfo withResponse(Boolean response) {
        this.response = response;
        return this;
    }

    public Object getError() {
        return error;
    }

    public void setError(Object error) {
        this.error = error;
    }

    public RmpUpdateInfo withError(Object error) {
        this.error = error;
        return this;
    }

    public Payload getPayload() {
        return payload;
    }

    public void setPayload(Payload payload) {
        this.payload = payload;
    }

    public RmpUpdateInfo withPayload(Payload payload) {
        this.payload = payload;
        return this;
    }

    @Override
    public String toString() {
        return "response: " + response + ", error: " + error + ", payload: " + payload.toString();
    }

    @Override
    public int hashCode() {
        // Equality is identity: hashCode and equals both defer to Object, so equal contents do not
        // make two objects equal.
        return super.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof RmpUpdateInfo) == false) {
            return false;
        }
        RmpUpdateInfo rhs = ((RmpUpdateInfo) other);
        return super.equals(other);
    }

    public void writeToParcel(Parcel dest, int flags) {
        // writeValue tags each value with its type, so null fields come back as null on the read
        // side.
        dest.writeValue(response);
        dest.writeValue(error);
        dest.writeValue(payload);
    }

    public int describeContents() {
        return 0;
    }

}
