/*
 * Models a week of working hours: one DayModel per weekday, each mapped by Gson from a lowercase
 * day-name key, plus a timezone string. Every day field stays null until the full constructor, a
 * setter, a with method or parsed input sets it. writeToParcel writes monday through sunday and
 * then timezone, and the Parcel constructor reads the same eight values in the same order, so both
 * sides must change together. Equality compares all eight fields with Objects.equals, and hashCode
 * hashes the toString text built from the same eight fields.
 */
package com.cynorel.rmp.models.workhours;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Objects;

public class WorkHoursModel implements Serializable, Parcelable {
    private static final long serialVersionUID = 3149872655635553538L;

    /**
     * No default DayModel is created here, unlike the slots inside DayModel, so callers must allow
     * for null days.
     */
    @SerializedName("monday")
    @Expose
    private DayModel monday;
    @SerializedName("tuesday")
    @Expose
    private DayModel tuesday;
    @SerializedName("wednesday")
    @Expose
    private DayModel wednesday;
    @SerializedName("thursday")
    @Expose
    private DayModel thursday;
    @SerializedName("friday")
    @Expose
    private DayModel friday;
    @SerializedName("saturday")
    @Expose
    private DayModel saturday;
    @SerializedName("sunday")
    @Expose
    private DayModel sunday;

    /**
     * Stored and compared as a plain string; nothing in this class parses or checks it.
     */
    @SerializedName("timezone")
    @Expose
    private String timezone;

    /**
     * No args constructor for use in serialization
     *
     */
    public WorkHoursModel() {
    }

    /**
     * All seven day parameters share one type, so arguments passed in the wrong order are stored
     * under the wrong day without any error.
     */
    public WorkHoursModel(DayModel monday, DayModel tuesday, DayModel wednesday, DayModel thursday, DayModel friday, DayModel saturday, DayModel sunday, String timezone) {
        super();
        this.monday = monday;
        this.tuesday = tuesday;
        this.wednesday = wednesday;
        this.thursday = thursday;
        this.friday = friday;
        this.saturday = saturday;
        this.sunday = sunday;
        this.timezone = timezone;
    }



    /**
     * Each day is rebuilt through DayModel's CREATOR using the type tag that writeValue recorded,
     * and a null that was written comes back as null.
     */
    protected WorkHoursModel(Parcel in) {
        monday = (DayModel) in.readValue(DayModel.class.getClassLoader());
        tuesday = (DayModel) in.readValue(DayModel.class.getClassLoader());
        wednesday = (DayModel) in.readValue(DayModel.class.getClassLoader());
        thursday = (DayModel) in.readValue(DayModel.class.getClassLoader());
        friday = (DayModel) in.readValue(DayModel.class.getClassLoader());
        saturday = (DayModel) in.readValue(DayModel.class.getClassLoader());
        sunday = (DayModel) in.readValue(DayModel.class.getClassLoader());
        timezone = (String) in.readValue(String.class.getClassLoader());
    }

    /**
     * Android calls createFromParcel to rebuild an instance and newArray to size arrays of this
     * type.
     */
    public static final Creator<WorkHoursModel> CREATOR = new Creator<WorkHoursModel>() {
        @Override
        public WorkHoursModel createFromParcel(Parcel in) {
            return new WorkHoursModel(in);
        }

        @Override
        public WorkHoursModel[] newArray(int size) {
            return new WorkHoursModel[size];
        }
    };

    /**
     *
     * @return
     * The monday
     */
    public DayModel getMonday() {
        return monday;
    }

    /**
     *
     * @param monday
     * The monday
     */
    public void setMonday(DayModel monday) {
        this.monday = monday;
    }

    /**
     * The with methods set one field and return this, so a week can be built in one expression, as
     * in new WorkHoursModel().withMonday(d).withTimezone(z).
     */
    public WorkHoursModel withMonday(DayModel monday) {
        this.monday = monday;
        return this;
    }

    /**
     *
     * @return
     * The tuesday
     */
    public DayModel getTuesday() {
        return tuesday;
    }

    /**
     *
     * @param tuesday
     * The tuesday
     */
    public void setTuesday(DayModel tuesday) {
        this.tuesday = tuesday;
    }

    public WorkHoursModel withTuesday(DayModel tuesday) {
        this.tuesday = tuesday;
        return this;
    }

