package com.cynorel.rmp.models.network;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * Common fields of the API responses: status, code and message. Subclasses add their data and
 * parcel it after these fields.
 */
public class BaseResponseModel implements Parcelable, Serializable {

    private static final long serialVersionUID = 5271993452210498731L;

    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("code")
    @Expose
    private Integer code;
    @SerializedName("message")
    @Expose
    private String message;

    public BaseResponseModel() {
    }

    /**
     * Reads status, code, message: the order writeToParcel writes them.
     */
    protected BaseResponseModel(Parcel in) {
        status = (String) in.readValue(String.class.getClassLoader());
        code = (Integer) in.readValue(Integer.class.getClassLoader());
        message = (String) in.readValue(String.class.getClassLoader());
    }

    public BaseResponseModel(String status, Integer code, String message) {
        this.status = status;
        this.code = code;
        this.message = message;
    }

    /**
     * 0 when the response has no code.
     */
    public int getCode() {
        return code != null ? code : 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(status);
        dest.writeValue(code);
        dest.writeValue(message);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        return "status: " + status + ", code: " + code + ", message: " + message;
    }
}
