/*
 * Robolectric tests that drive the map tab of MainActivity as a user would, then check the
 * markers, the counter, the filters, the search, the camera and the popup that result. openMapTab
 * builds the activity, dismisses the guided tours, keeps the HomeMapFragment in a field and waits
 * for the first markers. Most helpers read the activity and fragment fields, so they only work
 * after that call. Input is prepared before it: cacheListings writes the listings file a previous
 * start would leave, knowMyLocation grants the permission and sets a last known position, and call
 * posts to the local API server as a second client. The click, check and marker helpers idle the
 * main looper, so work posted by a tap has run before an assertion reads the views.
 */
package com.cynorel.rmp.ui.mypark.maps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cynorel.rmp.AppTestCase;
import com.cynorel.rmp.MainActivity;
import com.cynorel.rmp.R;
import com.cynorel.rmp.base.GPSTracker;
import com.cynorel.rmp.ui.post.PostDetailsActivity;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.Marker;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import localapi.ApiServer;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

/** Jobs of the map tab (JOBS.md J9-J16). */
public class MapTabJobsTest extends AppTestCase {

    /**
     * Name of the listings file in the app's files directory. Tests read it to see what was
     * cached, and cacheListings writes it to seed listings before the activity starts.
     */
    private static final String CACHE = "rmpListings_1621947913.json";
    /** The provider name of the fused client's fixes. */
    private static final String FUSED = "fused";

    /**
     * Both fields are set by openMapTab and read by the view helpers; calling a helper before
     * openMapTab fails on null.
     */
    private MainActivity activity;
    private HomeMapFragment fragment;

    /** A new process: no location known. */
    @Before
    public void freshProcess() {
        // Runs before every test, ahead of any knowMyLocation call the test makes.
        GPSTracker.newInstance(app);
    }

    /**
     * With no cache file, the listings come from the app's asset. By default three spots show, and
     * the shops and events buttons each swap the markers for that type's listings.
     */
    @Test
    public void j9BrowseListingsOnTheMap() throws IOException {
        openMapTab();
        assertEquals(Arrays.asList("Hangar Park", "Harbour Bowl", "Riverside Ledges"), markerTitles());
        // The counter joins the count with lowercased strings. Three markers take the plural words
        // spots and displayed_m, while a single marker takes spot and displayed, as j11 checks.
        assertEquals("3 " + text(R.string.spots) + " " + text(R.string.displayed_m), counter());

        click(R.id.shops_map_manager_btn);
        assertEquals(Collections.singletonList("Board Room"), markerTitles());
        click(R.id.events_map_manager_btn);
        assertEquals(Collections.singletonList("Summer Jam"), markerTitles());
        assertEquals("1 " + text(R.string.event) + " " + text(R.string.displayed), counter());

        // the asset was parsed once and cached for the next start
        File cache = new File(app.getFilesDir(), CACHE);
        // The file is polled rather than read once, since it may be written after the markers
        // show. The name checked belongs to a shop, so the file holds every type and not only the
        // spots shown first.
        waitUntil("the listings are cached", () -> cache.length() > 0 && read(cache).contains("Board Room"));
    }

    @Test
    public void j10DownloadListingUpdates() throws IOException {
        // Signs in through the API as another client and keeps the token that the two listing
        // posts below need.
        String token = call("POST", "login", "email=alex@example.com&password=Admin2021")
                .getAsJsonObject("user").get("rmp_auth_token").getAsString();
        // Form tail shared by both posts: the same coordinates, category 11 and spot type 22.
        String spot = "&latitude=42.70134500&longitude=2.89487120&job_category=11&spot-type=22";
        // Renames listing 102, which the asset holds as Riverside Ledges, to Riverside Rails.
        call("POST", "listing", "rmp_auth_token=" + token + "&job_id=102&job_title=" + enc("Riverside Rails") + spot);
        // Creates a new spot. The replace turns longitude 2.89487120 into 2.88117120, so the new
        // spot sits apart from the first. The returned data.lastUpdate is kept to compare with the
        // stored read time.
        long newest = call("POST", "listing", "rmp_auth_token=" + token + "&listing_type=spot&job_title=" + enc("Quay Pumptrack")
                + spot.replace("2.8948", "2.8811")).getAsJsonObject("data").get("lastUpdate").getAsLong();

        openMapTab();
        waitUntil("the update is merged", () -> markerTitles().contains("Quay Pumptrack"));
        // The renamed listing shows under its new title, the new one is added and the two
        // untouched spots stay, which gives four markers.
        assertEquals(Arrays.asList("Hangar Park", "Harbour Bowl", "Quay Pumptrack", "Riverside Rails"), markerTitles());
        // The last_read preference holds the lastUpdate of the listing created above, the newest
        // one.
        assertEquals(newest, app.getSharedPreferences("lastReadPreference", 0).getLong("last_read", 0));
        File cache = new File(app.getFilesDir(), CACHE);
        waitUntil("the update is cached", () -> read(cache).contains("Quay Pumptrack"));
        String cached = read(cache);
        assertTrue(cached.contains("Riverside Rails"));
        // The old title is gone from the file, so the edit overwrote the cached entry instead of
        // adding a second one.
        assertFalse(cached.contains("Riverside Ledges"));
    }

