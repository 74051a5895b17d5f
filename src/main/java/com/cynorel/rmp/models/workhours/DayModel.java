/*
 * Models one day's entry as a status string plus four EnterHoursModel slots that Gson maps from
 * the JSON keys "0" to "3". The Parcel constructor reads status and then the slots in the same
 * order writeToParcel writes them. writeValue tags each slot with its type, so the slot is rebuilt
 * through EnterHoursModel's CREATOR. Equality compares the five fields, and the hash is taken from
 * the toString text, which depends only on those fields.
 */
package com.cynorel.rmp.models.workhours;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Objects;

public class DayModel implements Serializable, Parcelable {
    private static final long serialVersionUID = 8916827959259078458L;
    @SerializedName("status")
    @Expose
    private String status;
    /**
     * The no-arg constructor gives every slot a fresh EnterHoursModel with empty from and to, so a
     * slot missing from parsed input stays non-null; status starts null.
     */
    @SerializedName("0")
    @Expose
    private EnterHoursModel _0 = new EnterHoursModel();
    @SerializedName("1")
    @Expose
    private EnterHoursModel _1 = new EnterHoursModel();
    @SerializedName("2")
    @Expose
    private EnterHoursModel _2 = new EnterHoursModel();
    @SerializedName("3")
    @Expose
    private EnterHoursModel _3 = new EnterHoursModel();

    public DayModel() {
    }

    /**
     * Stores the arguments as given, so null slots are possible here, unlike after the no-arg
     * constructor.
     */
    public DayModel(String status, EnterHoursModel _0, EnterHoursModel _1, EnterHoursModel _2, EnterHoursModel _3) {
        super();
        this.status = status;
        this._0 = _0;
        this._1 = _1;
        this._2 = _2;
        this._3 = _3;
    }

    protected DayModel(Parcel in) {
        // readValue returns what writeValue stored, so a null written for any field comes back as
        // null.
        status = (String) in.readValue(String.class.getClassLoader());
        _0 = (EnterHoursModel) in.readValue(EnterHoursModel.class.getClassLoader());
        _1 = (EnterHoursModel) in.readValue(EnterHoursModel.class.getClassLoader());
        _2 = (EnterHoursModel) in.readValue(EnterHoursModel.class.getClassLoader());
        _3 = (EnterHoursModel) in.readValue(EnterHoursModel.class.getClassLoader());
    }

    public static final Creator<DayModel> CREATOR = new Creator<DayModel>() {
        @Override
        public DayModel createFromParcel(Parcel in) {
            return new DayModel(in);
        }

        @Override
        public DayModel[] newArray(int size) {
            return new DayModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The writing order (status, then _0 to _3) must stay in step with the Parcel constructor
        // above.
        dest.writeValue(status);
        dest.writeValue(_0);
        dest.writeValue(_1);
        dest.writeValue(_2);
        dest.writeValue(_3);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * @return
     * The status
     */
    public String getStatus() {
        return status;
    }

    /**
     * @param status
     * The status
     */
    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * The with methods set a field and return this, so calls chain, as in new
     * DayModel().withStatus(s).with0(h).
     */
    public DayModel withStatus(String status) {
        this.status = status;
        return this;
    }

    /**
     * @return
     * The _0
     */
    public EnterHoursModel get0() {
        return _0;
    }

    /**
     * @param _0
     * The 0
     */
    public void set0(EnterHoursModel _0) {
        this._0 = _0;
    }

    public DayModel with0(EnterHoursModel _0) {
        this._0 = _0;
        return this;
    }

    /**
     * @return
     * The _1
     */
    public EnterHoursModel get1() {
        return _1;
    }

    /**
     * @param _1
     * The 1
     */
    public void set1(EnterHoursModel _1) {
        this._1 = _1;
    }

    public DayModel with1(EnterHoursModel _1) {
        this._1 = _1;
        return this;
    }

    /**
     * @return
     * The _2
     */
    public EnterHoursModel get2() {
        return _2;
    }

    /**
     * @param _2
     * The 2
     */
    public void set2(EnterHoursModel _2) {
        this._2 = _2;
    }

    public DayModel with2(EnterHoursModel _2) {
        this._2 = _2;
        return this;
    }

    /**
     * @return
     * The _3
     */
    public EnterHoursModel get3() {
        return _3;
    }

    /**
     * @param _3
     * The 3
     */
    public void set3(EnterHoursModel _3) {
        this._3 = _3;
    }

    public DayModel with3(EnterHoursModel _3) {
        this._3 = _3;
        return this;
    }

    @Override
    public String toString() {
        return "status: " + status + ", _0: " + _0 + ", _1: " + _1 + ", _2: " + _2 + ", _3: " + _3;
    }

    /**
     * Equal DayModels print the same text, so they get the same hash; with status null and four
     * empty slots the text starts "status: null, _0: from: , to: ".
     */
    public int hashCode() {
        return toString().hashCode();
    }


    /**
     * Compares status and all four slots by value; null ones equal only null.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (!(obj instanceof DayModel))
            return false;
        DayModel other = (DayModel) obj;
        if (!Objects.equals(other.status, status))
            return false;
        // Non-null slots are compared with EnterHoursModel.equals, which matches on the to and
        // from strings.
        if (!Objects.equals(other._0, _0))
            return false;
        if (!Objects.equals(other._1, _1))
            return false;
        if (!Objects.equals(other._2, _2))
            return false;
        if (!Objects.equals(other._3, _3))
            return false;
        return true;

    }
}
