/*
 * Exercises the map managers' filtering against a real inflated filter menu. Each manager is built
 * on the menu view, the test toggles its checkboxes, and then it calls filter on markers built
 * from listing JSON through the app's Gson. It also checks the radius and picture splits, the
 * replacement of a marker that has an existing id, the parsing of a listings stream and the round
 * trip of markers and regions through a Parcel. The menu is inflated afresh before each test, so
 * checkbox state never carries over between tests. The listener is empty because the tests call
 * filter themselves.
 */
package com.cynorel.rmp.ui.mypark.maps;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Parcelable;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CompoundButton;

import com.cynorel.rmp.AppTestCase;
import com.cynorel.rmp.R;
import com.cynorel.rmp.models.listing.PostListingModel;
import com.cynorel.rmp.models.map.RegionModel;
import com.cynorel.rmp.models.map.filters.FilterListener;
import com.cynorel.rmp.models.map.manager.EventsMapManager;
import com.cynorel.rmp.models.map.manager.MapManager;
import com.cynorel.rmp.models.map.manager.ShopsMapManager;
import com.cynorel.rmp.models.map.manager.SpotsMapManager;
import com.cynorel.rmp.models.markers.MarkerModel;
import com.cynorel.rmp.utils.AppUtils;
import com.google.android.gms.maps.model.LatLng;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

/** The rules the map jobs rest on: the filters, the merge of updates by id, the parsing of the listings file. */
public class MapRulesTest extends AppTestCase {

    /**
     * Inflated again before each test; check toggles its boxes and filter must reflect them.
     */
    private View menu;
    /**
     * Both callbacks do nothing, since each test calls filter and reset directly.
     */
    private final FilterListener listener = new FilterListener() {
        @Override
        public void filter() {
        }

        @Override
        public void reset() {
        }
    };

    @Before
    public void inflateTheFilterMenu() {
        // The layout is inflated with AppTheme applied so its themed attributes resolve; with a
        // null root it gets no parent layout params.
        menu = LayoutInflater.from(new ContextThemeWrapper(app, R.style.AppTheme)).inflate(R.layout.map_filters_menu, null);
    }

    @Test
    public void spotsNeedACheckedCategoryAndACheckedType() {
        MapManager spots = new SpotsMapManager(app, menu, listener, null);
        List<MarkerModel> all = Arrays.asList(
                marker("1", "A", "\"type\": \"Street\", \"categories\": [\"Outdoor\"]"),
                marker("2", "B", "\"type\": \"Skatepark\", \"categories\": [\"Indoor\"]"),
                marker("3", "C", "\"type\": \"Pumptrack\", \"categories\": [\"Outdoor\", \"Closed\"]"));
        // With the menu as inflated every marker passes; titles come back sorted as A, B, C.
        assertEquals(Arrays.asList("A", "B", "C"), titles(spots.filter(all)));

        check(R.id.filter_outdoor, false); // C stays: it is closed too
        assertEquals(Arrays.asList("B", "C"), titles(spots.filter(all)));
        // Unchecking Pumptrack removes C by its type even though Closed is still checked, so a
        // spot needs both a checked category and a checked type, leaving only B.
        check(R.id.filter_spot_type_pumptrack, false);
        assertEquals(Collections.singletonList("B"), titles(spots.filter(all)));
        // Each unchecked box counts as one applied filter: two here, so the filters report
        // themselves active.
        assertEquals(2, spots.getFilters().getNbFiltersApplied());
        assertTrue(spots.getFilters().isActive());

        // reset turns the filters back to their inflated state: all three markers pass and none
        // count as applied.
        spots.getFilters().reset();
        assertEquals(3, spots.filter(all).size());
        assertEquals(0, spots.getFilters().getNbFiltersApplied());
        assertFalse(spots.getFilters().isActive());
    }

    @Test
    public void pastEventsShowOnlyWithOldEvents() {
        MapManager events = new EventsMapManager(app, menu, listener, null);
        // Dates are Unix seconds, one hour before and one hour after now.
        List<MarkerModel> all = Arrays.asList(
                marker("1", "Past", "\"date\": " + (System.currentTimeMillis() / 1000 - 3600)),
                marker("2", "Next", "\"date\": " + (System.currentTimeMillis() / 1000 + 3600)));
        // By default only the upcoming event shows, and that default counts as no applied filter.
        assertEquals(Collections.singletonList("Next"), titles(events.filter(all)));
        assertEquals(0, events.getFilters().getNbFiltersApplied());

        // Checking old events brings the past event in and counts as one applied filter.
        check(R.id.filter_old_event, true);
        assertEquals(Arrays.asList("Next", "Past"), titles(events.filter(all)));
        assertEquals(1, events.getFilters().getNbFiltersApplied());
    }

    @Test
    public void aShopStaysWhileOneOfItsSportsIsChecked() {
        MapManager shops = new ShopsMapManager(app, menu, listener, null);
        List<MarkerModel> all = Arrays.asList(
                marker("1", "Ramp", "\"sports\": [\"Skateboard\", \"BMX\"]"),
                marker("2", "Kick", "\"sports\": [\"Scooter\"]"));
        // Ramp still shows with Skateboard off because BMX, its other sport, is still checked;
        // unchecking BMX too leaves only Kick.
        check(R.id.filter_skateboard, false);
        assertEquals(Arrays.asList("Kick", "Ramp"), titles(shops.filter(all)));
        check(R.id.filter_bmx, false);
        assertEquals(Collections.singletonList("Kick"), titles(shops.filter(all)));
        assertEquals(2, shops.getFilters().getNbFiltersApplied());
    }

