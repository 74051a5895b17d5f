/*
 * Holds a rider's profile and moves it three ways. Gson fills the fields by their SerializedName
 * keys, Parcel carries the profile through CREATOR, writeToParcel and the Parcel constructor, and
 * Firestore reads the getters, where @Exclude leaves out derived values and the auth token.
 * Getters replace null fields with "", empty lists, 0 or GENDER_UNKNOWN, so callers need no null
 * checks. set extends RmpModel's key-based update with the picture keys that users/update returns.
 */
package com.cynorel.rmp.models.user;

import android.content.Context;
import android.os.Parcel;
import android.text.TextUtils;

import com.cynorel.rmp.models.RmpModel;
import com.google.firebase.firestore.Exclude;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * A rider's profile, read by Gson from the API (keys as users/update takes them) and mapped by
 * Firestore through its getters and same-named fields. id, name and the profile picture come from
 * RmpModel.
 */
public class UserModel extends RmpModel {

    private static final long serialVersionUID = 3208816543261953427L;

    /**
     * Rebuilds a user through the protected Parcel constructor; newArray serves Parcel's
     * typed-array reads.
     */
    public static final Creator<UserModel> CREATOR = new Creator<UserModel>() {
        @Override
        public UserModel createFromParcel(Parcel in) {
            return new UserModel(in);
        }

        @Override
        public UserModel[] newArray(int size) {
            return new UserModel[size];
        }
    };

    @SerializedName("email")
    @Expose
    private String email;
    @SerializedName("rmp_auth_token")
    @Expose
    private String rmpAuthToken;
    @SerializedName("mobileToken")
    @Expose
    private String mobileToken;
    /**
     * The string fields start as "" so that a new instance gives empty text before Gson or set
     * fills it; a JSON null can still replace them, and the getters cover that case.
     */
    @SerializedName("first_name")
    @Expose
    private String first_name = "";
    @SerializedName("last_name")
    @Expose
    private String last_name = "";
    @SerializedName("rmp_catchphrase")
    @Expose
    private String description = "";
    /**
     * One of the Gender codes.
     */
    @SerializedName("gender")
    @Expose
    private Integer gender;
    @SerializedName("private_account")
    @Expose
    private boolean private_account;
    /**
     * skateboard, roller, bmx or scooter.
     */
    @SerializedName("sports_practiced")
    @Expose
    private List<String> sportsPraticed = new ArrayList<>();
    @SerializedName("rmp_equipment_pictures")
    @Expose
    private List<String> equipmentPictures = new ArrayList<>();
    @SerializedName("banner_picture_url")
    @Expose
    private String bannerPictureUrl = "";
    /**
     * In milliseconds; none when 0.
     */
    @SerializedName("date_of_birth")
    @Expose
    private Long dateOfBirth;
    @SerializedName("wax_points")
    @Expose
    private Long waxPoints;
    @SerializedName("rmp_country_code")
    @Expose
    private String rmp_country_code = "";
    @SerializedName("social_links")
    @Expose
    private List<NetworkUrl> social_links = new ArrayList<>();
    @SerializedName("facebook_link")
    @Expose
    private String facebook_link = "";
    @SerializedName("instagram_link")
    @Expose
    private String instagram_link = "";
    @SerializedName("twitter_link")
    @Expose
    private String twitter_link = "";
    @SerializedName("youtube_link")
    @Expose
    private String youtube_link = "";
    @SerializedName("admin")
    @Expose
    private boolean admin;

    /**
     * Gson and Firestore both build a user through this no-argument constructor.
     */
    public UserModel() {
    }

