/*
 * Carries a list of TermModel terms under the JSON key "data", alongside the status, code and
 * message held by BaseResponseModel, and moves the whole response between Android components as a
 * Parcel. The parcel layout is the base fields first and then the term list, and the Parcel
 * constructor and writeToParcel must keep that same order.
 */
package com.cynorel.rmp.models.terms;

import android.os.Parcel;
import android.os.Parcelable;

import com.cynorel.rmp.models.network.BaseResponseModel;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TaxonomyResponseModel extends BaseResponseModel {

    private final static long serialVersionUID = -3427105110614452008L;

    @SerializedName("data")
    @Expose
    private ArrayList<TermModel> data;

    /**
     * Reads the base fields through super(in) before the list so the read position matches
     * writeToParcel. The list is created empty first because readList appends into an existing
     * list.
     */
    protected TaxonomyResponseModel(Parcel in) {
        super(in);
        this.data = new ArrayList<>();
        in.readList(this.data, TermModel.class.getClassLoader());
    }

    public TaxonomyResponseModel() {
    }

    public TaxonomyResponseModel(ArrayList<TermModel> data, String message, Integer code, String status) {
        super(status, code, message);
        this.data = data;
    }

    public ArrayList<TermModel> getData() {
        return data;
    }

    public void setData(ArrayList<TermModel> data) {
        this.data = data;
    }

    public TaxonomyResponseModel withData(ArrayList<TermModel> data) {
        this.data = data;
        return this;
    }

    public static final Parcelable.Creator<TaxonomyResponseModel> CREATOR = new Parcelable.Creator<TaxonomyResponseModel>() {

        @Override
        public TaxonomyResponseModel createFromParcel(Parcel in) {
            return new TaxonomyResponseModel(in);
        }

        @Override
        public TaxonomyResponseModel[] newArray(int size) {
            return (new TaxonomyResponseModel[size]);
        }

    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the base fields, at the same point where the Parcel constructor reads it
        // back.
        dest.writeList(data);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return super.toString() + "-- ResponseModel{" +
                "data=" + data +
                "}";
    }
}
