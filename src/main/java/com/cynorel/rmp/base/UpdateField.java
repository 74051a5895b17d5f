/*
 * Carries a field name and a value, read and written as JSON through the Gson annotations, and can
 * be passed as a Parcelable or a Serializable; LoggedUser.updateUserField applies it to the
 * current user.
 */
package com.cynorel.rmp.base;

import android.os.Parcel;
import android.os.Parcelable;

import com.cynorel.rmp.models.network.ResponseModel;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UpdateField extends ResponseModel implements Parcelable, Serializable {

    private static final long serialVersionUID = -6705806958717664104L;

    /**
     * Lets Android rebuild instances from a Parcel through the Parcel constructor.
     */
    public static final Parcelable.Creator<UpdateField> CREATOR =
            new Parcelable.Creator<UpdateField>() {
                @Override public UpdateField createFromParcel(Parcel in) {
                    return new UpdateField(in);
                }

                @Override public UpdateField[] newArray(int size) {
                    return new UpdateField[size];
                }
            };

    @Expose
    @SerializedName("field")
    private String field;
    @Expose
    @SerializedName("value")
    private Object value;

    protected UpdateField(Parcel in) {
        // The read order must match writeToParcel: field first, then value.
        field = (String) in.readValue(String.class.getClassLoader());
        value = in.readValue(UpdateField.class.getClassLoader());
    }

    public UpdateField() {
    }

    /**
     * This constructor and withValue accept only strings, while setValue accepts any object.
     */
    public UpdateField(String field, String value) {
        this.field = field;
        this.value = value;
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public UpdateField withField(String field) {
        this.field = field;
        return this;
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public UpdateField withValue(String value) {
        this.value = value;
        return this;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // Only field and value are written, in the order the Parcel constructor reads them back.
        parcel.writeValue(this.field);
        parcel.writeValue(this.value);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public String toString() {
        // Throws NullPointerException when value is null.
        return super.toString() + " -- UpdateFields - field: " + this.getField() + " ,value:  " + this.getValue().toString();
    }
}