    /**
     * Reads the RmpModel fields, then these in the order writeToParcel writes them.
     */
    protected UserModel(Parcel in) {
        // Reads must keep exactly the order of writeToParcel: a Parcel holds no field names, so
        // moving one line on either side shifts every later value.
        super(in);
        email = in.readString();
        rmpAuthToken = in.readString();
        mobileToken = in.readString();
        first_name = in.readString();
        last_name = in.readString();
        description = in.readString();
        // readValue, not readInt, because writeValue also records null; gender, dateOfBirth and
        // waxPoints can be absent.
        gender = (Integer) in.readValue(Integer.class.getClassLoader());
        // Each boolean travels as one byte, 1 for true and 0 for false.
        private_account = in.readByte() != 0;
        sportsPraticed = in.createStringArrayList();
        equipmentPictures = in.createStringArrayList();
        bannerPictureUrl = in.readString();
        dateOfBirth = (Long) in.readValue(Long.class.getClassLoader());
        waxPoints = (Long) in.readValue(Long.class.getClassLoader());
        rmp_country_code = in.readString();
        // NetworkUrl.CREATOR rebuilds each link that writeTypedList wrote.
        social_links = in.createTypedArrayList(NetworkUrl.CREATOR);
        facebook_link = in.readString();
        instagram_link = in.readString();
        twitter_link = in.readString();
        youtube_link = in.readString();
        admin = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The RmpModel fields go first, because the Parcel constructor reads them first.
        super.writeToParcel(dest, flags);
        dest.writeString(email);
        dest.writeString(rmpAuthToken);
        dest.writeString(mobileToken);
        dest.writeString(first_name);
        dest.writeString(last_name);
        dest.writeString(description);
        dest.writeValue(gender);
        dest.writeByte((byte) (private_account ? 1 : 0));
        dest.writeStringList(sportsPraticed);
        dest.writeStringList(equipmentPictures);
        dest.writeString(bannerPictureUrl);
        dest.writeValue(dateOfBirth);
        dest.writeValue(waxPoints);
        dest.writeString(rmp_country_code);
        dest.writeTypedList(social_links);
        dest.writeString(facebook_link);
        dest.writeString(instagram_link);
        dest.writeString(twitter_link);
        dest.writeString(youtube_link);
        dest.writeByte((byte) (admin ? 1 : 0));
    }

    /**
     * 0: a user holds no file descriptor, so it can travel in an Intent.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Like RmpModel.getExempleInstance, it fills and returns this instance.
     */
    @Exclude
    public UserModel getExampleInstance() {
        setId("1");
        setName("Example rider");
        return this;
    }

    /**
     * Also takes the picture fields that users/update returns: banner_picture_url (a url) and
     * rmp_equipment_pictures (the whole list, whatever slot was sent).
     */
    @Override
    public boolean set(String key, Object value) {
        // banner_picture_url is matched exactly, and its value is cast to a String url.
        if (key.equals("banner_picture_url")) {
            bannerPictureUrl = (String) value;
            return true;
        }
        // Any key that begins with rmp_equipment_pictures replaces the whole list; a value that is
        // not a List falls through to RmpModel.set.
        if (key.startsWith("rmp_equipment_pictures") && value instanceof List) {
            equipmentPictures = (List<String>) value;
            return true;
        }
        // Other keys go to RmpModel.set, and its boolean result is returned unchanged.
        return super.set(key, value);
    }

    public String getEmail() {
        return email;
    }

    // The REST login token stays out of Firestore's users/{id}, which other riders read.
    @Exclude
    public String getRmpAuthToken() {
        return rmpAuthToken;
    }

    public void setRmpAuthToken(String rmpAuthToken) {
        this.rmpAuthToken = rmpAuthToken;
    }

    public String getMobileToken() {
        return mobileToken;
    }

    public void setMobileToken(String mobileToken) {
        this.mobileToken = mobileToken;
    }

    public String getFirst_name() {
        return first_name != null ? first_name : "";
    }

    public String getLast_name() {
        return last_name != null ? last_name : "";
    }

    public String getDescription() {
        return description != null ? description : "";
    }

    public int getGender() {
        // A null gender reads as Gender.GENDER_UNKNOWN.
        return gender != null ? gender : Gender.GENDER_UNKNOWN;
    }

