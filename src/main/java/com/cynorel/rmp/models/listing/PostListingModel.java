/*
 * Holds one map listing (a spot, an event or a shop) and moves it between Gson JSON, Firestore
 * maps, Android Parcels and Java serialization, with each form covering the same set of fields.
 * The key-based get and set accept the same alias names that the Gson annotations accept, while
 * toMap writes one main name per field plus a derived location. Several helpers turn the raw
 * string lists into translated, comma-joined text by looking up string resources named after the
 * lowercased values, and they log failed lookups to Crashlytics instead of throwing. Two view
 * builders fill a detail screen: one adds action buttons and the other adds info rows and an event
 * countdown. Marker icons are chosen from listing type, type and leading category, then cached in
 * static maps shared by every instance.
 */
package com.cynorel.rmp.models.listing;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import cn.iwgang.countdownview.CountdownView;
import cn.iwgang.countdownview.DynamicConfig;

import com.cynorel.rmp.R;
import com.cynorel.rmp.base.LoggedUser;
import com.cynorel.rmp.base.RmpActivity;
import com.cynorel.rmp.constant.RmpConstant;
import com.cynorel.rmp.models.RmpModel;
import com.cynorel.rmp.models.map.LatLng;
import com.cynorel.rmp.models.user.NetworkUrl;
import com.cynorel.rmp.repositories.PostDataRepository;
import com.cynorel.rmp.ui.add.pictures.AddPicturesActivity;
import com.cynorel.rmp.ui.mypark.bookmarks.BookmarkParkDialog;
import com.cynorel.rmp.ui.session.CreateSessionActivity;
import com.cynorel.rmp.utils.AppUtils;
import com.cynorel.rmp.utils.GlideApp;
import com.cynorel.rmp.utils.Log;
import com.google.android.flexbox.FlexboxLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.firestore.Exclude;
import com.google.firebase.firestore.GeoPoint;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.tomandrieu.utilities.SeeykoUtils;
import com.tomandrieu.utilities.SeeykoViewUtils;
import com.tomandrieu.utilities.StringUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Random;

/**
 * Covers the casts of List values to ArrayList in set(), which the compiler cannot check against
 * the element type.
 */
@SuppressWarnings("unchecked")
public class PostListingModel extends RmpModel implements Serializable, Parcelable {

    /**
     * A fixed serialization id keeps Java-serialized listings readable for as long as this value
     * stays the same; changing it makes earlier serialized forms fail to load.
     */
    private static final long serialVersionUID = -6149428121452128768L;
    private static final String TAG = "PostListingModel";

    /**
     * Static cache of built marker drawables, keyed by listing type + type + leading category
     * joined into one string. It is shared by all instances and filled lazily by
     * getListingDrawable; static fields are never part of an object's serialized state.
     */
    private static transient HashMap<String, VectorDrawableCompat> drawables = new HashMap<>();
    /**
     * Companion cache of resolved drawable resource ids under the same key as drawables.
     * getListingDrawableRessourceId fills it so the nested switch runs only once per key.
     */
    private static transient HashMap<String, Integer> drawablesRessourcesId = new HashMap<>();

    @SuppressWarnings({"FieldCanBeLocal", "unused"})
    public static final Creator<PostListingModel> CREATOR = new Creator<PostListingModel>() {
        @Override
        public PostListingModel createFromParcel(Parcel in) {
            return new PostListingModel(in);
        }

        @Override
        public PostListingModel[] newArray(int size) {
            return new PostListingModel[size];
        }
    };

    /**
     * Coordinates are kept as strings. getGpsPoint parses them with Double.parseDouble, while
     * getLatLng and the navigation button pass them on unparsed.
     */
    @Expose
    @SerializedName("latitude")
    private String latitude = "";

    @Expose
    @SerializedName("longitude")
    private String longitude = "";

    /**
     * Compared with "spot", "events" and "shops" to choose buttons, the placeholder image and the
     * marker family. The button and icon code lowercases it first, but getGalleryNotEmpty compares
     * it in its stored case.
     */
    @Expose
    @SerializedName(value = "listing_type")
    private String listingType = "";

    /**
     * Written to a Parcel as 0 when null; set() accepts it only as a Long.
     */
    @Expose
    @SerializedName(value = "lastUpdate")
    private Long lastUpdate = 0L;

    /**
     * Gson reads either author_id or authorId and writes author_id; get and set accept the same
     * two keys. The info screen shows this value as the author row.
     */
    @Expose
    @SerializedName(value = "author_id", alternate = {"authorId"})
    private String authorId = "";

    /**
     * Read from categories, category or job_category. getImportantCategory ranks its entries to
     * choose one marker variant, and the info screen joins them untranslated.
     */
    @Expose
    @SerializedName(value = "categories", alternate = {"category", "job_category"})
    private ArrayList<String> categories = new ArrayList<String>();

    /**
     * Matched case-sensitively against Street, Pumptrack and Skatepark when choosing the spot
     * marker; any other value falls to the skatepark markers.
     */
    @Expose
    @SerializedName(value = "type")
    private String type = "";

    /**
     * Read from spot_type or spot-type. getImportantSpotType and getSpotTypeAsString work from it,
     * while the marker choice uses type instead.
     */
    @Expose
    @SerializedName(value = "spot_type", alternate = {"spot-type"})
    private ArrayList<String> spot_type = new ArrayList<String>();

    @Expose
    @SerializedName(value = "made_of", alternate = {"made-of"})
    private ArrayList<String> madeOf = new ArrayList<String>();

    @Expose
    @SerializedName("elements")
    private ArrayList<String> elements = new ArrayList<String>();

    /**
     * An ordered list: getCountry returns its first entry and getLastRegion its last, and the last
     * one also stands in for an empty city.
     */
    @Expose
    @SerializedName(value = "regions")
    private ArrayList<String> regions = new ArrayList<String>();

    /**
     * May be empty; getGalleryNotEmpty substitutes a placeholder image in that case.
     */
    @Expose
    @SerializedName(value = "gallery", alternate = {"job_gallery"})
    private ArrayList<String> gallery = new ArrayList<String>();

    /**
     * Written to a Parcel as -1 when null, so a null rating comes back as -1 rather than null
     * after parceling.
     */
    @Expose
    @SerializedName(value = "average_rating")
    private Integer averageRating = 0;

    @Expose
    @SerializedName(value = "rating_count")
    private Integer ratingCount = 0;

    @Expose
    @SerializedName(value = "website")
    private String website = "";

    @Expose
    @SerializedName(value = "formattedAddress")
    private String formattedAddress = "";

    /**
     * Accepts four alternate JSON names. Each entry's network name picks an icon and its URL opens
     * on tap in createDataInfoScrollView.
     */
    @Expose
    @SerializedName(value = "social_networks", alternate = {"social-networks-of-the-spot", "link", "links"})
    private ArrayList<NetworkUrl> socialNetworks = new ArrayList<>();

    /**
     * Five JSON names map onto this one field, and get and set accept the same five keys.
     */
    @Expose
    @SerializedName(value = "description", alternate = {"job_description", "content", "other-informations", "other_informations"})
    private String description = "";

    @Expose
    @SerializedName(value = "city", alternate = {"job_city"})
    private String city = "";

    /**
     * Unix time in seconds: getDateAsString and the countdown multiply it by 1000, and the
     * countdown compares it with currentTimeMillis / 1000. A value of 1 or less means no date row
     * is shown.
     */
    @Expose
    @SerializedName(value = "date", alternate = {"job_date"})
    private Long date = 0L;

    /**
     * Accepted under sports or sport; getSportsAsString translates it for the info row.
     */
    @Expose
    @SerializedName(value = "sports", alternate = {"sport"})
    private ArrayList<String> sports = new ArrayList<>();

    @Expose
    @SerializedName(value = "jackspots_article", alternate = {"jackspotsArticle"})
    private String jackspotsArticle = "";

    /**
     * Written to a Parcel as int 1 or 0; null is written as 0 and so reads back as false.
     */
    @Expose
    @SerializedName(value = "claimable")
    private Boolean claimable = false;

