/*
 * An API response whose data field Gson fills with whatever JSON value arrives. It is parcelled as
 * the base status, code and message followed by data, and CREATOR rebuilds it through the Parcel
 * constructor, which reads in that same order.
 */
package com.cynorel.rmp.models.network;

import android.os.Parcel;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * API response whose data can be any JSON value (a list of error messages for code 504, for
 * instance).
 */
public class ResponseModel extends BaseResponseModel {

    private static final long serialVersionUID = -2106385327409364514L;

    @SerializedName("data")
    @Expose
    private Object data;

    public static final Creator<ResponseModel> CREATOR = new Creator<ResponseModel>() {
        @Override
        public ResponseModel createFromParcel(Parcel in) {
            return new ResponseModel(in);
        }

        @Override
        public ResponseModel[] newArray(int size) {
            return new ResponseModel[size];
        }
    };

    public ResponseModel() {
    }

    protected ResponseModel(Parcel in) {
        super(in);
        // data is read last, after BaseResponseModel's three values, matching the order
        // writeToParcel uses.
        data = in.readValue(getClass().getClassLoader());
    }

    public ResponseModel(Object data, String status, Integer code, String message) {
        super(status, code, message);
        this.data = data;
    }

    public Object getData() {
        return data;
    }

    /**
     * A 2xx code means success.
     */
    public boolean isSuccessful() {
        // getCode turns a missing code into 0, so a response without a code is not successful; for
        // example 204 passes and 304 does not.
        return getCode() >= 200 && getCode() < 300;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeValue(data);
    }

    @Override
    public String toString() {
        return super.toString() + ", data: " + data;
    }
}
