/*
 * A Parcelable region that adds a count to the common model fields, which Gson fills from the
 * "count" key. The parent fields are written first and then the count, and the Parcel constructor
 * reads them back in that same order. The no-argument constructor leaves count at 0.
 */
package com.cynorel.rmp.models.map;

import android.os.Parcel;
import android.os.Parcelable;

import com.cynorel.rmp.models.RmpModel;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class RegionModel extends RmpModel implements Parcelable {

    @Expose
    @SerializedName("count")
    private int count;

    public RegionModel(Parcel parcel) {
        super(parcel);
        // Must read in the order writeToParcel writes, after the parent's fields, or every later
        // field shifts.
        this.count = parcel.readInt();
    }

    public RegionModel(
            String id,
            String name,
            String pictureUrl,
            String slug,
            String status,
            int count
    ) {
        super(id, name, pictureUrl, slug, status);
        this.count = count;
    }

    public RegionModel() {

    }

    public static final Parcelable.Creator<RegionModel> CREATOR = new Parcelable.Creator<RegionModel>() {

        @Override
        public RegionModel createFromParcel(Parcel parcel) {
            return new RegionModel(parcel);
        }

        @Override
        public RegionModel[] newArray(int size) {
            return new RegionModel[size];
        }
    };

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        super.writeToParcel(parcel, flags);
        // Written last so that it lines up with the read in the Parcel constructor.
        parcel.writeInt(count);
    }

}
