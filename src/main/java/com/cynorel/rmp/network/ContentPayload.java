/*
 * Holds a list of listing models and a count. Gson fills them from the JSON keys content and
 * nbSkatepark, and the object travels between Android components as a Parcelable. Parceling writes
 * the list first and the count second, and the Parcel constructor reads them back in that order.
 * Setters change fields in place; the with-methods do the same and return this so calls can be
 * chained.
 */
package com.cynorel.rmp.network;

import android.os.Parcel;
import android.os.Parcelable;

import com.cynorel.rmp.models.listing.PostListingModel;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ContentPayload implements Serializable, Parcelable {

    /**
     * This starts null, so it stays null after the no-arg constructor or when the JSON has no
     * content key.
     */
    @SerializedName("content")
    @Expose
    private List<PostListingModel> content = null;
    @SerializedName("nbSkatepark")
    @Expose
    private Long nbSkatepark;
    /**
     * Android uses this to rebuild instances from a Parcel; newArray lets it allocate typed
     * arrays.
     */
    public final static Creator<ContentPayload> CREATOR = new Creator<ContentPayload>() {


        @SuppressWarnings({
                "unchecked"
        })
        public ContentPayload createFromParcel(Parcel in) {
            return new ContentPayload(in);
        }

        public ContentPayload[] newArray(int size) {
            return (new ContentPayload[size]);
        }

    }
            ;
    private final static long serialVersionUID = 4487314376154529992L;

    /**
     * Reads must follow the order writeToParcel writes: the list, then the boxed count. A fresh
     * list is created because readList appends into an existing list, and the class loader lets it
     * recreate PostListingModel elements.
     */
    protected ContentPayload(Parcel in) {
        this.content = new ArrayList<>();
        in.readList(this.content, PostListingModel.class.getClassLoader());
        // readValue gives back null for a null count, so a missing count survives the round trip.
        this.nbSkatepark = ((Long) in.readValue((Long.class.getClassLoader())));
    }

    public ContentPayload() {
    }

    public ContentPayload(List<PostListingModel> content, Long nbSkatepark) {
        super();
        this.content = content;
        this.nbSkatepark = nbSkatepark;
    }

    public List<PostListingModel> getContent() {
        return content;
    }

    public void setContent(List<PostListingModel> content) {
        this.content = content;
    }


    public ContentPayload withContent(List<PostListingModel> content) {
        this.content = content;
        return this;
    }

    public Long getNbSkatepark() {
        return nbSkatepark;
    }

    public void setNbSkatepark(Long nbSkatepark) {
        this.nbSkatepark = nbSkatepark;
    }

    public ContentPayload withNbSkatepark(Long nbSkatepark) {
        this.nbSkatepark = nbSkatepark;
        return this;
    }

    @Override
    public String toString() {
        return "nbSkatepark: " + nbSkatepark + ", content: " + content.toString();
    }

    @Override
    public int hashCode() {
        // Equality is identity: hashCode and equals both defer to Object, so two payloads holding
        // the same data are not equal.
        return super.hashCode();
    }

    @Override
    public boolean equals(Object other) {
        if (other == this) {
            return true;
        }
        if ((other instanceof ContentPayload) == false) {
            return false;
        }
        ContentPayload rhs = ((ContentPayload) other);
        return super.equals(other);
    }

    public void writeToParcel(Parcel dest, int flags) {
        // writeList writes each element with writeValue, so every PostListingModel must be a type
        // Parcel can write.
        dest.writeList(content);
        dest.writeValue(nbSkatepark);
    }

    public int describeContents() {
        return 0;
    }

}