    public boolean isPrivate_account() {
        return private_account;
    }

    public List<String> getSportsPraticed() {
        // A null list, from a JSON null or a parcel that held none, gives a new empty list on each
        // call, so adding to that list does not change the user.
        return sportsPraticed != null ? sportsPraticed : new ArrayList<>();
    }

    /**
     * The sports, translated where the app has a string named after them, comma-separated; empty
     * when none.
     */
    public String getSportsString(Context context) {
        List<String> sports = new ArrayList<>();
        for (String sport : getSportsPraticed()) {
            // Looks up a string resource named after the lowercased sport, so "Roller" looks for
            // one named roller; id 0 means there is none, and the raw sport text is kept instead.
            int id = context.getResources().getIdentifier(sport.toLowerCase(), "string", context.getPackageName());
            sports.add(id != 0 ? context.getString(id) : sport);
        }
        // Gives "" for no sports; for example [skateboard, bmx] with no matching resources gives
        // "skateboard, bmx".
        return TextUtils.join(", ", sports);
    }

    public List<String> getEquipmentPictures() {
        return equipmentPictures != null ? equipmentPictures : new ArrayList<>();
    }

    public String getBannerPictureUrl() {
        return bannerPictureUrl;
    }

    public long getDateOfBirth() {
        return dateOfBirth != null ? dateOfBirth : 0;
    }

    /**
     * Full years since the date of birth; 0 without one.
     */
    @Exclude
    public int getAge() {
        // 0 stands for no date of birth, so no age is computed.
        if (getDateOfBirth() == 0) {
            return 0;
        }
        Calendar birth = Calendar.getInstance();
        birth.setTimeInMillis(getDateOfBirth());
        Calendar now = Calendar.getInstance();
        // Starts from the difference in years, then takes one off when this year's birthday has
        // not come yet (an earlier month, or the same month and an earlier day); a year difference
        // of 30 with the birthday still ahead this month gives 29.
        int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        if (now.get(Calendar.MONTH) < birth.get(Calendar.MONTH) || (now.get(Calendar.MONTH) == birth.get(Calendar.MONTH)
                && now.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }

    public long getWaxPoints() {
        return waxPoints != null ? waxPoints : 0;
    }

    public String getRmp_country_code() {
        return rmp_country_code != null ? rmp_country_code : "";
    }

    public List<NetworkUrl> getSocial_links() {
        return social_links != null ? social_links : new ArrayList<>();
    }

    /**
     * The user's link for this network in social_links, names compared ignoring case; an empty
     * url when there is none.
     */
    private NetworkUrl getSocialLink(String network) {
        // The first link whose network matches and whose url is non-null wins, and any later
        // duplicate is ignored.
        for (NetworkUrl link : getSocial_links()) {
            if (network.equalsIgnoreCase(link.getNetwork()) && link.getUrl() != null) {
                return link;
            }
        }
        // Never null: callers get a fresh NetworkUrl with an empty url that they can read
        // directly.
        return new NetworkUrl(network, "");
    }

    @Exclude
    public NetworkUrl getFacebook() {
        return getSocialLink("facebook");
    }

    @Exclude
    public NetworkUrl getInstagram() {
        return getSocialLink("instagram");
    }

    @Exclude
    public NetworkUrl getTwitter() {
        return getSocialLink("twitter");
    }

    @Exclude
    public NetworkUrl getYoutube() {
        return getSocialLink("youtube");
    }

    /**
     * These per-network fields are separate from social_links: getFacebook and its siblings read
     * social_links only, never these.
     */
    public String getFacebook_link() {
        return facebook_link != null ? facebook_link : "";
    }

    public String getInstagram_link() {
        return instagram_link != null ? instagram_link : "";
    }

    public String getTwitter_link() {
        return twitter_link != null ? twitter_link : "";
    }

    public String getYoutube_link() {
        return youtube_link != null ? youtube_link : "";
    }

    public boolean isAdmin() {
        return admin;
    }
}