    /**
     * Only the first entry is read, by getLogoUrl.
     */
    @Expose
    @SerializedName(value = "logo", alternate = {"job_logo"})
    private ArrayList<String> logo = new ArrayList<>();

    /**
     * Only the first entry is read, by getCoverUrl.
     */
    @Expose
    @SerializedName(value = "cover", alternate = {"job_cover"})
    private ArrayList<String> cover = new ArrayList<>();

    /**
     * Leaves every field at its initializer default (empty strings, empty lists, zeros, false), so
     * a mapper such as Gson or Firestore can build the object first and fill its fields
     * afterwards.
     */
    public PostListingModel() {

    }

    /**
     * Reads fields in exactly the order writeToParcel writes them, after super(in) has consumed
     * the base class's part. A change to either order must be mirrored in the other, or every
     * later field is misread. The list fields are already empty lists here, because field
     * initializers run right after super(in).
     */
    public PostListingModel(Parcel in) {
        super(in);
        this.lastUpdate = in.readLong();
        this.averageRating = in.readInt();
        this.ratingCount = in.readInt();
        this.authorId = in.readString();
        this.formattedAddress = in.readString();
        this.latitude = in.readString();
        this.longitude = in.readString();
        this.description = in.readString();
        this.listingType = in.readString();
        this.type = in.readString();
        this.city = in.readString();
        this.website = in.readString();
        this.date = in.readLong();
        this.jackspotsArticle = in.readString();
        this.claimable = in.readInt() == 1;

        // readStringList appends to the list it is given, so these reads depend on the lists still
        // being empty from their initializers.
        in.readStringList(this.categories);
        in.readStringList(this.elements);
        in.readStringList(this.regions);
        in.readStringList(this.madeOf);
        in.readStringList(this.gallery);
        // Social networks are objects, not strings, so readList needs NetworkUrl's class loader to
        // rebuild them; it pairs with the writeList call in writeToParcel.
        in.readList(this.socialNetworks, NetworkUrl.class.getClassLoader());
        in.readStringList(this.sports);
        in.readStringList(this.spot_type);
        in.readStringList(this.logo);
        in.readStringList(this.cover);

    }

    /**
     * Stores each argument as given. Lists are kept by reference, so later changes to a passed
     * list show up in this listing; date and claimable arrive as primitives and are boxed.
     */
    public PostListingModel(String id, String name, String latitude, String longitude, String listingType, Long lastUpdate, String authorId, ArrayList<String> categories, String type, ArrayList<String> spot_type, ArrayList<String> madeOf, ArrayList<String> elements, ArrayList<String> regions, ArrayList<String> gallery, Integer averageRating, Integer ratingCount, String website, String formattedAddress, String description, ArrayList<NetworkUrl> socialNetworks, String city, long date, ArrayList<String> sports, String jackspotsArticle, boolean claimable, ArrayList<String> logo, ArrayList<String> cover) {
        super(id, name);
        this.latitude = latitude;
        this.longitude = longitude;
        this.listingType = listingType;
        this.lastUpdate = lastUpdate;
        this.authorId = authorId;
        this.categories = categories;
        this.type = type;
        this.spot_type = spot_type;
        this.madeOf = madeOf;
        this.elements = elements;
        this.regions = regions;
        this.gallery = gallery;
        this.averageRating = averageRating;
        this.ratingCount = ratingCount;
        this.website = website;
        this.socialNetworks = socialNetworks;
        this.description = description;
        this.formattedAddress = formattedAddress;
        this.city = city;
        this.date = date;
        this.sports = sports;
        this.jackspotsArticle = jackspotsArticle;
        this.claimable = claimable;
        this.logo = logo;
        this.cover = cover;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        super.writeToParcel(out, flags);
        if (getLastUpdate() != null) {
            out.writeLong(getLastUpdate());
        } else {
            out.writeLong(0);
        }
        if (getAverageRating() != null) {
            out.writeInt(getAverageRating());
        } else {
            out.writeInt(-1);
        }
        if (getRatingCount() != null) {
            out.writeInt(getRatingCount());
        } else {
            out.writeInt(0);
        }
        out.writeString(this.authorId);
        out.writeString(this.formattedAddress);
        out.writeString(this.latitude);
        out.writeString(this.longitude);
        out.writeString(this.description);
        out.writeString(this.listingType);
        out.writeString(this.type);
        out.writeString(this.city);
        out.writeString(this.website);
        // date is a boxed Long here even though getDate returns long; checking the field directly
        // avoids unboxing a null.
        if (this.date != null) {
            out.writeLong(this.date);
        }
        else{
            out.writeLong(0L);
        }
        out.writeString(this.jackspotsArticle);
        if (this.claimable != null && claimable) {
            out.writeInt(1);
        }
        else{
            out.writeInt(0);
        }

        if (categories != null) {
            out.writeStringList(this.categories);
        } else {
            out.writeStringList(new ArrayList<String>());
        }
        if (elements != null) {
            out.writeStringList(this.elements);
        } else {
            out.writeStringList(new ArrayList<String>());
        }
        if (regions != null) {
            out.writeStringList(this.regions);
        } else {
            out.writeStringList(new ArrayList<String>());
        }
        if (madeOf != null) {
            out.writeStringList(this.madeOf);
        } else {
            out.writeStringList(new ArrayList<String>());
        }

        if (this.gallery != null) {
            out.writeStringList(this.gallery);
        } else {
            out.writeStringList(new ArrayList<String>());
        }
        // writeList is used because socialNetworks holds objects rather than strings; the reader
        // pairs it with readList.
        if (this.socialNetworks != null) {
            out.writeList(this.socialNetworks);
        } else {
            out.writeList(new ArrayList<NetworkUrl>());
        }
        if (this.sports != null) {
            out.writeStringList(this.sports);
        } else {
            out.writeStringList(new ArrayList<String>());
        }
        if (this.spot_type != null) {
            out.writeStringList(this.spot_type);
        } else {
            out.writeStringList(new ArrayList<String>());
        }
        if (this.logo != null) {
            out.writeStringList(this.logo);
        } else {
            out.writeStringList(new ArrayList<String>());
        }
        if (this.cover != null) {
            out.writeStringList(this.cover);
        } else {
            out.writeStringList(new ArrayList<String>());
        }
    }

