/*
 * Holds one time range as a from string and a to string, both defaulting to empty, and lets it
 * travel through Gson, Java serialization and Parcels. The Parcel constructor reads from and then
 * to, the order writeToParcel writes them. Equality compares the two strings, and the hash comes
 * from the toString text built from the same two fields.
 */
package com.cynorel.rmp.models.workhours;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

class EnterHoursModel implements Serializable, Parcelable {
    private static final long serialVersionUID = -3068713120502907079L;
    /**
     * Starts as "" rather than null, so a new instance prints "from: , to: ".
     */
    @SerializedName("from")
    @Expose
    private String from = "";
    @SerializedName("to")
    @Expose
    private String to = "";

    public EnterHoursModel() {
    }

    /**
     * The arguments replace the empty defaults as given, so null values are possible.
     */
    public EnterHoursModel(String from, String to) {
        super();
        this.from = from;
        this.to = to;
    }

    protected EnterHoursModel(Parcel in) {
        from = (String) in.readValue(String.class.getClassLoader());
        to = (String) in.readValue(String.class.getClassLoader());
    }

    public static final Creator<EnterHoursModel> CREATOR = new Creator<EnterHoursModel>() {
        @Override
        public EnterHoursModel createFromParcel(Parcel in) {
            return new EnterHoursModel(in);
        }

        @Override
        public EnterHoursModel[] newArray(int size) {
            return new EnterHoursModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeValue(from);
        dest.writeValue(to);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * @return
     * The from
     */
    public String getFrom() {
        return from;
    }

    /**
     * @param from
     * The from
     */
    public void setFrom(String from) {
        this.from = from;
    }

    public EnterHoursModel withFrom(String from) {
        this.from = from;
        return this;
    }

    /**
     * @return
     * The to
     */
    public String getTo() {
        return to;
    }

    /**
     * @param to
     * The to
     */
    public void setTo(String to) {
        this.to = to;
    }

    public EnterHoursModel withTo(String to) {
        this.to = to;
        return this;
    }

    @Override
    public String toString() {
        return "from: " + from + ", to: " + to;
    }

    /**
     * Instances with equal from and to produce identical text, and so equal hashes; from "a" and
     * to "b" hashes the string "from: a, to: b".
     */
    public int hashCode() {
        return toString().hashCode();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (!(obj instanceof EnterHoursModel))
            return false;
        EnterHoursModel other = (EnterHoursModel) obj;
        // Compares to first and then from, by string content; the other object's fields are the
        // receivers.
        if (!other.to.equals(to))
            return false;
        if (!other.from.equals(from))
            return false;
        return true;
    }
}