    /**
     *
     * @return
     * The wednesday
     */
    public DayModel getWednesday() {
        return wednesday;
    }

    /**
     *
     * @param wednesday
     * The wednesday
     */
    public void setWednesday(DayModel wednesday) {
        this.wednesday = wednesday;
    }

    public WorkHoursModel withWednesday(DayModel wednesday) {
        this.wednesday = wednesday;
        return this;
    }

    /**
     *
     * @return
     * The thursday
     */
    public DayModel getThursday() {
        return thursday;
    }

    /**
     *
     * @param thursday
     * The thursday
     */
    public void setThursday(DayModel thursday) {
        this.thursday = thursday;
    }

    public WorkHoursModel withThursday(DayModel thursday) {
        this.thursday = thursday;
        return this;
    }

    /**
     *
     * @return
     * The friday
     */
    public DayModel getFriday() {
        return friday;
    }

    /**
     *
     * @param friday
     * The friday
     */
    public void setFriday(DayModel friday) {
        this.friday = friday;
    }

    public WorkHoursModel withFriday(DayModel friday) {
        this.friday = friday;
        return this;
    }

    /**
     *
     * @return
     * The saturday
     */
    public DayModel getSaturday() {
        return saturday;
    }

    /**
     *
     * @param saturday
     * The saturday
     */
    public void setSaturday(DayModel saturday) {
        this.saturday = saturday;
    }

    public WorkHoursModel withSaturday(DayModel saturday) {
        this.saturday = saturday;
        return this;
    }

    /**
     *
     * @return
     * The sunday
     */
    public DayModel getSunday() {
        return sunday;
    }

    /**
     *
     * @param sunday
     * The sunday
     */
    public void setSunday(DayModel sunday) {
        this.sunday = sunday;
    }

    public WorkHoursModel withSunday(DayModel sunday) {
        this.sunday = sunday;
        return this;
    }

    /**
     *
     * @return
     * The timezone
     */
    public String getTimezone() {
        return timezone;
    }

    /**
     *
     * @param timezone
     * The timezone
     */
    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public WorkHoursModel withTimezone(String timezone) {
        this.timezone = timezone;
        return this;
    }

    @Override
    public String toString() {
        // hashCode hashes this exact text, so changing its wording changes every hash value,
        // though not which objects are equal. A missing day prints as "null".
        return "monday: " + monday + ", tuesday :" + tuesday + ", wednesday: " + wednesday + ", thursday: " + thursday + ", friday: " + friday + ", saturday: " + saturday + ", sunday: " + sunday + ", timezone: " + timezone;
    }

    /**
     * This stays consistent with equals, because equal fields give identical text: DayModel and
     * EnterHoursModel text depends only on their own fields. With every field null, the hashed
     * string begins "monday: null, tuesday :null".
     */
    public int hashCode() {
        return toString().hashCode();
    }


    /**
     * Checks the same eight fields as toString, in a different order that does not affect the
     * result. A missing day or timezone equals only a missing one.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj == this)
            return true;
        if (!(obj instanceof WorkHoursModel))
            return false;
        WorkHoursModel other = (WorkHoursModel) obj;
        // Two null days match; otherwise the check falls to DayModel.equals, which compares status
        // and the four slots.
        if (!Objects.equals(sunday, other.sunday))
            return false;
        if (!Objects.equals(saturday, other.saturday))
            return false;
        if (!Objects.equals(tuesday, other.tuesday))
            return false;
        if (!Objects.equals(friday, other.friday))
            return false;
        if (!Objects.equals(timezone, other.timezone))
            return false;
        if (!Objects.equals(wednesday, other.wednesday))
            return false;
        if (!Objects.equals(thursday, other.thursday))
            return false;
        if (!Objects.equals(monday, other.monday))
            return false;
        return true;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Adding a field means writing it here and reading it at the same position in the Parcel
        // constructor; otherwise every later value is read into the wrong field.
        dest.writeValue(monday);
        dest.writeValue(tuesday);
        dest.writeValue(wednesday);
        dest.writeValue(thursday);
        dest.writeValue(friday);
        dest.writeValue(saturday);
        dest.writeValue(sunday);
        dest.writeValue(timezone);
    }

    @Override
    public int describeContents() {
        // Zero tells Android that no file descriptors are written into the Parcel.
        return 0;
    }

}
