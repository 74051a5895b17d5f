/*
 * Response model whose payload is a list of Gson JSON objects, read from the "data" field, on top
 * of the status, code and message kept by BaseResponseModel. It is Parcelable: the parent writes
 * its fields first and this class appends the objects as a list of JSON strings, which the parcel
 * constructor parses back into objects.
 */
package com.cynorel.rmp.models.network;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class JsonArrayResponse extends BaseResponseModel {
    private static final long serialVersionUID = -3427105110614452008L;
    @SerializedName("data")
    @Expose
    private ArrayList<JsonObject> data;

    public JsonArrayResponse() {
        this.data = new ArrayList<JsonObject>();
    }

    protected JsonArrayResponse(Parcel in) {
        super(in);
        // Starting from an empty list means a parcel that held a null list gives an empty list,
        // not null.
        this.data = new ArrayList<>();

        // Each object comes back from the JSON text writeToParcel wrote for it.
        ArrayList<String> texts = in.createStringArrayList();
        if (texts != null) {
            // Example: the text {"a":1} is parsed back into a one-member JsonObject; text that is
            // not a JSON object makes getAsJsonObject throw.
            for (String text : texts) this.data.add(JsonParser.parseString(text).getAsJsonObject());
        }
    }

    public JsonArrayResponse(ArrayList<JsonObject> data, String message, Integer statusCode, String status) {
        super(status, statusCode, message);
        this.data = new ArrayList<JsonObject>();
        // The list is kept as passed, not copied, and may be null.
        this.data = data;
    }

    public ArrayList<JsonObject> getData() {
        return data;
    }

    public void setData(ArrayList<JsonObject> data) {
        this.data = data;
    }

    public JsonArrayResponse withData(ArrayList<JsonObject> data) {
        this.data = data;
        return this;
    }

    public static final Creator<JsonArrayResponse> CREATOR = new Creator<JsonArrayResponse>() {
        @Override
        public JsonArrayResponse createFromParcel(Parcel in) {
            return new JsonArrayResponse(in);
        }

        @Override
        public JsonArrayResponse[] newArray(int size) {
            return new JsonArrayResponse[size];
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // Written after the parent fields so the parcel constructor reads it last. A JsonObject is
        // not Parcelable, so each one travels as its JSON text.
        ArrayList<String> texts = null;
        // A null list is written as a null string list, an empty one as an empty list.
        if (this.data != null) {
            texts = new ArrayList<>();
            for (JsonObject object : this.data) texts.add(object.toString());
        }
        dest.writeStringList(texts);
    }

    @Override
    public String toString() {
        return super.toString() + "-- ResponseModel{" +
                "data=" + data +
                '}';
    }
}
