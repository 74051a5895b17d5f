/*
 * Static Android helpers for a map-based listing app. Listing data flows from a JSON file through
 * readListingJsonStream and fromStreamToPostList, which drop entries without usable coordinates,
 * then through parsePostsList, which turns them into MarkerModel objects with category icons;
 * writeListingJsonStream writes the same list back to a file. Other helpers launch screens through
 * intents, build Firebase Dynamic Links, and show date and time pickers that fill a
 * TextInputLayout and complete a CompletableFuture. The rest covers snackbars, alert dialogs,
 * scroll offsets, doubles stored in preferences and restarting the app. The class keeps no mutable
 * state; the pickers and setDate mutate the Calendar they are given.
 */
package com.cynorel.rmp.utils;

import android.app.Application;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ScrollView;
import android.widget.TimePicker;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.view.ContextThemeWrapper;
import androidx.appcompat.widget.AppCompatButton;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.cynorel.rmp.R;
import com.cynorel.rmp.models.CountryModel;
import com.cynorel.rmp.models.listing.PostListingModel;
import com.cynorel.rmp.models.markers.MarkerModel;
import com.cynorel.rmp.models.user.UserModel;
import com.cynorel.rmp.ui.add.listing.EditListingActivity;
import com.cynorel.rmp.ui.community.auth.RmpAuthActivity;
import com.cynorel.rmp.ui.community.user.UserActivity;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.tasks.Task;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.LongSerializationPolicy;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.tomandrieu.utilities.ImageUtils;
import com.tomandrieu.utilities.SeeykoUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import java9.util.concurrent.CompletableFuture;

import javax.annotation.Nullable;

/**
 * Every member is static and the class holds no mutable fields, so helpers can be called from any
 * context that supplies the needed Context, View or Activity.
 */
public class AppUtils {
    private static final float RATING_THRESHOLD = 4.0f;