    @Exclude
    @Override
    public PostListingModel getExempleInstance() {
        ArrayList<String> spotType = new ArrayList<>();
        spotType.add("Skatepark");
        spotType.add("Pumptrack");

        ArrayList<String> elements = new ArrayList<>();
        elements.add("Banks");
        elements.add("Ledges");
        elements.add("Quarters");
        elements.add("Funbox");

        ArrayList<String> materials = new ArrayList<>();
        materials.add("Concrete");
        materials.add("Wood");

        return ((PostListingModel) super.getExempleInstance()).withType("spot").withListingType("spot").withSpot_Type(spotType).withLatitude("43.2519219").withLongitude("5.3744444").withElements(elements).withMadeOf(materials).withAuthorId("1");
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    /**
     * Fluent setter: it assigns the value and returns this, so calls can be chained as in
     * getExempleInstance; the other with-methods follow the same pattern.
     */
    public PostListingModel withLatitude(String latitude) {
        this.latitude = latitude;
        return this;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public PostListingModel withLongitude(String longitude) {
        this.longitude = longitude;
        return this;
    }

    /**
     * Falls back to the last region when city is null or empty. For example, city "" with regions
     * [A, B] returns "B", and with no regions the result is "". toMap uses this getter, so the
     * fallback value is what gets written under city.
     */
    public String getCity() {
        if (city == null || city.isEmpty()) {
            return this.getLastRegion();
        }
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public PostListingModel withCity(String city) {
        setCity(city);
        return this;
    }

    @Exclude
    public GeoPoint getGpsPoint() {
        if(this.getLatitude() != null && this.getLongitude() != null){
            return new GeoPoint(Double.parseDouble(getLatitude()), Double.parseDouble(getLongitude()));
        }
        else{
            return RmpConstant.DEFAULT_GPS_POINT;
        }
    }

    @Exclude
    public LatLng getLatLng() {
        return new LatLng(getLatitude(), getLongitude());
    }

    public String getListingType() {
        return listingType;
    }

    public void setListingType(String listingType) {
        this.listingType = listingType;
    }

    public PostListingModel withListingType(String listingType) {
        this.listingType = listingType;
        return this;
    }

    @Exclude
    public String getListingTypeTranslated(Context context) {
        int id = SeeykoUtils.getIdentifier(getListingType().toLowerCase(), "string", context);
        String text = "";
        try {
            text = context.getString(id);
        }
        catch (Exception e){
            FirebaseCrashlytics.getInstance().log("string res id: " + getListingType());
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        return text;
    }

    public Long getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(Long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public PostListingModel withLastUpdate(Long lastUpdate) {
        this.lastUpdate = lastUpdate;
        return this;
    }

    public String getAuthorId() {
        return authorId;
    }

    public void setAuthorId(String authorId) {
        this.authorId = authorId;
    }

    public PostListingModel withAuthorId(String authorId) {
        this.authorId = authorId;
        return this;
    }

    public List<String> getCategories() {
        return categories;
    }

    @Exclude
    public String getImportantCategory() {
        if (getCategories() == null || getCategories().isEmpty()) {
            return "Indoor";
        }

        if (getCategories().contains("Closed")) {
            return "Closed";
        } else if (getCategories().contains("DIY")) {
            return "DIY";
        } else if (getCategories().contains("Indoor")) {
            return "Indoor";
        } else {
            return "Outdoor";
        }
    }

    @Exclude
    public String getImportantSpotType() {
        Log.e("TEST", getType());
        if (getSpot_type() == null || getSpot_type().isEmpty()) {
            return "Skatepark";
        }

        if (getSpot_type().contains("Pumptrack")) {
            return "Pumptrack";
        } else if (getSpot_type().contains("Street")) {
            return "Street";
        } else {
            return "Skatepark";
        }
    }

    public void setCategories(ArrayList<String> categories) {
        this.categories = categories;
    }

    public PostListingModel withCategories(ArrayList<String> categories) {
        this.categories = categories;
        return this;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public PostListingModel withType(String type) {
        this.type = type;
        return this;
    }

    /**
     * Every call logs the list, including the calls made by toMap, get and the string helpers.
     */
    public ArrayList<String> getSpot_type() {
        Log.e("PostListingModel", "get spot type: " + spot_type);
        return spot_type;
    }

    public void setSpot_type(ArrayList<String> spot_type) {
        this.spot_type = spot_type;
    }

    public PostListingModel withSpot_Type(ArrayList<String> spot_type) {
        this.setSpot_type(spot_type);
        return this;
    }

    /**
     * Translates each spot type through the string resource for its lowercased value and joins the
     * results. Each success appends the name plus ", ", so the last two characters are cut off:
     * [Skatepark, Pumptrack] builds "X, Y, " and returns "X, Y". Failed lookups are sent to
     * Crashlytics and skipped.
     */
    public String getSpotTypeAsString(Context context) {
        StringBuilder spotTypeString = new StringBuilder();
        for (int i = 0; i < this.getSpot_type().size(); i++) {
            String string = this.getSpot_type().get(i).toLowerCase();
            int id = SeeykoUtils.getIdentifier(string, "string", context);
            try {
                spotTypeString.append(context.getString(id));
            spotTypeString.append(", ");
            }
            catch (Exception e){
                FirebaseCrashlytics.getInstance().log("string res id: " + this.getSpot_type().get(i).toLowerCase());
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        String text = spotTypeString.toString();

        // Any non-empty text here ends with ", ", so this branch trims that trailing separator.
        // Text of two characters or fewer, or with no comma, becomes "".
        if (!text.isEmpty()) {
            if (text.length() > 2 && text.contains(",")) {
                text = text.substring(0, text.length() - 2);
            } else {
                text = "";
            }
        }
        return text;
    }

    public ArrayList<String> getMadeOf() {
        return madeOf;
    }

    @Exclude
    private String getMadeOfString(Context context) {
        StringBuilder madeOfString = new StringBuilder();
        for (int i = 0; i < this.getMadeOf().size(); i++) {
            String string = this.getMadeOf().get(i).toLowerCase();
            int id = SeeykoUtils.getIdentifier(string, "string", context);
            try {
                madeOfString.append(context.getString(id));
                madeOfString.append(", ");
            }
            catch (Exception e){
                Log.e("MadeOf", "error getString(" + string + ")");
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        String text = madeOfString.toString();

        if (!text.isEmpty()) {
            if (text.length() > 2 && text.contains(",")) {
                text = text.substring(0, text.length() - 2);
            } else {
                text = "";
            }
        }
        return text;
    }

    public void setMadeOf(ArrayList<String> madeOf) {
        this.madeOf = madeOf;
    }

    public PostListingModel withMadeOf(ArrayList<String> madeOf) {
        this.madeOf = madeOf;
        return this;
    }

    public ArrayList<String> getElements() {
        return elements;
    }

    @Exclude
    public String getElementsString(Context context) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < this.getElements().size(); i++) {
            String string = this.getElements().get(i).toLowerCase();

            // Only one kind of separator is replaced, so "half-pipe big" becomes "half-pipe_big".
            if (string.contains(" ")) {
                String[] split = string.split(" ");
                string = TextUtils.join("_", split);
            } else if (string.contains("-")) {
                String[] split = string.split("-");
                string = TextUtils.join("_", split);
            }
            try {

                int id = SeeykoUtils.getIdentifier(string, "string", context);
                if (i < this.getElements().size() - 1) {
                    s.append(context.getString(id));
                    s.append(", ");
                } else {
                    s.append(context.getString(id));
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().log("string_res_id: " + string);
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        return s.toString();
    }

    public void setElements(ArrayList<String> elements) {
        this.elements = elements;
    }

    public PostListingModel withElements(ArrayList<String> elements) {
        this.elements = elements;
        return this;
    }

    /**
     * Returns a fresh empty list instead of null, so getCountry and toMap always receive a list;
     * adding to that fresh list does not change this listing.
     */
    public ArrayList<String> getRegions() {
        if (regions == null) {
            return new ArrayList<>();
        }
        return regions;
    }

    public void setRegions(ArrayList<String> regions) {
        this.regions = regions;
    }

    @Exclude
    public String getLastRegion() {
        if (this.regions.isEmpty()) {
            return "";
        } else {
            return this.regions.get(this.regions.size() - 1);
        }
    }

    public PostListingModel withRegions(ArrayList<String> regions) {
        this.regions = regions;
        return this;
    }

    /**
     * Returns the first region, or null when there are none; getLastRegion reads the other end of
     * the same list.
     */
    public String getCountry() {
        if (this.getRegions() == null || this.getRegions().isEmpty()) {
            return null;
        }
        return this.getRegions().get(0);
    }

    public ArrayList<String> getGallery() {
        return gallery;
    }

    public void setGallery(ArrayList<String> gallery) {
        this.gallery = gallery;
    }

    public PostListingModel withGallery(ArrayList<String> gallery) {
        this.gallery = gallery;
        return this;
    }

    @Exclude
    public ArrayList<String> getGalleryNotEmpty() {
        if (getGallery() != null && !getGallery().isEmpty()) {
            return getGallery();
        }

        ArrayList<String> list = new ArrayList<>();

        if (getListingType().equals("spot")) {
            list.add("https://www.park-listings.example/wp-content/uploads/2020/08/no_photo_spot.png");
        } else if (getListingType().equals("events")) {
            list.add("https://www.park-listings.example/wp-content/uploads/2020/08/no_photo_spot.png");
        } else if (getListingType().equals("shops")) {
            list.add("https://www.park-listings.example/wp-content/uploads/2020/08/no_photo_shops.jpg");
        } else {
            list.add("https://www.park-listings.example/wp-content/uploads/2020/08/no_photo_spot.png");
        }

        return list;
    }

    public ArrayList<String> getLogo() {
        return logo;
    }

    public void setLogo(ArrayList<String> logo) {
        this.logo = logo;
    }

    @Exclude
    public String getLogoUrl() {
        if (!getLogo().isEmpty()) {
            return getLogo().get(0);
        }
        return null;
    }

    public PostListingModel withLogo(ArrayList<String> logo) {
        this.setLogo(logo);
        return this;
    }

    public ArrayList<String> getCover() {
        return cover;
    }

    public void setCover(ArrayList<String> cover) {
        this.cover = cover;
    }

    @Exclude
    public String getCoverUrl() {
        if (!getCover().isEmpty()) {
            return getCover().get(0);
        }
        return null;
    }

    public PostListingModel withCover(ArrayList<String> cover) {
        this.setCover(cover);
        return this;
    }

    public Integer getAverageRating() {
        return averageRating;
    }

    public void setAverageRating(Integer averageRating) {
        this.averageRating = averageRating;
    }

    public PostListingModel withAverageRating(Integer averageRating) {
        this.averageRating = averageRating;
        return this;
    }

    public Integer getRatingCount() {
        return ratingCount;
    }

    public void setRatingCount(Integer ratingCount) {
        this.ratingCount = ratingCount;
    }

    public PostListingModel withRatingCount(Integer count) {
        this.setRatingCount(count);
        return this;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getDescription() {
        return description;
    }

    public PostListingModel withDescription(String description) {
        this.setDescription(description);
        return this;
    }

    public ArrayList<NetworkUrl> getSocialNetworks() {
        return socialNetworks;
    }

    public void setSocialNetworks(ArrayList<NetworkUrl> socialNetworks) {
        this.socialNetworks = socialNetworks;
    }

    public PostListingModel withSocialNetworks(ArrayList<NetworkUrl> socialNetworks) {
        this.setSocialNetworks(socialNetworks);
        return this;
    }

    public String getFormattedAddress() {
        return formattedAddress;
    }

    public void setFormattedAddress(String formattedAddress) {
        this.formattedAddress = formattedAddress;
    }

    public PostListingModel withFormattedAddress(String address) {
        this.setFormattedAddress(address);
        return this;
    }

    public String getWebsite() {
        return website;
    }

    public void setWebsite(String website) {
        this.website = website;
    }

    public PostListingModel withWebsite(String website) {
        this.setWebsite(website);
        return this;
    }

    /**
     * Unboxes the stored Long; date starts at 0, so callers see 0 when no date was set.
     */
    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    @Exclude
    public String getDateAsString(Context context) {
        // The output reads "dd/MM/yyyy <at> HH:mm", with the spaces in the two patterns framing
        // the translated word. Both formats use the default locale and time zone. date is in
        // seconds, the formatters take milliseconds.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy ");
        SimpleDateFormat simpleTimeFormat = new SimpleDateFormat(" HH:mm");
        return simpleDateFormat.format(this.date * 1000) + context.getString(R.string.at) + simpleTimeFormat.format(this.date * 1000);
    }

    public ArrayList<String> getSports() {
        return sports;
    }

    public void setSports(ArrayList<String> sports) {
        this.sports = sports;
    }

    @Exclude
    public String getSportsAsString(Context context) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < this.getSports().size(); i++) {
            String string = this.getSports().get(i).toLowerCase();
            try {
                int id = SeeykoUtils.getIdentifier(string, "string", context);
                if (i < this.getSports().size() - 1) {
                    s.append(context.getString(id));
                    s.append(", ");
                } else {
                    s.append(context.getString(id));
                }
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().log("string_res_id: " + string);
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        }

        return s.toString();
    }

    public String getJackspotsArticle() {
        return jackspotsArticle;
    }

    public void setJackspotsArticle(String jackspotsArticle) {
        this.jackspotsArticle = jackspotsArticle;
    }

    public PostListingModel withJackspotsArticle(String jackspotsArticle) {
        this.setJackspotsArticle(jackspotsArticle);
        return this;
    }

    public void setClaimable(boolean claimable) {
        this.claimable = claimable;
    }

    public boolean isClaimable() {
        return this.claimable;
    }

    public PostListingModel withClaimable(boolean claimable) {
        this.setClaimable(claimable);
        return this;
    }

    @Override
    public String toString() {
        return super.toString();
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        } else if (!(obj instanceof PostListingModel)) {
            return false;
        }

        return ((PostListingModel) obj).getId().equals(this.getId());
    }

    /**
     * 0: a listing holds no file descriptor, so it can travel in an Intent.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @SuppressWarnings("unchecked")
    @Override
    public Object get(String key) {
        switch (key) {
            case "authorId":
            case "author_id":
                return this.getAuthorId();
            case "lastUpdate":
                return this.getLastUpdate();
            case "website":
                return this.getWebsite();
            case "formattedAddress":
                return this.getFormattedAddress();
            case "latitude":
                return this.getLatitude();
            case "longitude":
                return this.getLongitude();
            case "description":
            case "job_description":
            case "content":
            case "other_informations":
            case "other-informations":
                return this.getDescription();
            case "type":
                return this.getType();
            case "listing_type":
                return this.getListingType();
            case "average_rating":
            case "averageRating":
                return this.getAverageRating();
            case "rating_count":
            case "ratingCount":
                return this.getRatingCount();
            case "category":
            case "categories":
            case "job_category":
                return this.getCategories();
            case "links":
            case "link":
            case "social_networks":
            case "social-networks-of-the-spot":
                return this.getSocialNetworks();
            case "spot-type":
            case "spot_type":
                return this.getSpot_type();
            case "made-of":
            case "made_of":
                return this.getMadeOf();
            case "elements":
                return this.getElements();
            case "regions":
            case "region":
                return this.getRegions();
            case "gallery":
            case "job_gallery":
                return this.getGallery();
            case "city":
            case "job_city":
                return this.getCity();
            case "job_location":
                return this.getLatLng();
            case "date":
            case "job-date":
            case "job_date":
                return this.getDate();
            case "sport":
            case "sports":
                return this.getSports();
            case "jackspots_article":
            case "jackspotsArticle":
                return this.getJackspotsArticle();
            case "claimable":
                return this.isClaimable();
            case "logo":
            case "job_logo":
                return this.getLogo();
            case "cover":
            case "job_cover":
                return this.getCover();
            default:
                return super.get(key);
        }
    }

    @Override
    public boolean set(String key, Object value) {
        switch (key) {
            case "authorId":
            case "author_id":
                if (value instanceof String) {
                    this.setAuthorId((String) value);
                    return true;
                }
                return false;
            case "lastUpdate":
                if (value instanceof Long) {
                    this.setLastUpdate((Long) value);
                    return true;
                }
                return false;
            case "website":
                if (value instanceof String) {
                    this.setWebsite((String) value);
                    return true;
                }
                return false;
            case "formattedAddress":
                if (value instanceof String) {
                    this.setFormattedAddress((String) value);
                    return true;
                }
                return false;
            case "latitude":
                if (value instanceof String) {
                    this.setLatitude((String) value);
                    return true;
                }
                return false;
            case "longitude":
                if (value instanceof String) {
                    this.setLongitude((String) value);
                    return true;
                }
                return false;
            case "description":
            case "job_description":
            case "content":
            case "other_informations":
            case "other-informations":
                if (value instanceof String) {
                    this.setDescription((String) value);
                    return true;
                }
                return false;
            case "type":
                if (value instanceof String) {
                    this.setType((String) value);
                    return true;
                }
                return false;
            case "listing_type":
                if (value instanceof String) {
                    this.setListingType((String) value);
                    return true;
                }
                return false;
            case "averageRating":
            case "average_rating":
                if (value instanceof Integer) {
                    this.setAverageRating((Integer) value);
                    return true;
                }
                return false;
            case "ratingCount":
            case "rating_count":
                if (value instanceof Integer) {
                    this.setRatingCount((Integer) value);
                    return true;
                }
                return false;
            case "category":
            case "categories":
            case "job_category":
                if (value instanceof List) {
                    this.setCategories((ArrayList<String>) value);
                    return true;
                }
                return false;
            case "links":
            case "link":
            case "social_networks":
            case "social-networks-of-the-spot":
                if (value instanceof List) {
                    this.setSocialNetworks((ArrayList<NetworkUrl>) value);
                    return true;
                }
                return false;
            case "spot-type":
            case "spot_type":
                // spot_type, sports, logo and cover accept only an ArrayList instance, while the
                // other list fields accept any List.
                if (value instanceof ArrayList) {
                    this.setSpot_type((ArrayList<String>) value);
                    return true;
                }
                return false;
            case "made-of":
            case "made_of":
                if (value instanceof List) {
                    this.setMadeOf((ArrayList<String>) value);
                    return true;
                }
                return false;
            case "elements":
                if (value instanceof List) {
                    this.setElements((ArrayList<String>) value);
                    return true;
                }
                return false;
            case "regions":
            case "region":
                if (value instanceof List) {
                    this.setRegions((ArrayList<String>) value);
                    return true;
                }
                return false;
            case "gallery":
            case "job_gallery":
                if (value instanceof List) {
                    this.setGallery((ArrayList<String>) value);
                    return true;
                }
                return false;
            case "city":
            case "job_city":
                if (value instanceof String) {
                    this.setCity((String) value);
                    return true;
                }
                return false;
            case "date":
            case "job_date":
            case "job-date":
                if (value instanceof Long) {
                    this.setDate((Long) value);
                    return true;
                }
                return false;
            case "sport":
            case "sports":
                if (value instanceof ArrayList) {
                    this.setSports((ArrayList<String>) value);
                    return true;
                }
                return false;
            case "jackspots_article":
            case "jackspotsArticle":
                if (value instanceof String) {
                    this.setJackspotsArticle((String) value);
                    return true;
                }
                return false;
            case "claimable":
                if (value instanceof Boolean) {
                    this.setClaimable((Boolean) value);
                    return true;
                }
                return false;
            case "logo":
            case "job_logo":
                if (value instanceof ArrayList) {
                    this.setLogo((ArrayList<String>) value);
                    return true;
                }
                return false;
            case "cover":
            case "job_cover":
                if (value instanceof ArrayList) {
                    this.setCover((ArrayList<String>) value);
                    return true;
                }
                return false;
        }
        return super.set(key, value);
    }

    @Override
    public LinkedHashMap<String, Object> toMap() {
        LinkedHashMap<String, Object> map = super.toMap();
        map.put("latitude", this.getLatitude());
        map.put("longitude", this.getLongitude());
        map.put("listing_type", this.getListingType());
        map.put("lastUpdate", this.getLastUpdate());
        map.put("author_id", this.getAuthorId());
        map.put("categories", this.getCategories());
        map.put("type", this.getType());
        map.put("spot_type", this.getSpot_type());
        map.put("made_of", this.getMadeOf());
        map.put("elements", this.getElements());
        map.put("regions", this.getRegions());
        map.put("gallery", this.getGallery());
        map.put("average_rating", this.getAverageRating());
        map.put("rating_count", this.getRatingCount());
        map.put("website", this.getWebsite());
        map.put("formattedAddress", this.getFormattedAddress());
        map.put("social_networks", this.getSocialNetworks());
        map.put("description", this.getDescription());
        map.put("city", this.getCity());
        map.put("date", this.getDate());
        map.put("sports", this.getSports());
        map.put("jackspots_article", this.getJackspotsArticle());
        map.put("claimable", this.isClaimable());
        map.put("job_location", this.getLatLng());
        map.put("logo", this.getLogo());
        map.put("cover", this.getCover());
        return map;
    }

    /**
     * Adds a row of icon buttons for a created listing, in this order: favorite; add photos (spot
     * or events); edit (spot or events); create session (spot only); share; navigation. Favorite,
     * photos, edit and session require a logged-in user, while share and navigation do not.
     */
    public void createButtonViewFromObject(LinearLayout detailsButtonsContainer, RmpActivity activity) {
        // This single LayoutParams object, sized to icon_size_big with the same margin on every
        // side, is shared by every button except the favorite one.
        TableLayout.LayoutParams imageLayout = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
        int dps = SeeykoUtils.pixelsInDp(10, activity);
        imageLayout.setMargins(dps, dps, dps, dps);
        imageLayout.height = (int) activity.getResources().getDimension(R.dimen.icon_size_big);
        imageLayout.width = (int) activity.getResources().getDimension(R.dimen.icon_size_big);

        // Resolves the theme's selectableItemBackground for touch feedback and colorOnBackground
        // for icon tint; both resource ids are reused for every button.
        TypedValue typedValue = new TypedValue();
        activity.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);

        TypedValue typedIconValue = new TypedValue();
        activity.getTheme().resolveAttribute(R.attr.colorOnBackground, typedIconValue, true);

        // Nothing is added for a listing whose id is "-404" (see isCreated).
        if (this.isCreated()) {

            Log.e(TAG, "add fav button");

            ImageButton addFavoriteButton = new ImageButton(activity);
            addFavoriteButton.setId(R.id.detailsAddFavoriteButton);
            addFavoriteButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_add_favorite));
            addFavoriteButton.setBackgroundResource(typedValue.resourceId);
            addFavoriteButton.setScaleType(ImageView.ScaleType.CENTER);
            addFavoriteButton.setColorFilter(ContextCompat.getColor(activity, typedIconValue.resourceId));

            // The favorite button gets its own params, with half the usual margin on the right, so
            // it sits closer to the next button.
            TableLayout.LayoutParams layout_add_fav = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
            int margin_add_fav = SeeykoUtils.pixelsInDp(10, activity);
            layout_add_fav.setMargins(margin_add_fav, margin_add_fav, margin_add_fav / 2, margin_add_fav);
            layout_add_fav.height = (int) activity.getResources().getDimension(R.dimen.icon_size_big);
            layout_add_fav.width = (int) activity.getResources().getDimension(R.dimen.icon_size_big);
            addFavoriteButton.setLayoutParams(layout_add_fav);

            // The bookmark dialog is built and bound to this listing once, before any tap. Calling
            // show and then hide runs the dialog's first-show creation now, so a tap only needs
            // show().
            BookmarkParkDialog bookmarkParkDialog = new BookmarkParkDialog(activity);
            bookmarkParkDialog.setUpView(this);
            bookmarkParkDialog.show();
            bookmarkParkDialog.hide();

            // Users who are not logged in get the sign-in snackbar, anchored on
            // detail_buttons_list, instead of the dialog; the other login-gated buttons follow the
            // same rule.
            addFavoriteButton.setOnClickListener((View v) -> {
                if (!LoggedUser.getInstance(activity).userIsLoggedIn()) {
                    AppUtils.showAuthSnackbar(activity.findViewById(R.id.detail_buttons_list));
                } else {
                    bookmarkParkDialog.show();
                }
            });

            // Occasionally asks for a rating once the bookmark dialog is closed
            bookmarkParkDialog.setOnDismissListener((DialogInterface dialogInterface) -> {
                Log.e("dialog", "dismiss");
                // nextInt(49) + 1 ranges from 1 to 49 and only 1 to 6 pass, so about 6 in 49
                // dismissals (roughly 12%) open the rating dialog.
                if (new Random().nextInt(49) + 1 < 7) {
                    AppUtils.showRatingDialog(1, activity);
                }
            });
            detailsButtonsContainer.addView(addFavoriteButton);

            // Photo upload is offered only for spot and events listing types, compared in
            // lowercase.
            if (this.getListingType().toLowerCase().equals("spot") || this.getListingType().toLowerCase().equals("events")) {
                ImageButton addPhotosButton = new ImageButton(activity);
                addPhotosButton.setId(R.id.detailsAddPhotoButton);
                addPhotosButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_add_photo_round));
                addPhotosButton.setBackgroundResource(typedValue.resourceId);
                addPhotosButton.setScaleType(ImageView.ScaleType.CENTER);
                addPhotosButton.setColorFilter(ContextCompat.getColor(activity, typedIconValue.resourceId));
                addPhotosButton.setLayoutParams(imageLayout);
                addPhotosButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        if (!LoggedUser.getInstance(activity).userIsLoggedIn()) {
                            AppUtils.showAuthSnackbar(activity.findViewById(R.id.detail_buttons_list));
                        } else {
                            Intent intentTop = new Intent(activity, AddPicturesActivity.class);
                            // The cast chooses the Parcelable overload of putExtra, because this
                            // class is also Serializable and the call would otherwise be
                            // ambiguous. The result comes back to the activity with request code
                            // 80.
                            intentTop.putExtra("extra_object", (Parcelable) PostListingModel.this);
                            activity.startActivityForResult(intentTop, 80);
                        }

                    }
                });
                detailsButtonsContainer.addView(addPhotosButton);
            }

            // Editing is offered for the same two listing types and hands this listing to
            // AppUtils.addOrEditListing.
            if (this.getListingType().toLowerCase().equals("spot") || this.getListingType().toLowerCase().equals("events")) {
                ImageButton editDetails = new ImageButton(activity);
                editDetails.setId(R.id.detailsEditButton);
                editDetails.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_crayon_round_black));
                editDetails.setBackgroundResource(typedValue.resourceId);
                editDetails.setScaleType(ImageView.ScaleType.CENTER);
                editDetails.setColorFilter(ContextCompat.getColor(activity, typedIconValue.resourceId));
                editDetails.setLayoutParams(imageLayout);
                editDetails.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (LoggedUser.getInstance(activity).userIsLoggedIn()) {
                            AppUtils.addOrEditListing(activity, PostListingModel.this);
                        } else {
                            AppUtils.showAuthSnackbar(activity.findViewById(R.id.detail_buttons_list));
                        }

                    }
                });
                detailsButtonsContainer.addView(editDetails);
            }

            // Session creation is offered only for spots; the listing is passed under
            // extra_session_marker.
            if (this.getListingType().toLowerCase().equals("spot")) {
                ImageButton createSessionDetails = new ImageButton(activity);
                createSessionDetails.setId(R.id.detailsCreateSessionButton);
                createSessionDetails.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_wheel_black));
                createSessionDetails.setBackgroundResource(typedValue.resourceId);
                createSessionDetails.setScaleType(ImageView.ScaleType.CENTER);
                createSessionDetails.setColorFilter(ContextCompat.getColor(activity, typedIconValue.resourceId));
                createSessionDetails.setLayoutParams(imageLayout);
                createSessionDetails.setOnClickListener((View v) -> {
                    if (LoggedUser.getInstance(activity).userIsLoggedIn()) {
                        Intent createSession = new Intent(activity, CreateSessionActivity.class);
                        createSession.putExtra("extra_session_marker", (Parcelable) this);
                        activity.startActivity(createSession);
                    } else {
                        AppUtils.showAuthSnackbar(activity.findViewById(R.id.detail_buttons_list));
                    }

                });
                detailsButtonsContainer.addView(createSessionDetails);
            }

            ImageButton shareButton = new ImageButton(activity);
            shareButton.setId(R.id.detailsShareButton);
            shareButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_share_black_round));
            shareButton.setBackgroundResource(typedValue.resourceId);
            shareButton.setScaleType(ImageView.ScaleType.CENTER);
            shareButton.setColorFilter(ContextCompat.getColor(activity, typedIconValue.resourceId));
            shareButton.setLayoutParams(imageLayout);
            // Captured because inside the anonymous listener below, this would refer to the
            // listener rather than the listing.
            PostListingModel object = this;
            shareButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // A progress dialog covers the wait for the shareable link and is dismissed in
                    // the completion callback before the share intent starts.
                    ProgressDialog progress = new ProgressDialog(activity);
                    progress.setMessage(activity.getString(R.string.generating_link));
                    progress.show();
                    PostDataRepository.getShareableIntent(activity, object, LoggedUser.getInstance(activity).getUser()).whenComplete((shareIntent, error) -> {
                        progress.dismiss();
                        activity.startActivity(shareIntent);
                        Bundle params = new Bundle();
                        // The analytics source is the categories list's text, a slash, and the id;
                        // for example, [Outdoor] and id abc give "[Outdoor]/abc".
                        params.putString("source", object.getCategories() + "/" + object.getId());
                        FirebaseAnalytics.getInstance(v.getContext()).logEvent("share", params);
                    });
                }
            });
            detailsButtonsContainer.addView(shareButton);

            // The navigation button has no view id and is added last; it passes the raw coordinate
            // strings to AppUtils.getNavigationIntent.
            ImageButton navigationButton = new ImageButton(activity);
            navigationButton.setImageDrawable(activity.getResources().getDrawable(R.drawable.ic_gps_maps_round_black));
            navigationButton.setBackgroundResource(typedValue.resourceId);
            navigationButton.setScaleType(ImageView.ScaleType.CENTER);
            navigationButton.setColorFilter(ContextCompat.getColor(activity, typedIconValue.resourceId));
            navigationButton.setLayoutParams(imageLayout);
            navigationButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    Intent intent = AppUtils.getNavigationIntent(getLatitude(), getLongitude());
                    activity.startActivity(intent);
                }
            });
            detailsButtonsContainer.addView(navigationButton);
        }
    }

    /**
     * A listing counts as created unless its id is exactly "-404"; the button row is built only
     * for created listings. getId() must not return null here.
     */
    public boolean isCreated() {
        return !this.getId().equals("-404");
    }

    /**
     * Appends information rows to the layout in a fixed order: the date row (a countdown or a
     * past-event notice), address, description, categories, website, materials, elements, sports,
     * social networks and author. The address row is always added; each other row appears only
     * when its data is present. The context must be an Activity, and an AppCompatActivity for rows
     * that open bottom sheets, because it is cast to those types.
     */
    public void createDataInfoScrollView(LinearLayout dataInfosScrollLayout, Context context) {
        TypedValue outValue = new TypedValue();
        context.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, outValue, true);

        // Row params: full width, with margin m above and below and 2m on the right, where m comes
        // from pixelsInDp(3). The rows created below all use these params.
        TableLayout.LayoutParams dataLinearLayout = new TableLayout.LayoutParams(TableLayout.LayoutParams.MATCH_PARENT, TableLayout.LayoutParams.WRAP_CONTENT);

        int dataLinearLayoutMargin = SeeykoUtils.pixelsInDp(3, context);
        dataLinearLayout.setMargins(0, dataLinearLayoutMargin, dataLinearLayoutMargin * 2, dataLinearLayoutMargin);

        // Icon params sized to icon_size_very_big, with margin m above and below, passed to every
        // row icon.
        TableLayout.LayoutParams rasterButtonsImageViews = new TableLayout.LayoutParams(TableLayout.LayoutParams.WRAP_CONTENT, TableLayout.LayoutParams.WRAP_CONTENT);
        rasterButtonsImageViews.height = (int) context.getResources().getDimension(R.dimen.icon_size_very_big);
        rasterButtonsImageViews.width = (int) context.getResources().getDimension(R.dimen.icon_size_very_big);
        rasterButtonsImageViews.setMargins(0, dataLinearLayoutMargin, 0, dataLinearLayoutMargin);
        ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER_INSIDE;

        // A date of 1 or less means there is no event date, so no date row is added.
        if (this.getDate() > 1) {

            Log.e(TAG, "date : " + this.getDate());
            Log.e(TAG, "today : " + System.currentTimeMillis() / 1000);

            CountdownView countdown = (CountdownView) LayoutInflater.from(context).inflate(R.layout.basic_countdown, null, false);
            // Remaining time is the number of seconds until the event, times 1000 to get the
            // milliseconds the countdown takes; an event two hours away gives 7,200 s, or
            // 7,200,000 ms.
            long startTime = this.getDate() - (System.currentTimeMillis() / 1000);
            startTime = 1000 * startTime;

            countdown.start(startTime);
            Log.e("dateDiff", String.valueOf(startTime));

            // More than one second left shows the countdown; otherwise the event is treated as
            // past. The units shown depend on the time left: over a day shows days to seconds,
            // over an hour shows hours to seconds, over a minute shows minutes and seconds, and
            // anything less shows seconds only. The 7,200,000 ms example shows hours, minutes and
            // seconds.
            if (startTime > 1000) {
                if (startTime > DateUtils.DAY_IN_MILLIS) {
                    countdown.dynamicShow(new DynamicConfig.Builder()
                            .setShowDay(true)
                            .setShowHour(true)
                            .setShowMinute(true)
                            .setShowSecond(true)
                            .setShowMillisecond(false)
                            .build());
                } else if (startTime > DateUtils.HOUR_IN_MILLIS) {
                    countdown.dynamicShow(new DynamicConfig.Builder()
                            .setShowDay(false)
                            .setShowHour(true)
                            .setShowMinute(true)
                            .setShowSecond(true)
                            .setShowMillisecond(false)
                            .build());
                } else if (startTime > DateUtils.MINUTE_IN_MILLIS) {
                    countdown.dynamicShow(new DynamicConfig.Builder()
                            .setShowDay(false)
                            .setShowHour(false)
                            .setShowMinute(true)
                            .setShowSecond(true)
                            .setShowMillisecond(false)
                            .build());
                } else {
                    countdown.dynamicShow(new DynamicConfig.Builder()
                            .setShowDay(false)
                            .setShowHour(false)
                            .setShowMinute(false)
                            .setShowSecond(true)
                            .setShowMillisecond(false)
                            .build());
                }

                TypedValue typedValue = new TypedValue();
                context.getTheme().resolveAttribute(R.attr.colorSecondary, typedValue, true);
                // Tints the countdown's background with the theme's colorSecondary.
                ViewCompat.setBackgroundTintList(countdown, ColorStateList.valueOf(context.getResources().getColor(typedValue.resourceId)));

                dataInfosScrollLayout.addView(countdown);
            } else {

                // Past or imminent events get a calendar row with the event_is_past text instead
                // of a countdown.
                String string = context.getString(R.string.event_is_past);

                LinearLayout linearLayout = SeeykoViewUtils.createLinearLayout(context, outValue.resourceId, null, dataLinearLayout, null);
                linearLayout.addView(SeeykoViewUtils.createIcon(context, R.drawable.ic_calendar_black, scaleType, rasterButtonsImageViews));
                linearLayout.addView(SeeykoViewUtils.createAutoResizeTextView(context, string, true, R.string.hint_provide_material, false));
                dataInfosScrollLayout.addView(linearLayout);
            }

        }

        // The address row is added even when the address is empty, and its text may wrap to two
        // lines.
        String address = this.getFormattedAddress();
        LinearLayout linearLayout1 = SeeykoViewUtils.createLinearLayout(context, outValue.resourceId, address, dataLinearLayout, context.getResources().getString(R.string.copy_text_adress));
        linearLayout1.addView(SeeykoViewUtils.createIcon((Activity) context, R.drawable.ic_location_big_hole_black, scaleType, rasterButtonsImageViews));
        TextView textView1 = SeeykoViewUtils.createAutoResizeTextView(context, address, false, R.string.hint_provide_address, false);
        textView1.setSingleLine(false);
        textView1.setMaxLines(2);
        linearLayout1.addView(textView1);
        dataInfosScrollLayout.addView(linearLayout1);

        String description = this.getDescription();
        // The row caps the description at four lines; a tap opens a bottom sheet with the full
        // text.
        if (description != null && !description.isEmpty()) {
            LinearLayout linearLayout2 = SeeykoViewUtils.createLinearLayout(context, outValue.resourceId, description, dataLinearLayout, null);
            linearLayout2.addView(SeeykoViewUtils.createIcon((Activity) context, R.drawable.ic_information_round, scaleType, rasterButtonsImageViews));
            TextView textView2 = SeeykoViewUtils.createAutoResizeTextView(context, description, false, R.string.hint_provide_description, false);
            textView2.setMaxLines(4);
            textView2.setSingleLine(false);
            linearLayout2.addView(textView2);
            linearLayout2.setOnClickListener((View view) -> {
                SeeykoViewUtils.showBottomSheetWithText((AppCompatActivity) context, textView2.getText().toString());
            });
            dataInfosScrollLayout.addView(linearLayout2);
        }

        // Categories are joined with ", " untranslated, so [Outdoor, DIY] shows "Outdoor, DIY". A
        // tap shows the general category hint rather than the list.
        String type = null;
        if (getCategories() != null) {
            type = TextUtils.join(", ", this.getCategories());
        }

        if (type != null && !type.isEmpty()) {
            LinearLayout linearLayout3 = SeeykoViewUtils.createLinearLayout(context, outValue.resourceId, type, dataLinearLayout, null);
            linearLayout3.addView(SeeykoViewUtils.createIcon((Activity) context, R.drawable.ic_information, scaleType, rasterButtonsImageViews));
            TextView textView3 = SeeykoViewUtils.createAutoResizeTextView(context, type, false, R.string.hint_provide_type, false);
            textView3.setMaxLines(2);
            linearLayout3.addView(textView3);
            linearLayout3.setOnClickListener((View view) -> {
                SeeykoViewUtils.showBottomSheetWithText((AppCompatActivity) context, context.getString(R.string.hint_spot_category));
            });
            dataInfosScrollLayout.addView(linearLayout3);
        }

        String website = this.getWebsite();
        // Checks the field directly, then shows the value that getWebsite returned; a tap shows
        // the internet-link hint.
        if (this.website != null && !this.website.isEmpty()) {

            LinearLayout linearLayout4 = SeeykoViewUtils.createLinearLayout(context, outValue.resourceId, website, dataLinearLayout, context.getResources().getString(R.string.copy_text_internet_link));
            linearLayout4.addView(SeeykoViewUtils.createIcon((Activity) context, R.drawable.ic_website, scaleType, rasterButtonsImageViews));
            TextView textView4 = SeeykoViewUtils.createAutoResizeTextView(context, website, true, R.string.hint_provide_internet_link, false);
            textView4.setSingleLine(false);
            textView4.setMaxLines(3);
            linearLayout4.addView(textView4);
            linearLayout4.setOnClickListener((View view) -> {
                SeeykoViewUtils.showBottomSheetWithText((AppCompatActivity) context, context.getString(R.string.fst_internetLink));
            });
            dataInfosScrollLayout.addView(linearLayout4);
        }

        // The materials text comes from getMadeOfString and is passed to the row container with
        // its first character uppercased.
        String materialType = this.getMadeOfString(context);
        if (materialType != null && !materialType.isEmpty()) {
            LinearLayout linearLayout5 = SeeykoViewUtils.createLinearLayout(context, outValue.resourceId, StringUtils.firstCharUppercase(materialType), dataLinearLayout, null);
            linearLayout5.addView(SeeykoViewUtils.createIcon(context, R.drawable.ic_marker_black, scaleType, rasterButtonsImageViews));
            linearLayout5.addView(SeeykoViewUtils.createAutoResizeTextView(context, materialType, true, R.string.hint_provide_material, false));
            dataInfosScrollLayout.addView(linearLayout5);
            linearLayout5.setOnClickListener((View view) -> {
                SeeykoViewUtils.showBottomSheetWithText((AppCompatActivity) context, context.getString(R.string.hint_material));
            });
        }

        // The elements text comes from getElementsString; an empty result, such as when every
        // lookup fails, skips the row.
        String elements = this.getElementsString(context);
        if (elements != null && !elements.isEmpty()) {
            LinearLayout linearLayout6 = SeeykoViewUtils.createLinearLayout(context, outValue.resourceId, StringUtils.firstCharUppercase(elements), dataLinearLayout, null);
            linearLayout6.addView(SeeykoViewUtils.createIcon(context, R.drawable.ic_ramp, scaleType, rasterButtonsImageViews));
            linearLayout6.addView(SeeykoViewUtils.createAutoResizeTextView(context, elements, true, R.string.hint_provide_material, false));
            linearLayout6.setOnClickListener((View view) -> {
                SeeykoViewUtils.showBottomSheetWithText((AppCompatActivity) context, context.getString(R.string.hint_elements));
            });
            dataInfosScrollLayout.addView(linearLayout6);
        }

        // Holds the translated sports list from getSportsAsString; a tap shows the shop sports
        // hint.
        String spotType = this.getSportsAsString(context);
        if (spotType != null && !spotType.isEmpty()) {
            LinearLayout linearLayout7 = SeeykoViewUtils.createLinearLayout(context, outValue.resourceId, spotType, dataLinearLayout, null);
            linearLayout7.addView(SeeykoViewUtils.createIcon(context, R.drawable.ic_helmet_black, scaleType, rasterButtonsImageViews));
            linearLayout7.addView(SeeykoViewUtils.createAutoResizeTextView(context, spotType, true, R.string.hint_provide_material, false));
            linearLayout7.setOnClickListener((View view) -> {
                SeeykoViewUtils.showBottomSheetWithText((AppCompatActivity) context, context.getString(R.string.hint_shop_sports));
            });
            dataInfosScrollLayout.addView(linearLayout7);
        }

        // toString is called on the list here before the null check below, so this line requires
        // socialNetworks to be non-null.
        Log.e(TAG, "socials networks : " + this.getSocialNetworks().toString());
        // The social networks block is a vertical container: a header row with an icon and a
        // title, followed by a flexbox holding one tappable item per network. The container's own
        // margins are cleared to zero.
        if (this.getSocialNetworks() != null && !this.getSocialNetworks().isEmpty()) {
            LinearLayout linearLayout7 = SeeykoViewUtils.createLinearLayout(context, outValue.resourceId, spotType, dataLinearLayout, null);
            linearLayout7.setOrientation(LinearLayout.VERTICAL);
            LinearLayout headerLinearLayout = SeeykoViewUtils.createLinearLayout(context, outValue.resourceId, spotType, dataLinearLayout, null);
            // The cast requires createLinearLayout to have given the row TableLayout.LayoutParams.
            TableLayout.LayoutParams layoutParams = (TableLayout.LayoutParams) linearLayout7.getLayoutParams();
            layoutParams.setMargins(0, 0, 0, 0);
            linearLayout7.setLayoutParams(layoutParams);
            headerLinearLayout.addView(SeeykoViewUtils.createIcon(context, R.drawable.ic_dot_list, scaleType, rasterButtonsImageViews));
            headerLinearLayout.addView(SeeykoViewUtils.createAutoResizeTextView(context, context.getString(R.string.social_networks), true, 0, false));
            linearLayout7.addView(headerLinearLayout);
            View socialNetworksFlexBox = LayoutInflater.from(context).inflate(R.layout.social_networks_layout, null, false);
            FlexboxLayout flexboxLayout = socialNetworksFlexBox.findViewById(R.id.social_networks_flexboxlayout);
            for (int i = 0; i < this.getSocialNetworks().size(); i++) {
                NetworkUrl networkUrl = this.getSocialNetworks().get(i);
                View item = LayoutInflater.from(context).inflate(R.layout.social_networks_item, null, false);
                // The icon is found by a name built from the network, so network "Example" maps to
                // the drawable ic_example_simple; Glide then loads that drawable without
                // animation.
                int icId = SeeykoUtils.getIdentifier("ic_" + networkUrl.getNetwork().toLowerCase() + "_simple", "drawable", context);
                Drawable drawable = context.getResources().getDrawable(icId);
                GlideApp
                        .with(context)
                        .load(drawable)
                        .dontAnimate()
                        .into((AppCompatImageView) item.findViewById(R.id.item_picture));
                ((AppCompatTextView) item.findViewById(R.id.item_text)).setText(networkUrl.getNetwork());
                // A tap parses the entry's URL and opens it with ACTION_VIEW, leaving the choice
                // of app to the system.
                item.setOnClickListener((View view) -> {
                    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(networkUrl.getUrl()));
                    context.startActivity(browserIntent);
                });
                flexboxLayout.addView(item);
            }
            linearLayout7.addView(socialNetworksFlexBox);
            dataInfosScrollLayout.addView(linearLayout7);
        }

        // The row shows the author id with its first character uppercased; a tap shows the creator
        // hint.
        String authorName = this.getAuthorId();
        if (authorName != null && !authorName.isEmpty()) {
            LinearLayout linearLayout7 = SeeykoViewUtils.createLinearLayout(context, outValue.resourceId, StringUtils.firstCharUppercase(authorName), dataLinearLayout, null);
            linearLayout7.addView(SeeykoViewUtils.createIcon((Activity) context, R.drawable.ic_cap_black, scaleType, rasterButtonsImageViews));
            linearLayout7.addView(SeeykoViewUtils.createAutoResizeTextView(context, authorName, true, 0, false));
            dataInfosScrollLayout.addView(linearLayout7);
            linearLayout7.setOnClickListener((View view) -> {
                SeeykoViewUtils.showBottomSheetWithText((AppCompatActivity) context, context.getString(R.string.hint_creator_pseudo));
            });
        }
    }

    @Exclude
    public Drawable getListingDrawable(Context context) {
        VectorDrawableCompat drawableCompat = drawables.get(this.getListingType() + this.getType() + this.getImportantCategory());
        if(drawableCompat == null) {
            drawableCompat = VectorDrawableCompat.create(context.getResources(), this.getListingDrawableRessourceId(), context.getTheme());
            drawables.put(this.getListingType() + this.getType() + this.getImportantCategory(), drawableCompat);
        }
        return drawableCompat;
    }

    @Exclude
    public int getListingDrawableRessourceId() {
        Integer drawableId = drawablesRessourcesId.get(this.getListingType() + this.getType() + this.getImportantCategory());

        if (drawableId == null) {
            switch (this.getListingType().toLowerCase()) {
                case "events":
                    drawableId = R.drawable.ic_marker_events;
                    break;
                case "shops":
                    drawableId = R.drawable.ic_marker_shops;
                    break;
                case "spot":
                // Any listing type other than events or shops, including an empty one, is drawn as
                // a spot.
                default:
                    switch (this.getType()) {
                        case "Street":
                            switch(this.getImportantCategory()){
                                case "Indoor":
                                    drawableId = R.drawable.ic_marker_spot_street_indoor;
                                    break;
                                case "Closed":
                                    drawableId = R.drawable.ic_marker_spot_street_closed;
                                    break;
                                case "Outdoor":
                                default:
                                    drawableId = R.drawable.ic_marker_spot_street_outdoor;
                                    break;
                            }
                            break;
                        case "Pumptrack":
                            switch(this.getImportantCategory()){
                                case "Indoor":
                                    drawableId = R.drawable.ic_marker_spot_pumptrack_indoor;
                                    break;
                                case "Closed":
                                    drawableId = R.drawable.ic_marker_spot_pumptrack_closed;
                                    break;
                                case "Outdoor":
                                default:
                                    drawableId = R.drawable.ic_marker_spot_pumptrack_outdoor;
                                    break;
                            }
                            break;
                        case "Skatepark":
                        default:
                            switch(this.getImportantCategory()){
                                case "Indoor":
                                    drawableId = R.drawable.ic_marker_spot_skatepark_indoor;
                                    break;
                                case "Closed":
                                    drawableId = R.drawable.ic_marker_spot_skatepark_closed;
                                    break;
                                case "Outdoor":
                                default:
                                    drawableId = R.drawable.ic_marker_spot_skatepark_outdoor;
                                    break;
                            }
                            break;
                    }
                    break;
            }

            // Stored under the key in its original case, so the next call with identical values
            // skips the switch.
            drawablesRessourcesId.put(this.getListingType() + this.getType() + this.getImportantCategory(), drawableId);
        }

        return drawableId;
    }
}
