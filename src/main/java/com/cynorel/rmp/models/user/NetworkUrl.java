/*
 * Pairs a network name with a URL that Gson can read from JSON. It can travel by Java
 * serialization or as an Android Parcel. Both fields start as empty strings, and equals and
 * hashCode use both values, so two instances with the same network and URL behave as the same key
 * in sets and maps.
 */
package com.cynorel.rmp.models.user;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class NetworkUrl implements Serializable, Parcelable {

    public NetworkUrl() {
    }

    /**
     * Reads network before url, matching writeToParcel. A null written on either side comes back
     * as null and replaces the empty-string default.
     */
    protected NetworkUrl(Parcel in) {
        network = (String) in.readValue((String.class.getClassLoader()));
        url = (String) in.readValue((String.class.getClassLoader()));
    }

    public NetworkUrl(String network, String url) {
        super();
        this.network = network;
        this.url = url;
    }

    private final static long serialVersionUID = 1092509527810373398L;
    @SerializedName("network")
    @Expose
    private String network = "";
    @SerializedName("url")
    @Expose
    private String url = "";

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public NetworkUrl withNetwork(String network) {
        this.network = network;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public NetworkUrl withUrl(String url) {
        this.url = url;
        return this;
    }

    @Override
    public String toString() {
        return "network=" + this.network + ",url=" + this.url;
    }

    @Override
    public int hashCode() {
        // Hashes url followed by network, so url "u" and network "n" hash as "un". Equal objects
        // build equal strings, so this agrees with equals.
        return new StringBuilder().append(this.url).append(this.network).toString().hashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof NetworkUrl) == false) {
            return false;
        }
        NetworkUrl rhs = ((NetworkUrl) other);
        // Calls equals on this object's own fields, so both must be non-null here.
        return ((this.url.equals(rhs.url)) && (this.network.equals(rhs.network)));
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(network);
        dest.writeValue(url);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<NetworkUrl> CREATOR = new Creator<NetworkUrl>() {

        @Override
        public NetworkUrl createFromParcel(Parcel in) {
            return new NetworkUrl(in);
        }

        @Override
        public NetworkUrl[] newArray(int size) {
            return (new NetworkUrl[size]);
        }

    };
}