    @Test
    public void aroundMeKeepsTheRadiusAndPicturesSplitTheRest() {
        MapManager spots = new SpotsMapManager(app, menu, listener, null);
        // Only the latitudes differ; both markers keep the default longitude from json, and only
        // Near has a gallery.
        ArrayList<MarkerModel> all = new ArrayList<>(Arrays.asList(
                marker("1", "Near", "\"latitude\": \"42.74000000\", \"gallery\": [\"https://img.example/a.jpg\"]"),
                marker("2", "Far", "\"latitude\": \"42.90000000\"")));
        LatLng me = new LatLng(42.70, 2.89); // Near is 4.4 km away, Far 22 km
        // The radius is in the same unit as the distances above: 10 keeps Near only, 30 keeps
        // both.
        assertEquals(Collections.singletonList("Near"), titles(spots.getMarkersAround(me, 10, all)));
        assertEquals(2, spots.getMarkersAround(me, 30, all).size());
        // A marker with a non-empty gallery counts as having pictures; the two lists split all of
        // the markers between them.
        assertEquals(Collections.singletonList("Near"), titles(spots.getMarkersWithPictures(all)));
        assertEquals(Collections.singletonList("Far"), titles(spots.getMarkersWithoutPictures(all)));
    }

    @Test
    public void anUpdatedListingReplacesTheOneWithItsId() {
        MapManager spots = new SpotsMapManager(app, menu, listener, null);
        // addMarker returns -1 for a new id, and the index of the marker it replaced when the id
        // is already present, here 0 for the first "7".
        assertEquals(-1, spots.addMarker(marker("7", "Old name", "")));
        assertEquals(-1, spots.addMarker(marker("8", "Other", "")));
        assertEquals(0, spots.addMarker(marker("7", "New name", "")));
        // The replaced marker is gone, so the list holds two markers, not three.
        assertEquals(Arrays.asList("New name", "Other"), titles(spots.getAllMarkers()));
    }

    @Test
    public void theListingsFileDropsShortCoordinatesAndFailsWhole() throws IOException {
        // The second listing's latitude has four decimals instead of the eight the others carry,
        // and that listing alone is dropped.
        List<PostListingModel> read = AppUtils.fromStreamToPostList(stream("[" + json("1", "Kept", "")
                + ", {\"ID\": \"2\", \"name\": \"Rounded\", \"latitude\": \"42.7013\", \"longitude\": \"2.89487120\"}]"), app);
        assertEquals(1, read.size());
        assertEquals("Kept", read.get(0).getName());

        // An object where a string is expected makes the whole read return null rather than a
        // partial list.
        assertNull(AppUtils.fromStreamToPostList(stream("[" + json("1", "Kept", "") + ", {\"ID\": \"2\", \"latitude\": {}}]"), app));
    }

    /** A marker goes to its popup in a Bundle; a region may travel the same way. */
    @Test
    public void aMarkerAndARegionComeBackFromAParcel() {
        // The coordinate strings come back as exact doubles (delta 0), and the listing object
        // survives inside the marker.
        MarkerModel marker = MarkerModel.CREATOR.createFromParcel(parcelled(marker("101", "Harbour Bowl", "")));
        assertEquals(42.701345, marker.getLatitude(), 0);
        assertEquals(2.8948712, marker.getLongitude(), 0);
        assertEquals("Harbour Bowl", marker.getTitle());
        assertEquals("101", marker.getObject().getId());

        RegionModel region = new RegionModel("7", "Occitanie", "", "occitanie", "publish", 12);
        Bundle extras = new Bundle();
        extras.putParcelable("region", region);
        // A Bundle that carries file descriptors can't be put into an Intent; the region adds
        // none.
        assertFalse(extras.hasFileDescriptors());
        Object copy = RegionModel.CREATOR.createFromParcel(parcelled(region));
        assertEquals(RegionModel.class, copy.getClass());
        // Writing the copy gives the same bytes as writing the original, so every field it writes
        // survives the round trip.
        assertArrayEquals(parcelled(region).marshall(), parcelled((Parcelable) copy).marshall());
    }

    private void check(int id, boolean checked) {
        ((CompoundButton) menu.findViewById(id)).setChecked(checked);
    }

    private static String json(String id, String name, String more) {
        // Every listing is a spot at the same coordinates; more is appended after these defaults
        // when it is not empty.
        return "{\"ID\": \"" + id + "\", \"name\": \"" + name + "\", \"listing_type\": \"spot\", \"latitude\": \"42.70134500\", "
                + "\"longitude\": \"2.89487120\"" + (more.isEmpty() ? "" : ", " + more) + "}";
    }

    /** A marker for a listing; keys given in {@code more} win over the defaults (the last value read wins). */
    private static MarkerModel marker(String id, String name, String more) {
        // The listing JSON is read with the app's Gson and wrapped in a marker with a null first
        // argument.
        return new MarkerModel(null, AppUtils.getGson().fromJson(json(id, name, more), PostListingModel.class));
    }

    private static List<String> titles(List<MarkerModel> markers) {
        List<String> titles = new ArrayList<>();
        for (MarkerModel m : markers) titles.add(m.getTitle());
        // Titles are sorted, so the assertions don't depend on the order in which filter returns
        // markers.
        Collections.sort(titles);
        return titles;
    }

    private static ByteArrayInputStream stream(String text) {
        // UTF-8 bytes of the text, for the stream-based listings parser.
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }
}