    @Test
    public void j11FilterTheMap() throws IOException {
        // A known position lets the around-me filter be used later in this test.
        knowMyLocation(42.70, 2.89);
        // Seven listings: three spots, two events and two shops. The last argument of each adds
        // type, categories, gallery, date or sports members to its JSON.
        cacheListings(
                listing("1", "Bowl A", "spot", "42.69869370", "2.89561710", "\"type\": \"Skatepark\", \"categories\": [\"Outdoor\"], \"gallery\": [\"https://img.example/a.jpg\"]"),
                listing("2", "Street B", "spot", "42.70134500", "2.89487120", "\"type\": \"Street\", \"categories\": [\"Outdoor\"]"),
                listing("3", "Hall C", "spot", "43.25192190", "5.37444440", "\"type\": \"Skatepark\", \"categories\": [\"Indoor\"]"),
                listing("4", "Old Jam", "events", "42.69000000", "2.89000000", "\"date\": 1500000000"),
                listing("5", "Next Jam", "events", "42.69100000", "2.89100000", "\"date\": 4118234400"),
                listing("6", "Skate Shop", "shops", "42.69200000", "2.89200000", "\"sports\": [\"Skateboard\"]"),
                listing("7", "BMX Shop", "shops", "42.69300000", "2.89300000", "\"sports\": [\"BMX\"]"));
        openMapTab();
        click(R.id.filter_button);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.filter_menu).getVisibility());

        // Unchecking Indoor drops Hall C, the only indoor spot.
        check(R.id.filter_indoor, false);
        assertEquals(Arrays.asList("Bowl A", "Street B"), markerTitles());
        assertEquals("2 " + text(R.string.spots) + " " + text(R.string.displayed_m), counter());
        // The notifier shows while any filter differs from its default.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.filter_notifier).getVisibility());
        check(R.id.filter_spot_type_street, false);
        // Street B is a Street spot, so only the Skatepark Bowl A remains, and the counter
        // switches to the singular words.
        assertEquals(Collections.singletonList("Bowl A"), markerTitles());
        assertEquals("1 " + text(R.string.spot) + " " + text(R.string.displayed), counter());
        // Resetting brings back all three spots and hides the notifier.
        click(R.id.reset_filters);
        assertEquals(3, markerTitles().size());
        assertEquals(View.GONE, activity.findViewById(R.id.filter_notifier).getVisibility());

        click(R.id.filter_around_me_text_view); // asks for the location, then the bar works
        SeekBar aroundMe = activity.findViewById(R.id.filter_around_me_seekbar);
        assertTrue(aroundMe.isEnabled());
        // setProgress does not call onStopTrackingTouch, so the test calls the listener itself, as
        // a finger lifted from the bar would. Hall C lies far from the known position at 42.70,
        // 2.89 and is left out.
        aroundMe.setProgress(10);
        shadowOf(aroundMe).getOnSeekBarChangeListener().onStopTrackingTouch(aroundMe);
        assertEquals(Arrays.asList("Bowl A", "Street B"), markerTitles());
        // The second child keeps only listings with a gallery (Bowl A); the third keeps only those
        // without one (Street B).
        View picturesGroup = activity.findViewById(R.id.filter_pictures_group);
        ((android.view.ViewGroup) picturesGroup).getChildAt(1).performClick();
        assertEquals(Collections.singletonList("Bowl A"), markerTitles());
        ((android.view.ViewGroup) picturesGroup).getChildAt(2).performClick();
        assertEquals(Collections.singletonList("Street B"), markerTitles());
        click(R.id.reset_filters);
        assertEquals(3, markerTitles().size());

        click(R.id.events_map_manager_btn);
        // Old Jam is hidden by default. Its date is lower than Next Jam's, and checking the
        // old-event filter shows it as well.
        assertEquals(Collections.singletonList("Next Jam"), markerTitles());
        check(R.id.filter_old_event, true);
        assertEquals(Arrays.asList("Next Jam", "Old Jam"), markerTitles());

        click(R.id.shops_map_manager_btn);
        // Both shops show at first; unchecking the skateboard sport leaves only the BMX shop.
        assertEquals(Arrays.asList("BMX Shop", "Skate Shop"), markerTitles());
        check(R.id.filter_skateboard, false);
        assertEquals(Collections.singletonList("BMX Shop"), markerTitles());
    }

    @Test
    public void j12SearchListingsByName() {
        openMapTab();
        // type sets the text without idling, so the waitUntil below covers the asynchronous
        // search.
        type("hang");
        RecyclerView results = activity.findViewById(R.id.searchRecyclerView);
        waitUntil("the results are listed", () -> results.getAdapter().getItemCount() == 1 && results.isShown());

        // Tapping the only row opens the popup, moves the camera to zoom 13 on the listing's
        // coordinates and hides the result list.
        tapRow(results, 0);
        waitUntil("the popup opens", () -> popupTitle() != null);
        assertEquals("Hangar Park", popupTitle());
        CameraPosition camera = fragment.getMap().getCameraPosition();
        assertEquals(13f, camera.zoom, 0.01);
        assertEquals(42.6886591, camera.target.latitude, 1e-6);
        assertEquals(2.8948332, camera.target.longitude, 1e-6);
        assertFalse(results.isShown());
    }

    @Test
    public void j13SearchByRegion() {
        openMapTab();
        // A one-letter query is enough to list regions.
        type("o");
        RecyclerView regions = activity.findViewById(R.id.searchRegionRecyclerView);
        waitUntil("the regions are listed", () -> regions.getAdapter().getItemCount() > 0 && regions.isShown());
        // the server answers Occitanie, Pyrenees-Orientales and Provence: the first two are kept
        assertEquals(Arrays.asList("Occitanie", "Pyrenees-Orientales"), rowTexts(regions));

        tapRow(regions, 0);
        // A latitude below 43 marks that the camera has moved.
        waitUntil("the camera moves", () -> fragment.getMap().getCameraPosition().target.latitude < 43);
        CameraPosition camera = fragment.getMap().getCameraPosition();
        // fitted on Riverside Ledges and Hangar Park, the Occitanie spots
        assertEquals((42.7013450 + 42.6886591) / 2, camera.target.latitude, 0.01);
        assertEquals(2.8948, camera.target.longitude, 0.01);
    }

    @Test
    public void j14MapControls() {
        knowMyLocation(42.70, 2.89);
        openMapTab();
        GoogleMap map = fragment.getMap();

        // Centering moves the camera to the known position at zoom 13 and turns on the my-location
        // layer.
        click(R.id.center_location);
        waitUntil("the camera is on me", () -> map.getCameraPosition().zoom == 13f);
        assertEquals(42.70, map.getCameraPosition().target.latitude, 1e-6);
        assertEquals(2.89, map.getCameraPosition().target.longitude, 1e-6);
        assertTrue(map.isMyLocationEnabled());

        // Each tap flips the map type between satellite and normal.
        click(R.id.toggleMapTypeButton);
        assertEquals(GoogleMap.MAP_TYPE_SATELLITE, map.getMapType());
        click(R.id.toggleMapTypeButton);
        assertEquals(GoogleMap.MAP_TYPE_NORMAL, map.getMapType());

        click(R.id.shops_map_manager_btn);
        // With the shops shown, more_info opens a bottom sheet that holds the shops' help text.
        click(R.id.more_info);
        BottomSheetDialog sheet = (BottomSheetDialog) ShadowDialog.getLatestDialog();
        assertTrue(sheet.isShowing());
        assertNotNull(findText(sheet.getWindow().getDecorView(), app.getString(R.string.map_more_info_shops)));

        // a newer fix from the fused provider replaces the cached one
        knowMyLocation(43.10, 3.00);
        // A new activity is opened, so the next centering reads the newer position.
        openMapTab();
        click(R.id.center_location);
        waitUntil("the camera follows me", () -> fragment.getMap().getCameraPosition().target.latitude == 43.10);
    }

    @Test
    public void j15OpenAMarkerPopup() {
        openMapTab();
        openPopup("Harbour Bowl");
        assertEquals("Harbour Bowl", popupTitle());
        ViewPager photos = activity.findViewById(R.id.popup_image_pager);
        assertEquals(1, photos.getAdapter().getCount()); // no picture yet: the default one
        // With no gallery, the gallery row stays hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.popup_gallery_layout).getVisibility());

        // Tapping the title starts the details screen, with the listing's id (101 for Harbour
        // Bowl) as EXTRA_UID.
        click(R.id.popup_details_title_layout);
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals(PostDetailsActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("101", details.getStringExtra(Intent.EXTRA_UID));

        click(R.id.popup_details_create_session); // signed out: asked to sign in
        assertNotNull(findText(activity.getWindow().getDecorView(), app.getString(R.string.need_user_connect)));

        // A shop's popup hides the create-session button.
        click(R.id.shops_map_manager_btn);
        openPopup("Board Room");
        assertEquals(View.GONE, activity.findViewById(R.id.popup_details_create_session).getVisibility());
    }

    @Test
    public void j16GetDirectionsFromThePopup() {
        openMapTab();
        openPopup("Riverside Ledges");
        click(R.id.popup_details_goto_gps);
        Intent directions = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, directions.getAction());
        // The coordinates 42.70134500 and 2.89487120 lose their trailing zeros and become
        // 42.701345 and 2.8948712. They appear both as the geo path and in the q query.
        assertEquals("geo:42.701345,2.8948712?q=42.701345,2.8948712", directions.getDataString());
    }

    @Test
    public void aBrokenCacheFileAsksToResetTheData() throws IOException {
        // The latitude is a JSON object instead of a string, so reading the cached listings fails.
        cacheListings("{\"ID\": \"1\", \"latitude\": {}}");
        // The activity is built directly instead of through openMapTab, which would wait for
        // markers that never come.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        tapThroughGuidedTours(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The failure shows a dialog that offers to reset the app's data.
        assertTrue(dialog.isShowing());
        assertNotNull(findText(dialog.getWindow().getDecorView(), app.getString(R.string.error_loading_markers_reset_data)));
    }

    // ---- helpers ----

    private void openMapTab() {
        // setup runs create, start and resume, so the map fragment is attached when the loop below
        // looks for it.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        tapThroughGuidedTours(activity);
        // Keeps the last HomeMapFragment among the activity's fragments.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeMapFragment) fragment = (HomeMapFragment) f;
        }
        // Waits for the map and at least one marker, so a test whose listings fail to load cannot
        // use this helper.
        waitUntil("the markers are shown", () -> fragment.getMap() != null && !fragment.getMap().getMarkers().isEmpty());
    }

    private void knowMyLocation(double latitude, double longitude) {
        // The permission is granted before any position is read.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(FUSED);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        // The current time stamps the position as recent. A later call gives a newer time, which
        // j14 relies on to replace the earlier position.
        here.setTime(System.currentTimeMillis());
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // The fused provider is enabled and given this position as its last known one.
        shadowOf(locationManager).setProviderEnabled(FUSED, true);
        shadowOf(locationManager).setLastKnownLocation(FUSED, here);
    }

    /** Titles of the single markers on the map, sorted. */
    private List<String> markerTitles() {
        // Idling first lets pending marker updates run.
        shadowOf(Looper.getMainLooper()).idle();
        List<String> titles = new ArrayList<>();
        for (Marker m : fragment.getMap().getMarkers()) {
            // Markers with no title are skipped.
            if (m.getTitle() != null) titles.add(m.getTitle());
        }
        // Sorting makes the comparison independent of the order in which markers were added.
        Collections.sort(titles);
        return titles;
    }

    private String counter() {
        return ((TextView) activity.findViewById(R.id.nb_markers_text_view)).getText().toString();
    }

    private String text(int res) {
        // Lowercased, because the counter shows the words in lower case.
        return app.getString(res).toLowerCase();
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        // Idles so that the work posted by the click has run when the caller checks the views.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void check(int id, boolean checked) {
        ((CompoundButton) activity.findViewById(id)).setChecked(checked);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void type(String text) {
        EditText search = activity.findViewById(R.id.search_edit_text);
        // Focus comes before the text. There is no idle here, so callers wait with waitUntil.
        search.requestFocus();
        search.setText(text);
    }

    private void openPopup(String title) {
        for (Marker m : fragment.getMap().getMarkers()) {
            // Clicks every marker with this title; if none matches, the wait below times out.
            if (title.equals(m.getTitle())) fragment.getMap().performMarkerClick(m);
        }
        waitUntil("the popup of " + title + " opens", () -> title.equals(popupTitle()));
    }

    private String popupTitle() {
        TextView title = activity.findViewById(R.id.popup_details_title);
        // Null while the title view is absent or hidden, so waits poll until the popup shows.
        return title == null || !title.isShown() ? null : title.getText().toString();
    }

    /** A tap on a row of a list, as a finger down and up. */
    private void tapRow(RecyclerView list, int position) {
        // Runs delayed tasks of up to 100 ms so the rows are laid out, because findViewByPosition
        // returns null for a row that is not.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View row = list.getLayoutManager().findViewByPosition(position);
        // The tap lands at the row's centre in the list's coordinates, and the down and up events
        // 50 ms apart make one tap.
        float x = row.getLeft() + row.getWidth() / 2f;
        float y = row.getTop() + row.getHeight() / 2f;
        long now = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> rowTexts(RecyclerView list) {
        // Same 100 ms idle as tapRow. Only attached rows are read, so rows outside the visible
        // area are left out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = find(list.getChildAt(i), TextView.class);
            texts.add(text.getText().toString());
        }
        return texts;
    }

    private static TextView findText(View root, String text) {
        // Depth-first search for a text view whose text equals this text exactly; returns null
        // when none matches.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) return (TextView) root;
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static String listing(String id, String name, String type, String lat, String lng, String more) {
        // more is appended as raw JSON members, so it must be valid members with no trailing
        // comma. Every listing gets the same fixed lastUpdate, 1621900000.
        return "{\"ID\": \"" + id + "\", \"name\": \"" + name + "\", \"status\": \"publish\", \"listing_type\": \"" + type
                + "\", \"latitude\": \"" + lat + "\", \"longitude\": \"" + lng + "\", \"lastUpdate\": 1621900000, " + more + "}";
    }

    /** The listings a previous start left in the cache file. */
    private void cacheListings(String... listings) throws IOException {
        // Wraps the given objects in a JSON array and overwrites the file; with no argument, the
        // file holds an empty array.
        Files.write(new File(app.getFilesDir(), CACHE).toPath(),
                ("[" + String.join(",", listings) + "]").getBytes(StandardCharsets.UTF_8));
    }

    private static String read(File file) {
        try {
            return new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            // A missing or unreadable file gives an empty string, so a polled condition stays
            // false instead of throwing.
            return "";
        }
    }

    private static String enc(String value) throws IOException {
        // Form-encodes a value, so the spaces in titles become plus signs.
        return URLEncoder.encode(value, "UTF-8");
    }

    /** A request to the REST replacement, as another client (an admin's phone) sends it. */
    private static JsonObject call(String method, String path, String form) throws IOException {
        // Requests go under wp-json/rmp/v1/ on the local server.
        HttpURLConnection connection = (HttpURLConnection) new URL(ApiServer.url() + "wp-json/rmp/v1/" + path).openConnection();
        connection.setRequestMethod(method);
        connection.setDoOutput(true);
        connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
        // The form is written as the request body before the response is read.
        connection.getOutputStream().write(form.getBytes(StandardCharsets.UTF_8));
        // getInputStream throws IOException for an error status, so a refused request fails the
        // test. The answer must be a JSON object.
        try (InputStream in = connection.getInputStream()) {
            return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}
