/*
 * Holds one date range with optional repeat settings. Gson fills and writes its fields by the JSON
 * names in the annotations. Android moves it between components through the Parcel constructor and
 * writeToParcel. toMap flattens it into a key-value map, and the setters return the same object so
 * calls can be chained.
 */
package com.cynorel.rmp.models.fields.date;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;

public class RecurringDate implements Parcelable, Serializable
{

  @Expose
  @SerializedName("start")
  private String start;

  @Expose
  @SerializedName("end")
  private String end;

  @Expose
  @SerializedName("repeat")
  private Boolean repeat;

  @Expose
  @SerializedName("frequency")
  private Integer frequency;

  @Expose
  @SerializedName("until")
  private String until;

  @Expose
  @SerializedName("unit")
  private String unit;

  public RecurringDate()
  {

  }

  /**
   * Reads fields in exactly the order writeToParcel writes them; reordering either side corrupts
   * every field after the change. repeat and frequency travel as values, so unset ones read back
   * as null.
   */
  protected RecurringDate(Parcel in)
  {
    start = in.readString();
    end = in.readString();
    repeat = (Boolean) in.readValue(Boolean.class.getClassLoader());
    frequency = (Integer) in.readValue(Integer.class.getClassLoader());
    until = in.readString();
    unit = in.readString();
  }

  /**
   * Android calls this to rebuild instances from a Parcel; each one goes through the protected
   * constructor, so it follows the same field order.
   */
  public static final Creator<RecurringDate> CREATOR = new Creator<RecurringDate>()
  {
    @Override
    public RecurringDate createFromParcel(Parcel in)
    {
      return new RecurringDate(in);
    }

    @Override
    public RecurringDate[] newArray(int size)
    {
      return new RecurringDate[size];
    }
  };

  @Override
  public int describeContents()
  {
    return 0;
  }

  @Override
  public void writeToParcel(Parcel dest, int flags)
  {
    dest.writeString(start);
    dest.writeString(end);
    dest.writeValue(repeat);
    dest.writeValue(frequency);
    dest.writeString(until);
    dest.writeString(unit);
  }

  /**
   * Always puts start and end, even when they are null, so both keys are always present; repeat,
   * unit, until and frequency appear only when set.
   */
  public HashMap<String, Object> toMap()
  {
    HashMap<String, Object> map = new HashMap<>();
    map.put("start", start);
    map.put("end", end);
    if(repeat != null) map.put("repeat", repeat);
    if(unit != null) map.put("unit", unit);
    if(until != null) map.put("until", until);
    // Frequency goes in as decimal text, so 3 becomes "3", while repeat stays a Boolean.
    if(frequency != null) map.put("frequency", String.valueOf(frequency));
    return map;
  }

  ///////Getters-setters////////////

  public String getStart()
  {
    return start;
  }

  public RecurringDate setStart(String start)
  {
    this.start = start;
    return this;
  }

  public String getEnd()
  {
    return end;
  }

  public RecurringDate setEnd(String end)
  {
    this.end = end;
    return this;
  }

  /**
   * Returns the boxed value, which may be null; unboxing it straight into a boolean then throws
   * NullPointerException.
   */
  public Boolean isRepeat()
  {
    return repeat;
  }

  public RecurringDate setRepeat(Boolean repeat)
  {
    this.repeat = repeat;
    return this;
  }

  public Integer getFrequency()
  {
    return frequency;
  }

  public RecurringDate setFrequency(Integer frequency)
  {
    this.frequency = frequency;
    return this;
  }

  public String getUntil()
  {
    return until;
  }

  public RecurringDate setUntil(String until)
  {
    this.until = until;
    return this;
  }

  public String getUnit()
  {
    return unit;
  }

  public RecurringDate setUnit(String unit)
  {
    this.unit = unit;
    return this;
  }

}