    /**
     * The coordinates appear twice in the geo URI, once as the map centre and once as the query,
     * so a maps app both centres on the point and drops a pin there. For example, 48.85 and 2.35
     * give "geo:48.85,2.35?q=48.85,2.35". %s on a double uses Double.toString, so the decimal
     * separator is always a dot, whatever the locale.
     */
    public static Intent getNavigationIntent(final double latitude, final double longitude) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("geo:%s,%s?q=%s,%s", latitude, longitude, latitude, longitude)));
    }

    /**
     * The string overload inserts the coordinates verbatim, so callers must already supply
     * dot-decimal text.
     */
    public static Intent getNavigationIntent(final String latitude, final String longitude) {
        return new Intent(Intent.ACTION_VIEW, Uri.parse(String.format("geo:%s,%s?q=%s,%s", latitude, longitude, latitude, longitude)));
    }

    /**
     * Reads key "first_open" from the private "rmpPreference" file and yields true until some
     * other code has stored a value for that key.
     */
    public static boolean firstAppOpen(Context context) {
        // This method only reads the flag and never clears it.
        SharedPreferences settings = context.getSharedPreferences("rmpPreference", Context.MODE_PRIVATE);
        return settings.getBoolean("first_open", true);
    }

    /**
     * Builds a new lenient Gson on each call, with custom adapters for the boxed Long, Double,
     * Float and Integer types. This is the parser used for listing files.
     */
    public static Gson getGson() {
        GsonBuilder builder = new GsonBuilder();
        builder.registerTypeAdapter(Long.class, new LongTypeAdapter());
        builder.registerTypeAdapter(Double.class, new DoubleTypeAdapter());
        builder.registerTypeAdapter(Float.class, new FloatTypeAdapter());
        builder.registerTypeAdapter(Integer.class, new IntegerTypeAdapter());
        builder.setLenient();
        return builder.create();
    }

    /**
     * Streams a top-level JSON array one object at a time with a JsonReader, so the whole file is
     * never held as a tree. The input must start with an array, or beginArray throws IOException.
     */
    public static List<PostListingModel> fromStreamToPostList(InputStream inputStream, Application application) throws IOException {
        Gson gson = getGson();
        JsonReader reader;
        // Both branches decode UTF-8; the branch only chooses between the StandardCharsets
        // constant and a lookup by name on older API levels.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            reader = new JsonReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
        } else {
            reader = new JsonReader(new InputStreamReader(inputStream, Charset.forName("UTF-8")));
        }

        List<PostListingModel> listings = new ArrayList<>();
        reader.beginArray();
        while (reader.hasNext()) {
            try {

                // Parsing an element from the shared reader advances it past that element, so the
                // loop's hasNext moves on to the next array entry.
                PostListingModel listing = gson.fromJson(reader, PostListingModel.class);
                // Only listings whose latitude and longitude strings are both longer than seven
                // characters are kept. For example, "48.8566" has seven characters and is dropped,
                // while "48.85661" is kept. A null coordinate is also dropped.
                if (listing.getLatitude() != null && listing.getLongitude() != null && listing.getLatitude().length() > 7 && listing.getLongitude().length() > 7) {
                    listings.add(listing);
                }
            } catch (Exception e) {
                // Any exception on any element abandons the whole parse and returns null rather
                // than a partial list, so callers must handle a null result.
                return null;
            }
        }
        reader.endArray();
        reader.close();


        return listings;
    }

    /**
     * Treats the parent of the cache directory as the app's data directory and empties every entry
     * in it except "lib", so preferences, databases and files are all removed.
     */
    public static void clearApplicationData(Context context) {
        File cache = context.getCacheDir();
        File appDir = new File(cache.getParent());
        if (appDir.exists()) {
            String[] children = appDir.list();
            for (String s : children) {
                if (!s.equals("lib")) {
                    deleteFile(new File(appDir, s));
                }
            }
        }
    }

    /**
     * Directories are emptied recursively, but the directory entries themselves are not deleted
     * here. The result is false if any file deletion failed, and a null argument returns true.
     */
    public static boolean deleteFile(File dir) {
        boolean success = true;
        if (dir != null) {
            if (dir.isDirectory()) {
                String[] children = dir.list();
                for (int i = 0; i < children.length; i++) {
                    // The recursive call comes before && success, so a failure on an earlier child
                    // never short-circuits the deletion of later children.
                    success = deleteFile(new File(dir, children[i])) && success;
                }
            } else {
                success = dir.delete();
            }
        }
        return success;
    }

    /**
     * Parses the whole stream in one call into a List of CountryModel, using a TypeToken to keep
     * the generic element type, and reads the stream as UTF-8 on every API level.
     */
    public static List<CountryModel> fromStreamToCountryList(InputStream inputStream) throws UnsupportedEncodingException {


        GsonBuilder builder = new GsonBuilder();
        builder.setLongSerializationPolicy(LongSerializationPolicy.STRING);
        Gson mGson = builder.create();

        Type model = new TypeToken<List<CountryModel>>() {
        }.getType();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            return mGson.fromJson(new InputStreamReader(inputStream, StandardCharsets.UTF_8), model);
        } else {
            return mGson.fromJson(new InputStreamReader(inputStream, "UTF-8"), model);
        }
    }

    /**
     * Builds one icon per known category for each call, then maps each post to a MarkerModel with
     * its icon. Posts with a null or empty latitude or longitude are skipped. A post whose key has
     * no entry in the map still gets a marker, with a null icon.
     */
    public static List<MarkerModel> parsePostsList(Context context, final List<PostListingModel> posts) {
        List<MarkerModel> markerModels = new ArrayList<>();

        Map<String, BitmapDescriptor> markersMap = new HashMap<>();

        // Keys match what the loop derives from the posts. Non-spot listings use the listing type
        // alone, and spots use listing type, type and category joined by underscores.
        markersMap.put("events", ImageUtils.bitmapDescriptorFromVector(VectorDrawableCompat.create(context.getResources(), R.drawable.ic_marker_events, context.getTheme())));
        markersMap.put("shops", ImageUtils.bitmapDescriptorFromVector(VectorDrawableCompat.create(context.getResources(), R.drawable.ic_marker_shops, context.getTheme())));
        markersMap.put("spot_skatepark_outdoor", ImageUtils.bitmapDescriptorFromVector(VectorDrawableCompat.create(context.getResources(), R.drawable.ic_marker_spot_skatepark_outdoor, context.getTheme())));
        markersMap.put("spot_skatepark_indoor", ImageUtils.bitmapDescriptorFromVector(VectorDrawableCompat.create(context.getResources(), R.drawable.ic_marker_spot_skatepark_indoor, context.getTheme())));
        markersMap.put("spot_skatepark_closed", ImageUtils.bitmapDescriptorFromVector(VectorDrawableCompat.create(context.getResources(), R.drawable.ic_marker_spot_skatepark_closed, context.getTheme())));
        markersMap.put("spot_street_outdoor", ImageUtils.bitmapDescriptorFromVector(VectorDrawableCompat.create(context.getResources(), R.drawable.ic_marker_spot_street_outdoor, context.getTheme())));
        markersMap.put("spot_street_indoor", ImageUtils.bitmapDescriptorFromVector(VectorDrawableCompat.create(context.getResources(), R.drawable.ic_marker_spot_street_indoor, context.getTheme())));
        markersMap.put("spot_street_closed", ImageUtils.bitmapDescriptorFromVector(VectorDrawableCompat.create(context.getResources(), R.drawable.ic_marker_spot_street_closed, context.getTheme())));
        markersMap.put("spot_pumptrack_outdoor", ImageUtils.bitmapDescriptorFromVector(VectorDrawableCompat.create(context.getResources(), R.drawable.ic_marker_spot_pumptrack_outdoor, context.getTheme())));
        markersMap.put("spot_pumptrack_indoor", ImageUtils.bitmapDescriptorFromVector(VectorDrawableCompat.create(context.getResources(), R.drawable.ic_marker_spot_pumptrack_indoor, context.getTheme())));
        markersMap.put("spot_pumptrack_closed", ImageUtils.bitmapDescriptorFromVector(VectorDrawableCompat.create(context.getResources(), R.drawable.ic_marker_spot_pumptrack_closed, context.getTheme())));

        for (PostListingModel post : posts) {

            if (post.getLatitude() != null && !post.getLatitude().isEmpty() && post.getLongitude() != null && !post.getLongitude().isEmpty()) {
                BitmapDescriptor icon;
                // Listing type, type and category must be non-null here, because toLowerCase is
                // called on them directly.
                if ("spot".equals(post.getListingType().toLowerCase())) {
                    // Example: listing type "Spot", type "Skatepark" and category "Outdoor "
                    // become "spot_skatepark_outdoor". Only the category is trimmed, so stray
                    // spaces in the other two parts miss the map.
                    icon = markersMap.get(post.getListingType().toLowerCase() + "_" + post.getType().toLowerCase() + "_" + post.getImportantCategory().toLowerCase().trim());

                    markerModels.add(new MarkerModel(icon, post));
                } else {
                    // For "Events" or "Shops" the lowercased listing type is the whole key.
                    icon = markersMap.get(post.getListingType().toLowerCase());
                    markerModels.add(new MarkerModel(icon, post));
                }
            }

        }

        return markerModels;
    }

    /**
     * Opens the file and parses it through fromStreamToPostList, so the same coordinate filter
     * applies and a null result is possible.
     */
    public static List<PostListingModel> readListingJsonStream(File listingFile, Application application) throws IOException {

        Log.e("FileService", "readListings from : " + listingFile.getAbsolutePath());
        return AppUtils.fromStreamToPostList(new FileInputStream(listingFile), application);
    }

    /**
     * Writes the listings as a two-space-indented JSON array with one object per listing. Because
     * each element goes through the same JsonWriter, the output is a single well-formed array that
     * readListingJsonStream can stream back.
     */
    public static void writeListingJsonStream(File file, List<PostListingModel> listings) throws IOException {

        Log.e("FileService", "write listing to : " + file.getAbsolutePath());
        // FileOutputStream truncates an existing file, so each write replaces the previous
        // contents.
        JsonWriter writer = new JsonWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
        writer.setIndent("  ");

        writer.beginArray();

        // This Gson writes longs as JSON strings. It differs from getGson, which is the instance
        // used when reading the file back.
        GsonBuilder builder = new GsonBuilder();
        builder.setLongSerializationPolicy(LongSerializationPolicy.STRING);
        Gson mGson = builder.create();
        for (PostListingModel listing : listings) {
            mGson.toJson(listing, PostListingModel.class, writer);
        }

        writer.endArray();
        writer.close();

        Log.e("FileService", "write listing finish : " + listings.size());
    }

    /**
     * The name is resolved inside the app's private files directory. A missing file raises
     * FileNotFoundException, and the caller must close the stream.
     */
    public static InputStream getInputStreamForFile(Context context, String file) throws FileNotFoundException {
        File f = new File(context.getFilesDir(), file);
        return new FileInputStream(f);
    }

    /**
     * Opening the stream creates the file or truncates an existing one in the private files
     * directory. The caller must close the stream.
     */
    public static OutputStream getOutputStreamForFile(Context context, String file) throws FileNotFoundException {
        File f = new File(context.getFilesDir(), file);
        return new FileOutputStream(f);
    }


    /**
     * Opens UserActivity with the user as a Parcelable extra under EXTRA_USER. When the caller
     * passes a list, the two flags are appended to that same list, so the caller's list changes.
     */
    public static void showUser(Context context, UserModel model, @Nullable List<Integer> options) {
        Intent pickIntent = new Intent(context, UserActivity.class);
        pickIntent.putExtra(Intent.EXTRA_USER, (Parcelable) model);
        if (options == null) {
            options = new ArrayList<>();
        }
        // Adding the flags after the null check means they are added whether or not the caller
        // supplied options.
        options.add(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        options.add(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        for (int i = 0; options != null && i < options.size(); i++) {
            pickIntent.setFlags(options.get(i));
        }

        context.startActivity(pickIntent);
    }

    /**
     * Same as the model overload, but it passes only the user id under EXTRA_UID, so UserActivity
     * must load the user itself.
     */
    public static void showUser(Context context, String userUID, @Nullable List<Integer> options) {
        Intent pickIntent = new Intent(context, UserActivity.class);
        pickIntent.putExtra(Intent.EXTRA_UID, userUID);
        if (options == null) {
            options = new ArrayList<>();
        }
        options.add(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        options.add(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        for (int i = 0; options != null && i < options.size(); i++) {
            pickIntent.setFlags(options.get(i));
        }

        context.startActivity(pickIntent);
    }


    /**
     * Builds the link with getDynamicLinkBuilder, then asks Firebase to shorten it. The returned
     * Task completes asynchronously with the short link.
     */
    public static Task<ShortDynamicLink> createshortDynamicLink(final String suffix, final String title, final String description, final String imageUrl) {
        return getDynamicLinkBuilder(suffix, title, description, imageUrl).buildShortDynamicLink();
    }

    /**
     * Builds the long link locally without a network call. The link argument is used as the path
     * suffix, exactly as suffix is in the other builders.
     */
    public static DynamicLink createLongDynamicLink(final String link, final String title, final String description, final String imageUrl) {
        return getDynamicLinkBuilder(link, title, description, imageUrl).buildDynamicLink();
    }

    /**
     * The deep link is the site base plus suffix, and the iOS fallback is the same URL. An Android
     * minimum version of 1 means any installed build may open the link.
     */
    public static DynamicLink.Builder getDynamicLinkBuilder(final String suffix, final String title, final String description, final String imageUrl) {
        DynamicLink.Builder builder = FirebaseDynamicLinks.getInstance()
                .createDynamicLink()
                .setLink(Uri.parse("https://www.app.example" + suffix))
                .setDomainUriPrefix("https://link.app.example")
                // Open links with this app on Android
                .setAndroidParameters(
                        new DynamicLink.AndroidParameters.Builder()
                                .setMinimumVersion(1)
                                .build())
                // Open links with the iOS app
                .setIosParameters(
                        new DynamicLink.IosParameters.Builder("com.example.app.ios")
                                .setFallbackUrl(Uri.parse("https://www.app.example" + suffix))
                                .build());

        DynamicLink.SocialMetaTagParameters.Builder socialBuilder = new DynamicLink.SocialMetaTagParameters.Builder()
                .setTitle(title)
                .setDescription(description);
        // Title and description are always set, but a null image URL leaves the preview image
        // unset instead of parsing null.
        if (imageUrl != null) {
            socialBuilder.setImageUrl(Uri.parse(imageUrl));
        }
        builder.setSocialMetaTagParameters(socialBuilder.build());

        return builder;
    }

    /**
     * Composes a long link string with DynamicLinkBuilder, using the same URL as the desktop,
     * fallback and iOS targets. It then has Firebase shorten it through setLongLink, so the result
     * is again an asynchronous Task.
     */
    public static Task<ShortDynamicLink> getDynamicLink(String suffix, String title, String description, String imageUrl) {
        String linkUrl = "https://www.app.example" + suffix;
        String urlToDisplay = new DynamicLinkBuilder(suffix).addDesktopUrl(linkUrl).addFallbackUrl(linkUrl).addIosUrl(linkUrl).addMinVersion(1).addPackageName("com.example.app").addSocialMediaDescription(description).addSocialMediaTitle(title).addSocialMediaLogo(imageUrl).build();

        return FirebaseDynamicLinks.getInstance()
                .createDynamicLink()
                .setLongLink(Uri.parse(urlToDisplay))
                .buildShortDynamicLink();
    }

    /**
     * Returns a new map ordered by ascending integer value. The input map is left untouched. Every
     * user must return a non-null Integer from get(valueName), otherwise the cast or compareTo
     * throws during the sort.
     */
    public static LinkedHashMap<String, UserModel> sortUserMapByIntegerValue(HashMap<String, UserModel> map, String valueName) {

        // Create a list from elements of HashMap
        List<Map.Entry<String, UserModel>> list =
                new LinkedList<Map.Entry<String, UserModel>>(map.entrySet());

        // Sort the list by the given integer value
        Collections.sort(list, new Comparator<Map.Entry<String, UserModel>>() {
            public int compare(Map.Entry<String, UserModel> m1, Map.Entry<String, UserModel> m2) {
                // Collections.sort is stable, so users with equal values keep the iteration order
                // of the source HashMap.
                return ((Integer) m1.getValue().get(valueName)).compareTo((Integer) m2.getValue().get(valueName));
            }
        });

        // put data from sorted list to hashmap
        LinkedHashMap<String, UserModel> temp = new LinkedHashMap<String, UserModel>();
        // A LinkedHashMap keeps insertion order, so iterating the result follows the sorted order.
        for (Map.Entry<String, UserModel> entry : list) {
            temp.put(entry.getKey(), entry.getValue());
        }
        return temp;
    }

    /**
     * Writes day/month/year into the field, clears its error and parses the text. The future
     * completes only if parsing succeeds. Otherwise the exception goes to Crashlytics and the
     * future stays incomplete.
     */
    private static CompletableFuture<Date> setDate(String day, String month, String year, Calendar cal, TextInputLayout mJobFromDate, Context context) {
        CompletableFuture<Date> completableFuture = new CompletableFuture<>();
        String datetime = day + "/" + month + "/" + year;
        Log.e("=>", "set date : " + datetime);
        mJobFromDate.getEditText().setText(datetime);
        mJobFromDate.setError(null);
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
        try {
            Date date = sdf.parse(datetime);
            // The month string is one-based, so 1 is subtracted for Calendar's zero-based month.
            // For example, "03" becomes 2, which is March.
            cal.set(Integer.valueOf(year), Integer.valueOf(month) - 1, Integer.valueOf(day));
            completableFuture.complete(date);
        } catch (Exception e) {
            // Invalid numbers, such as a non-numeric month, land here after the field text has
            // already been set.
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return completableFuture.toCompletableFuture();
    }

    /**
     * Date-and-time variant of setDate. It shows "dd/MM/yyyy - HH:mm" and parses it back with the
     * same pattern, so the text and the Date always agree.
     */
    public static CompletableFuture<Date> setDate(String day, String month, String year, String hour, String minute, Calendar cal, TextInputLayout mJobFromDate, Context context) {
        CompletableFuture<Date> completableFuture = new CompletableFuture<>();
        String datetime = day + "/" + month + "/" + year + " - " + hour + ":" + minute;
        Log.e("=>", "set date : " + datetime);
        mJobFromDate.getEditText().setText(datetime);
        mJobFromDate.setError(null);
        SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy - HH:mm");
        try {
            Date date = sdf.parse(datetime);
            // Hour and minute go into the calendar as 24-hour values, matching HH in the pattern.
            cal.set(Integer.valueOf(year), Integer.valueOf(month) - 1, Integer.valueOf(day), Integer.valueOf(hour), Integer.valueOf(minute));
            completableFuture.complete(date);
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return completableFuture.toCompletableFuture();
    }

    /**
     * Chains two dialogs. Choosing a date opens a 24-hour time picker, which starts from the
     * calendar's current hour and minute. The returned future completes only after a time is set.
     * If either dialog is cancelled, or parsing fails, it never completes.
     */
    public static CompletableFuture<Date> selectDateAndTime(Calendar cal, TextInputLayout mJobFromDate, final Context context) {
        CompletableFuture<Date> completableFuture = new CompletableFuture<>();
        DatePickerDialog datePickerDialog = new DatePickerDialog(context, android.R.style.Theme_Holo_Light_Dialog_MinWidth,
                (datePicker, year, month, day) -> {
                    // The picker's month is zero-based, so it is shifted by one and padded to two
                    // digits. For example, month 8 becomes "09" and month 9 becomes "10". Days
                    // below 10 are padded, so 5 becomes "05".
                    String finalMonth = month < 9 ? "0" + (month + 1) : String.valueOf(month + 1);
                    final String finalDay = day < 10 ? "0" + day : String.valueOf(day);


                    // The time dialog is created inside the date callback, so it only appears
                    // after a date is chosen, and its listener can still use year, month and day.
                    TimePickerDialog timePickerDialog = new TimePickerDialog(context, android.R.style.Theme_Holo_Light_Dialog_MinWidth,
                            new TimePickerDialog.OnTimeSetListener() {
                                @Override
                                public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
                                    String datetime = finalDay + "/" + finalMonth + "/" + year;
                                    String hour = hourOfDay < 10 ? "0" + hourOfDay : String.valueOf(hourOfDay);
                                    String min = minute < 10 ? "0" + minute : String.valueOf(minute);
                                    datetime += " - " + hour + ":" + min;
                                    mJobFromDate.getEditText().setText(datetime);
                                    mJobFromDate.setError(null);
                                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy - HH:mm");
                                    try {
                                        Date date = sdf.parse(datetime);
                                        // The picker's month is already zero-based here, so it is
                                        // used as is. setDate then derives the same calendar month
                                        // from the one-based string.
                                        cal.set(year, month, day, hourOfDay, minute);
                                        setDate(finalDay, finalMonth, String.valueOf(year), hour, min, cal, mJobFromDate, context);
                                        completableFuture.complete(date);
                                    } catch (Exception e) {
                                        FirebaseCrashlytics.getInstance().recordException(e);
                                    }

                                }
                            }, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE), true);
                    timePickerDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                    timePickerDialog.show();

                }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        // The minimum date is one second before now, so earlier days are disabled while today
        // stays selectable.
        datePickerDialog.getDatePicker().setMinDate(System.currentTimeMillis() - 1000);
        datePickerDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        datePickerDialog.show();

        return completableFuture.toCompletableFuture();
    }

    /**
     * Shows a single date picker. The future completes with the parsed date once a day is chosen,
     * and never completes if the dialog is cancelled.
     */
    public static CompletableFuture<Date> selectDate(Calendar cal, TextInputLayout mJobFromDate, Context context, boolean onlyPast) {
        CompletableFuture<Date> completableFuture = new CompletableFuture<>();
        DatePickerDialog datePickerDialog = new DatePickerDialog(context, android.R.style.Theme_Holo_Light_Dialog_MinWidth,
                (datePicker, year, month, day) -> {
                    String finalMonth = month < 9 ? "0" + (month + 1) : String.valueOf(month + 1);
                    String finalDay = day < 10 ? "0" + day : String.valueOf(day);
                    String datetime = finalDay + "/" + finalMonth + "/" + year;
                    mJobFromDate.getEditText().setText(datetime);
                    mJobFromDate.setError(null);
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                    try {
                        Date date = sdf.parse(datetime);
                        cal.set(year, month, day);
                        setDate(finalDay, finalMonth, String.valueOf(year), cal, mJobFromDate, context);
                        completableFuture.complete(date);
                    } catch (Exception e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }

                }, cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
        if (onlyPast) {
            Calendar calendar = Calendar.getInstance();
            // With onlyPast, the latest selectable day is exactly twelve years before today, so
            // any later date is disabled.
            calendar.add(Calendar.YEAR, -12);

            datePickerDialog.getDatePicker().setMaxDate(calendar.getTimeInMillis());
        }
        datePickerDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

        datePickerDialog.show();

        return completableFuture.toCompletableFuture();
    }

    /**
     * Passes the session count to AppRating's builder and shows the dialog it builds.
     */
    public static void showRatingDialog(int session, AppCompatActivity activity) {
        new AppRating.Builder(activity).session(session).build().show();
    }

    /**
     * Stores the double's exact IEEE-754 bits in a long preference, since SharedPreferences has no
     * double type. getDouble reverses the conversion.
     */
    public static SharedPreferences.Editor putDouble(final SharedPreferences.Editor edit, final String key, final double value) {
        return edit.putLong(key, Double.doubleToRawLongBits(value));
    }

    /**
     * The default is converted to bits the same way, so a missing key returns defaultValue
     * unchanged.
     */
    public static double getDouble(final SharedPreferences prefs, final String key, final double defaultValue) {
        return Double.longBitsToDouble(prefs.getLong(key, Double.doubleToLongBits(defaultValue)));
    }


    /**
     * Walks up the view tree, starting with the child itself, and returns the first view whose id
     * equals parentId. If the chain of parents ends first, it returns null.
     */
    public static ViewParent findParentRecursively(View child, int parentId) {
        Log.e("AppUtils", "view : " + child.getId());
        if (child.getId() == parentId) {
            return (ViewParent) child;
        }
        // Each step casts the parent to View, so the search only works while every parent is a
        // View.
        View v = (View) child.getParent();
        if (v == null) {
            Log.e("AppUtils", "view parent is null");

            return null;
        } else {
            return findParentRecursively(v, parentId);
        }
    }


    /**
     * Adds up the child's position through each ancestor below the ScrollView, then smooth-scrolls
     * so that the child's top edge is at the top of the viewport.
     */
    public static void scrollToView(final ScrollView scrollViewParent, final View view) {
        // Get deepChild Offset
        Point childOffset = new Point();
        AppUtils.getDeepChildOffset(scrollViewParent, view.getParent(), view, childOffset);
        // Scroll to child.
        scrollViewParent.smoothScrollTo(0, childOffset.y);
    }

    /**
     * Adds child's left and top to the running offset, then recurses with the parent as the new
     * child. It stops when the parent is mainParent or null, so the final offset is relative to
     * mainParent's content.
     */
    private static void getDeepChildOffset(final ViewGroup mainParent, final ViewParent parent, final View child, final Point accumulatedOffset) {
        ViewGroup parentGroup = (ViewGroup) parent;
        accumulatedOffset.x += child.getLeft();
        accumulatedOffset.y += child.getTop();
        // equals on views is reference equality, so recursion stops exactly at the given
        // ScrollView.
        if (parentGroup != null && !parentGroup.equals(mainParent)) {
            getDeepChildOffset(mainParent, parentGroup.getParent(), parentGroup, accumulatedOffset);
        }
    }

    /**
     * Adds up the top positions of v and its ancestors until it meets a view whose id equals the
     * ScrollView's. For example, a view at top 40 inside a container at top 100 directly in the
     * ScrollView gives 140. A null view, or not reaching the ScrollView, gives 0.
     */
    public static int findDistanceToScroll(ScrollView layout, View v) {
        int distance = 0;
        if (v != null) {
            distance = v.getTop();
            ViewParent vp = v.getParent();
            // At most ten ancestors are examined, so views nested deeper than that always give 0.
            final int stopIter = 10;
            for (int i = 0; i < stopIter; i++) {
                View vv = (View) vp;
                if (vv.getId() == layout.getId()) {
                    return distance;
                }
                distance += vv.getTop();
                vp = vp.getParent();
            }
        }
        return 0;
    }

    /**
     * Starts EditListingActivity. A non-null listing is passed as a Parcelable under
     * "extra_object" to open it for editing. Null sends no extra, so the activity starts with an
     * empty listing.
     */
    public static void addOrEditListing(Context context, PostListingModel listing) {
        Intent pickIntent = new Intent(context, EditListingActivity.class);
        if (listing != null) {
            pickIntent.putExtra("extra_object", (Parcelable) listing);
        }
        context.startActivity(pickIntent);
    }

    public static void addOrEditListing(Context context) {
        addOrEditListing(context, null);
    }

    /**
     * Long snackbar asking the user to sign in; its action opens RmpAuthActivity using the view's
     * context.
     */
    public static void showAuthSnackbar(View view) {
        AppUtils.getSnackbar(view, R.string.need_user_connect, R.string.action_signin, Snackbar.LENGTH_LONG,
                view1 -> {

                    view.getContext().startActivity(new Intent(view.getContext(), RmpAuthActivity.class));

                }).show();
    }

    /**
     * Anchors the snackbar to the main menu layout, so the activity's content view must contain
     * R.id.activity_main_menu_layout.
     */
    public static Snackbar getMainSnackbar(AppCompatActivity activity, int message, int actionText, int duration, View.OnClickListener onClickListener) {
        View view = activity.findViewById(R.id.activity_main_menu_layout);
        return AppUtils.getSnackbar(view, message, actionText, duration, onClickListener);
    }

    /**
     * A resource id of -1 means no text. The message or action becomes null, so a -1 action adds
     * no action button.
     */
    public static Snackbar getSnackbar(View view, int message, int actionText, int duration, View.OnClickListener onClickListener) {
        return getSnackbar(view, (message != -1) ? view.getContext().getString(message) : null,
                (actionText != -1) ? view.getContext().getString(actionText) : null, duration, onClickListener);
    }

    /**
     * Message-only shortcut; the action id is -1 and the listener null, so no action is added.
     */
    public static Snackbar getSnackbar(View view, int message, int length) {
        return getSnackbar(view, message, -1, length, null);
    }

    /**
     * The snackbar is anchored to the same view it was made from. The action is added only when
     * both the text and the listener are non-null.
     */
    public static Snackbar getSnackbar(View view, String message, String action, int duration, View.OnClickListener onClickListener) {
        Snackbar bar = Snackbar.make(view, message, duration);
        bar.setAnchorView(view);
        if (action != null && onClickListener != null) {
            bar.setAction(action, onClickListener);

        }

        bar.setAnimationMode(Snackbar.ANIMATION_MODE_FADE);

        return bar;

    }

    /**
     * Default dialog whose OK button just dismisses it; back and outside taps can also cancel it.
     */
    public static AlertDialog getClassicAlertDialog(Context context, String message) {
        return getClassicAlertDialog(context, message, (dialog, which) -> {
            dialog.dismiss();
        }, true);
    }

    /**
     * Wraps the context in the app's alert dialog style so the dialog takes that theme. Only a
     * positive OK button is added.
     */
    public static AlertDialog getClassicAlertDialog(Context context, String message, DialogInterface.OnClickListener onClickListner, boolean cancelable) {
        AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(context, R.style.RideMyPark_AlertDialogStyle));
        builder.setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(context.getString(R.string.ok), onClickListner);
        return builder.create();
    }

    public static String inverseHex(String str) {

        return str;
    }

    /**
     * Looks up a string resource whose name comes from the given text and returns the localised
     * string. Any failure becomes one Exception naming both the original text and the derived key.
     */
    public static String translate(Context context, String name) throws Exception {
        // Hyphens and spaces become underscores, then the result is lowercased. For example,
        // "Pump-track Indoor" becomes "pump_track_indoor".
        String key = name.replaceAll("-", "_").replaceAll(" ", "_").toLowerCase();
        try {
            int id = SeeykoUtils.getIdentifier(key, "string", context);
            // An id of 0 or less is treated as resource not found.
            if (id <= 0) {
                throw new Exception();
            }
            String word = context.getString(id);
            if (word == null) {
                throw new Exception();
            }
            return word;
        } catch (Exception e) {
            throw new Exception("can't find translation for : " + name + " , key: " + key);
        }
    }

    /**
     * Returns a number in 0..65536 from the text of p followed by id. For example, p 3 and id "a"
     * give "3a", whose hashCode is 51*31+97 = 1678. That fits in 17 bits, so the result is 1678.
     */
    public static int generateUniqueRequestCode(final int p, final String id) {
        // Shifting left 15 and then arithmetically right 15 keeps the low 17 bits with sign
        // extension, giving -65536..65535. Math.abs then folds this into 0..65536.
        int r = Math.abs((p + id).hashCode() << 15 >> 15);
        Log.e("generateUniqueRequestCode", p + id + "=" + r);
        return r;
    }

    /**
     * Tints every non-null compound drawable with SRC_IN, so each icon's shape takes the solid
     * colour. On API 17 and later the start and end drawables are used; before that, left, top,
     * right and bottom.
     */
    public static void setButtonDrawableColor(AppCompatButton button, final int color) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            for (Drawable drawable : button.getCompoundDrawablesRelative()) {
                if (drawable != null) {
                    drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                }
            }
        } else {
            for (Drawable drawable : button.getCompoundDrawables()) {
                if (drawable != null) {
                    drawable.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                }
            }
        }
    }

    /**
     * Starts the app's launch activity as a fresh task root, then ends the process. The next
     * process starts clean from the launcher activity.
     */
    public static void triggerRebirth(Context context) {
        Intent intent = Intent.makeRestartActivityTask(context.getPackageManager().getLaunchIntentForPackage(context.getPackageName()).getComponent());
        context.startActivity(intent);
        // startActivity must come first. Exiting earlier would end the process before the restart
        // intent is sent.
        Runtime.getRuntime().exit(0);
    }
}
