/*
 * Basic record with an id, name, picture URL, slug and status that Gson reads from JSON under
 * several alternate key names and that passes between Android components as a Parcelable. Fluent
 * with* methods set a field and return the same instance for chaining. get and set give access by
 * string key, toMap writes the fields under their primary JSON names, and equality and hashing go
 * by id alone.
 */
package com.cynorel.rmp.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.cynorel.rmp.utils.Log;
import com.google.firebase.firestore.Exclude;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.LinkedHashMap;

public class RmpModel implements Parcelable, Serializable {

    /**
     * Rebuilds models through the Parcel constructor, which reads fields in the order
     * writeToParcel writes them.
     */
    public static final Creator<RmpModel> CREATOR = new Creator<RmpModel>() {
        @Override
        public RmpModel createFromParcel(Parcel in) {
            return new RmpModel(in);
        }

        @Override
        public RmpModel[] newArray(int size) {
            return new RmpModel[size];
        }
    };
    protected static final String TAG = "RmpModel";
    /**
     * Gson reads any of the alternate keys into this field but writes it only as "ID".
     */
    @Expose
    @SerializedName(value = "ID", alternate = {"id", "friendId", "term_id"})
    private String id = "";
    @Expose
    @SerializedName(value = "name", alternate = {"title", "display_name", "friendPseudo"})
    private String name = "";
    @SerializedName(value = "pictureUrl", alternate = {"profile_picture", "friendAvatar"})
    @Expose
    private String pictureUrl = "";
    @SerializedName("slug")
    @Expose
    private String slug = "";
    /**
     * Stays "publish" unless a constructor or the input supplies another value.
     */
    @SerializedName("status")
    @Expose
    private String status = "publish";

    public RmpModel() {
    }

    public RmpModel(String id) {
        this.id = id;
    }

    /**
     * Field order must match writeToParcel exactly; Parcel strings carry no names, so a swap would
     * put values in the wrong fields.
     */
    public RmpModel(Parcel in) {
        id = in.readString();
        name = in.readString();
        pictureUrl = in.readString();
        slug = in.readString();
        status = in.readString();
    }

    public RmpModel(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public RmpModel(String id, String name, String pictureUrl, String slug, String status) {
        this.id = id;
        this.name = name;
        this.pictureUrl = pictureUrl;
        this.slug = slug;
        this.status = status;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(pictureUrl);
        dest.writeString(slug);
        dest.writeString(status);
    }

    @Exclude
    public RmpModel getExempleInstance() {
        return withId("1").withName("Prado Bowl").withStatus("publish");
    }

    public RmpModel withId(String id) {
        setId(id);
        return this;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public RmpModel withPictureUrl(String pictureUrl) {
        setPictureUrl(pictureUrl);
        return this;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public RmpModel withName(String name) {
        setName(name);
        return this;
    }

    public String getSlug() {
        return slug;
    }

    public void setSlug(String slug) {
        this.slug = slug;
    }

    public RmpModel withSlug(String slug) {
        setSlug(slug);
        return this;
    }

    public String getName() {
        return name;
    }

    /**
     * Lowercases with the default locale.
     */
    public String getNameLowerCase() {
        return getName().toLowerCase();
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public RmpModel withStatus(String status) {
        setStatus(status);
        return this;
    }

    /**
     * The key is lowercased first, so "ID", "Id" and "id" all return the id, and "title" and
     * "job_title" also map to the name; any other key is logged and yields null.
     */
    public Object get(String key) {
        String lowerKey = key.toLowerCase();
        switch (lowerKey) {
            case "id":
                return getId();
            case "name":
            case "title":
            case "job_title":
                return getName();
            case "pictureurl":
                return getPictureUrl();
            case "slug":
                return getSlug();
            case "status":
                return getStatus();
        }
        Log.e(TAG, "Can't get " + key);
        return null;

    }

    /**
     * Insertion order is kept as ID, name, pictureUrl, slug, status, the same keys Gson writes.
     */
    public LinkedHashMap<String, Object> toMap() {
        LinkedHashMap<String, Object> dataMap = new LinkedHashMap<>();

        dataMap.put("ID", getId());
        dataMap.put("name", getName());
        dataMap.put("pictureUrl", getPictureUrl());
        dataMap.put("slug", getSlug());
        dataMap.put("status", getStatus());
        return dataMap;
    }


    /**
     * Unlike get, keys match case-sensitively, and only the picture URL, status and slug can be
     * set; id, name or any other key returns false with nothing changed. The value is cast to
     * String.
     */
    public boolean set(String key, Object value) {
        switch (key) {
            case "pictureUrl":
            case "profile_picture":
                setPictureUrl((String) value);
                return true;
            case "status":
                setStatus((String) value);
                return true;
            case "slug":
                setSlug((String) value);
                return true;
        }

        return false;
    }


    /**
     * 0: a model holds no file descriptor, so it can travel in an Intent or Bundle.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "RmpModel ID: " + id + ", name: " + name + ", pictureUrl: " + pictureUrl + ", status: " + status;
    }

    /**
     * Any two models with the same id are equal whatever their other fields; for objects that are
     * not models it falls back to identity.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj instanceof RmpModel) {
            return ((RmpModel) obj).getId().equals(this.getId());
        }

        return super.equals(obj);
    }

    /**
     * From the id, as equals, so equal models land in the same HashSet or HashMap slot.
     */
    @Override
    public int hashCode() {
        return getId() != null ? getId().hashCode() : 0;
    }

}
