/*
 * Holds a list of package id strings on top of the fields ResponseModel handles, so it can be
 * filled by Gson from the "packagesId" key and passed between Android components as a Parcel.
 * writeToParcel writes the ResponseModel part first and the list second. The Parcel constructor
 * reads them back in that same order, so the two must change together.
 */
package com.cynorel.rmp.models.user.packages;

import android.os.Parcel;
import android.os.Parcelable;

import com.cynorel.rmp.models.network.ResponseModel;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class PackageResponseModel extends ResponseModel {

    @Expose
    @SerializedName("packagesId")
    private ArrayList<String> packagesId;
    private static final long serialVersionUID = -3427105110614452008L;

    public PackageResponseModel() {
        packagesId = new ArrayList<>();
    }

    protected PackageResponseModel(Parcel in) {
        super(in);
        packagesId = new ArrayList<>();
        // readList adds into an existing list, which is why the field is created on the line
        // before.
        in.readList(packagesId, String.class.getClassLoader());
    }

    public PackageResponseModel(ArrayList<String> packagesId, Object data, String message, Integer code, String status) {
        // ResponseModel takes data, status, code and message in that order, which differs from
        // this constructor's parameter order.
        super(data, status, code, message);
        this.packagesId = new ArrayList<>();
        // The field keeps the caller's own list object, so later changes to that list show here,
        // and a null argument leaves the field null.
        this.packagesId = packagesId;
    }


    public ArrayList<String> getPackagesId() {
        return packagesId;
    }

    public void setPackagesId(ArrayList<String> packagesId) {
        this.packagesId = packagesId;
    }


    public PackageResponseModel withPackagesId(ArrayList<String> packagesId) {
        this.packagesId = packagesId;
        return this;
    }

    public static final Parcelable.Creator<PackageResponseModel> CREATOR = new Parcelable.Creator<PackageResponseModel>() {
        @Override
        public PackageResponseModel createFromParcel(Parcel in) {
            return new PackageResponseModel(in);
        }

        @Override
        public PackageResponseModel[] newArray(int size) {
            return new PackageResponseModel[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        super.writeToParcel(parcel, i);
        parcel.writeList(packagesId);
    }


    @Override
    public String toString() {
        return super.toString() + "-- PackageResponseModel{" +
                "packagesId=" + packagesId +
                '}';
    }

}
