/*
 * Shared base for the map screens. It wires a search bar, a filter menu, a three-way switch
 * between the spot, event and shop marker managers, and the floating buttons onto the map that the
 * parent fragment sets up. Text typed in the search field is debounced and fed both to the current
 * manager's marker search and to a region lookup, whose results fill two recycler lists; tapping
 * an entry moves the camera. Every filter change ends in filter(), which chains the manager's own
 * filters, the distance radius and the picture switch, then updates the counter label, the reset
 * button and the cluster items. The paths share state through currentMapManager, nbKms,
 * displayOnlyWithPictures and filterVisible, and all views are looked up in onViewCreated, so it
 * must run before the other methods read them.
 */
package com.cynorel.rmp.ui.mypark.maps;

import android.animation.LayoutTransition;
import android.content.res.Resources;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.SeekBar;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.cynorel.rmp.R;
import com.cynorel.rmp.adapter.marker.MarkerAdapter;
import com.cynorel.rmp.adapter.marker.RegionAdapter;
import com.cynorel.rmp.base.GPSTracker;
import com.cynorel.rmp.base.LoggedUser;
import com.cynorel.rmp.constant.RmpConstant;
import com.cynorel.rmp.models.markers.MarkerModel;
import com.cynorel.rmp.utils.AppUtils;
import com.cynorel.rmp.utils.Log;
import com.cynorel.rmp.utils.Toast;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.jakewharton.rxbinding.widget.RxTextView;
import com.tomandrieu.utilities.RecyclerItemClickListener;
import com.tomandrieu.utilities.SeeykoListeners;
import com.tomandrieu.utilities.SeeykoUtils;
import com.tomandrieu.utilities.SeeykoViewUtils;
import com.tomandrieu.utilities.StringUtils;
import com.tomandrieu.utilities.segmentedbutton.SegmentedButtonGroup;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import net.sharewire.googlemapsclustering.Cluster;

import rx.android.schedulers.AndroidSchedulers;

/**
 * Abstract base class, so the map fragments share the same features (filter, search, view management).
 */
public abstract class SearchMapFragment extends MapFragment {

    /**
     * Log tag used by the location-button and region-search messages.
     */
    private static final String TAG = "SearchMapFragment";

    // Constants
    protected static final float ZOOM_MARKER = 13;
    /**
     * Camera zoom for city results in the search list, three levels wider than ZOOM_MARKER (13),
     * the zoom used for single places.
     */
    protected static final float ZOOM_CITY = 10;

    // View
    private AppCompatImageButton filterBtn;
    /**
     * Badge shown next to the filter button whenever filter() counts at least one applied filter.
     */
    private AppCompatImageView filterNotifier;
    /**
     * Starts GONE in onViewCreated; afterwards its visibility is toggled by the filterBtn click
     * handler, which keeps filterVisible in step with it.
     */
    private View filterMenu;
    /**
     * Distance slider; its top position means no radius limit, and it stays disabled until a
     * location is known or location access is granted.
     */
    private SeekBar aroundMeFilter;
    /**
     * Three positions: 0 all markers, 1 only with pictures, 2 only without; the chosen position is
     * copied into displayOnlyWithPictures.
     */
    private SegmentedButtonGroup withPictureSwitchGroup;
    /**
     * Recoloured and enabled or disabled by filter() depending on whether any filter differs from
     * its default.
     */
    private CardView resetFiltersButton;
    protected View mapManagerBtns;
    /**
     * Cards and labels for the spot, event and shop managers at positions 0, 1 and 2;
     * updateMapManagerButtonColor highlights the selected one.
     */
    private CardView spotsManagerBtn;
    private CardView eventsManagerBtn;
    private CardView shopsManagerBtn;
    private AppCompatTextView spotsManagerBtnText;
    private AppCompatTextView eventsManagerBtnText;
    private AppCompatTextView shopsManagerBtnText;
    /**
     * Shown while a region lookup in regionSearch is waiting for its answer.
     */
    private ProgressBar regionLoadingBar;
    /**
     * Shows the count of markers left after filter(), with a space as grouping separator, e.g. 1
     * 234.
     */
    private AppCompatTextView nbMarkersTV;
    /**
     * Card that flips the map between normal and satellite types and swaps its own image and label
     * to match.
     */
    private CardView toggleMapType;

    // Data
    private int nbKms;
    /**
     * Theme colours resolved in onViewCreated: the selected manager card takes its own colour, the
     * other two take notSelectedColor.
     */
    private int spotsColor,eventsColor,shopsColor,notSelectedColor;
    /**
     * Picture filter mode mirroring the segmented group: 0 none, 1 with pictures, 2 without.
     * Together with nbKms (a radius in km, or RmpConstant.MAX_KMS_AROUND_ME for no limit) it forms
     * the fragment-side filter state read by filter().
     */
    private int displayOnlyWithPictures;

    /**
     * Search mode passed to the manager's getSubList; set to "name" in onViewCreated and
     * changeable by subclasses through setCurrentSearchType.
     */
    protected String currentSearchType;
    /**
     * Label above the slider; it is also a tap target that asks for location permission while the
     * slider is disabled.
     */
    private AppCompatTextView nbKmsTextView;

    // Recycler view
    public MarkerAdapter mAdapter;
    /**
     * Holds the region names from regionSearch, trimmed there to at most two.
     */
    public RegionAdapter regionAdapter;
    /**
     * Mirrors whether filterMenu is open. hideAll and the focus listener set it to true before
     * performClick, so the click handler always takes its closing branch.
     */
    private boolean filterVisible;
    /**
     * Marker results and region results; toggleRecyclerView shows or hides both together.
     */
    protected RecyclerView mSearchRecyclerView, mSearchRegionRecyclerView;

    // Search Bar
    protected EditText searchView;
    /**
     * Container of the search bar; a LayoutTransition animates its size changes when its content
     * changes height.
     */
    private CardView mapBar;
    protected View search_filterLayout;

    /**
     * Resolves theme colours, looks up every view, then wires the search bar, the lists and the
     * floating buttons. The lookups must come before setUpSearchBar, buildRecyclerView and
     * setupFABs, which dereference these fields.
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // One TypedValue is reused: each resolveAttribute call overwrites it, so every colour is
        // read from data right after its own resolve.
        TypedValue typedValue = new TypedValue();
        Resources.Theme theme = getActivity().getTheme();
        theme.resolveAttribute(R.attr.spotsColor, typedValue, true);
        spotsColor = typedValue.data;

        theme.resolveAttribute(R.attr.spotsPastelColor, typedValue, true);
        int spotsPastelColor = typedValue.data;

        theme.resolveAttribute(R.attr.eventsColor, typedValue,true);
        eventsColor = typedValue.data;

        theme.resolveAttribute(R.attr.eventsPastelColor,typedValue, true);
        int eventsPastelColor = typedValue.data;

        theme.resolveAttribute(R.attr.shopsColor, typedValue,true);
        shopsColor = typedValue.data;

        theme.resolveAttribute(R.attr.shopsPastelColor,typedValue, true);
        int shopsPastelColor = typedValue.data;

        theme.resolveAttribute(R.attr.notSelectedColor,typedValue, true);
        notSelectedColor = typedValue.data;

        // Search manager
        searchView = view.findViewById(R.id.search_edit_text);
        search_filterLayout = view.findViewById(R.id.map_search_filter_layout);
        filterBtn = view.findViewById(R.id.filter_button);
        filterNotifier = view.findViewById(R.id.filter_notifier);
        mSearchRecyclerView = view.findViewById(R.id.searchRecyclerView);
        mapBar = view.findViewById(R.id.map_bar);

        // Filter manager
        filterMenu = view.findViewById(R.id.filter_menu);
        // The menu starts closed, matching filterVisible = false set in setUpSearchBar.
        filterMenu.setVisibility(View.GONE);
        aroundMeFilter = view.findViewById(R.id.filter_around_me_seekbar);
        nbKmsTextView = view.findViewById(R.id.filter_around_me_text_view);
        resetFiltersButton = view.findViewById(R.id.reset_filters);
        toggleMapType = view.findViewById(R.id.toggleMapTypeButton);
        withPictureSwitchGroup = view.findViewById(R.id.filter_pictures_group);
        nbMarkersTV = view.findViewById(R.id.nb_markers_text_view);

        // Map manager
        mapManagerBtns = view.findViewById(R.id.map_manager_btns);
        spotsManagerBtn = view.findViewById(R.id.spots_map_manager_btn);
        eventsManagerBtn = view.findViewById(R.id.events_map_manager_btn);
        shopsManagerBtn = view.findViewById(R.id.shops_map_manager_btn);
        spotsManagerBtnText = view.findViewById(R.id.spots_map_manager_btn_text);
        eventsManagerBtnText = view.findViewById(R.id.events_map_manager_btn_text);
        shopsManagerBtnText = view.findViewById(R.id.shops_map_manager_btn_text);

        regionLoadingBar = view.findViewById(R.id.regionLoadingBar);

        // Region manager
        mSearchRegionRecyclerView = view.findViewById(R.id.searchRegionRecyclerView);

        // Default search mode for textSearch until a subclass calls setCurrentSearchType.
        this.currentSearchType = "name";

        // Without a known location the distance filter has nothing to measure from;
        // onLocationAccessGranted enables the slider again.
        if (!gpsTracker.hasLocation())
            aroundMeFilter.setEnabled(false);

        setUpSearchBar();
        buildRecyclerView();
        setupFABs();
    }

    // Floating action buttons
    protected FloatingActionButton mCenterLocation;
    protected FloatingActionButton mAddObject;
    private FloatingActionButton mMoreInfo;
    /**
     * Finds the three buttons through getView() and wires only those present in the layout; a
     * layout without one of them simply skips its listener.
     */
    private void setupFABs() {

        mCenterLocation = getView().findViewById(R.id.center_location);
        mAddObject = getView().findViewById(R.id.add_object);
        mMoreInfo = getView().findViewById(R.id.more_info);

        if (mCenterLocation != null) {
            mCenterLocation.setOnClickListener(view -> {
                Log.e(TAG, "centerLocation click");
                // Centring only runs when checkForLocationPermission reports access; otherwise
                // nothing else happens here.
                if (checkForLocationPermission()) {
                    Log.e(TAG, "centerLocation permission OK");
                    centerLocation();
                    // Closing the lists and filter menu as the camera starts moving leaves the map
                    // unobstructed.
                    hideAll();
                } else {
                    Log.e(TAG, "centerLocation permission KO");
                }
            });
        }

        if (mAddObject != null) {
            mAddObject.setOnClickListener(view -> {
                // Adding a listing requires a signed-in user; anyone else gets the sign-in
                // snackbar anchored on the main menu layout.
                if (LoggedUser.getInstance(getContext()).userIsLoggedIn()) {
                    AppUtils.addOrEditListing(getContext());
                } else {
                    AppUtils.showAuthSnackbar(getActivity().findViewById(R.id.activity_main_menu_layout));
                }
            });
        }
        if(mMoreInfo != null) {
            mMoreInfo.setOnClickListener(view -> {
                Log.e("TAG",currentMapManager.getName());
                // The help text is found by building a resource name from the current listing
                // type: for a type X the string is map_more_info_X, so each listing type needs a
                // matching string resource for getString to succeed.
                int strRes = SeeykoUtils.getIdentifier("map_more_info_" + currentMapManager.getListingType(),"string",getClassContext());
                SeeykoViewUtils.showBottomSheetWithText((AppCompatActivity) getActivity(),getString(strRes));
            });
        }

    }

    /**
     * Set up the search bar functionalities
     * ClickListener on buttons
     */
    private void setUpSearchBar() {
        // The menu starts closed; the click handler below flips this flag after using its old
        // value.
        filterVisible = false;

        filterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Icon and visibility come from the value before the flip: with filterVisible
                // false, the close icon appears, the menu becomes VISIBLE and the flag turns true;
                // the next click restores the list icon, hides the menu and sets the flag back to
                // false.
                filterBtn.setImageDrawable(VectorDrawableCompat.create(getResources(), filterVisible ? R.drawable.ic_list_shrinked_bottom_black : R.drawable.ic_close_black, getClassContext().getTheme()));
                filterMenu.setVisibility(filterVisible ? View.GONE : View.VISIBLE);
                filterVisible = !filterVisible;
            }
        });


        toggleMapType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only normal and satellite are alternated; any other map type falls to the else
                // branch and becomes normal.
                if (mMap.getMapType() == GoogleMap.MAP_TYPE_NORMAL) {
                    mMap.setMapType(GoogleMap.MAP_TYPE_SATELLITE);

                    ((AppCompatImageView) toggleMapType.findViewById(R.id.toggleMapTypeBackground)).setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.map_satellite, getClassContext().getTheme()));
                    ((AppCompatTextView) toggleMapType.findViewById(R.id.toggleMapTypeText)).setText(getResources().getString(R.string.satellite));
                } else {
                    mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);

                    ((AppCompatImageView) toggleMapType.findViewById(R.id.toggleMapTypeBackground)).setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.map_classic, getClassContext().getTheme()));
                    ((AppCompatTextView) toggleMapType.findViewById(R.id.toggleMapTypeText)).setText(getResources().getString(R.string.classic));
                }
            }
        });

        aroundMeFilter.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The top of the slider means no limit: the label shows the infinity sign and
                // nbKms gets RmpConstant.MAX_KMS_AROUND_ME, which filter() treats as the distance
                // filter being off.
                if (progress == seekBar.getMax()) {
                    SearchMapFragment.this.nbKmsTextView.setText(String.format(getString(R.string.filter_around_me_kms), "\u221E"));
                    nbKms = RmpConstant.MAX_KMS_AROUND_ME;
                } else {
                    // Any other position is a radius in km, e.g. progress 25 shows 25 in the label
                    // and sets nbKms to 25.
                    nbKmsTextView.setText(String.format(getString(R.string.filter_around_me_kms), String.valueOf(progress)));
                    nbKms = progress;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Filtering waits until the finger lifts, so dragging does not rebuild the
                // clusters on every step; only a finite radius is sent to analytics.
                filter();
                if (nbKms != RmpConstant.MAX_KMS_AROUND_ME) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("nbKms", nbKms);
                    FirebaseAnalytics.getInstance(getContext()).logEvent("filter_around_me", bundle);
                }
            }
        });

        // Tapping the label: a disabled slider means no access yet, so permission is requested; an
        // enabled slider with no known position only gets a hint to turn location on.
        nbKmsTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("=>","click on aroud me seekbar");
                if(!aroundMeFilter.isEnabled())
                    checkForLocationPermission();
                else if(!gpsTracker.hasLocation())
                    Toast.makeText(getActivity(),getString(R.string.error_suggest_turn_on_location),Toast.LENGTH_SHORT).show();
            }
        });

        // Same handling as the label, for taps on the slider itself.
        aroundMeFilter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.e("=>","click on aroud me seekbar");
                if(!aroundMeFilter.isEnabled())
                    checkForLocationPermission();
                else if(!gpsTracker.hasLocation())
                    Toast.makeText(getActivity(),getString(R.string.error_suggest_turn_on_location),Toast.LENGTH_SHORT).show();
            }
        });

        withPictureSwitchGroup.setOnPositionChangedListener(new SegmentedButtonGroup.OnPositionChangedListener() {
            @Override
            public void onPositionChanged(int position) {
                Log.e("=>","pictures : " + position);
                Bundle bundle = new Bundle();
                // The analytics value maps positions 0, 1 and 2 to the all, with and without
                // strings. The event is skipped while no manager is selected, but the position is
                // still stored; filter() then returns early.
                bundle.putString("onlyPictures", getString(position == 0 ? R.string.all : position == 1 ? R.string.with : R.string.without));
                if (currentMapManager != null)
                    FirebaseAnalytics.getInstance(getContext()).logEvent(String.format("filter_%s_only_picture", currentMapManager.getName()), bundle);
                displayOnlyWithPictures = position;
                filter();
            }
        });

        // Positions 0, 1 and 2 select spots, events and shops; setCurrentMapManager ignores a tap
        // on the manager already shown.
        spotsManagerBtn.setOnClickListener(view -> {
            setCurrentMapManager(0);
        });

        eventsManagerBtn.setOnClickListener(view -> {
            setCurrentMapManager(1);
        });

        shopsManagerBtn.setOnClickListener(view -> {
            setCurrentMapManager(2);
        });

        // Animate the HeightChanging in the expanded search bar
        LayoutTransition layoutTransition = new LayoutTransition();
        layoutTransition.enableTransitionType(LayoutTransition.CHANGING);

        mapBar.setLayoutTransition(layoutTransition);

        setupSearchView();

        // Starts the slider at 100; when this changes the progress, onProgressChanged sets the
        // label and nbKms for that position.
        aroundMeFilter.setProgress(100);
        // reset() returns the slider, the manager filters, the search text and the picture switch
        // to their defaults.
        resetFiltersButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reset();
            }
        });
        setupSearchView();
    }

    @Override
    public void onLocationAccessGranted() {
        aroundMeFilter.setEnabled(true);
        gpsTracker.updateLocation(new SeeykoListeners.SimpleCallbackListener() {
            @Override
            public void load() {
            }

            @Override
            public void callback(Object response) {
                zoomOnUser();
            }
        });
    }

    /**
     * Sets the search hint and reacts to text input and focus on the search field
     */
    public void setupSearchView() {
        // The first hint names spots, the manager selected in onMapReady; filter() later rewrites
        // it with the current manager's plural name.
        searchView.setHint(getString(R.string.hint_map_search, getString(R.string.spots).toLowerCase()));


        // Each text change restarts a 400 ms timer and only the last value is handled, so fast
        // typing triggers one search. Results move to the main thread because debounce emits on a
        // background scheduler and the handler touches views.
        RxTextView.textChanges(searchView)
                .debounce(400, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread()).subscribe(charSequence -> {
            // The lists open only for non-empty text. The marker search runs in both cases and
            // fills the list with all markers when the text is empty, while regionSearch ignores
            // empty text.
            if (searchView.getText().length() > 0)
                toggleRecyclerView(true);
            else
                toggleRecyclerView(false);
            textSearch();
            regionSearch(StringUtils.firstCharUppercase(searchView.getText().toString()));
        });

        searchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean focus) {
                // Forcing the flag to true makes performClick close the menu whether or not it was
                // open. This runs on both gaining and losing focus; the lists open only on gaining
                // it.
                filterVisible = true;
                filterBtn.performClick(); // hide the filter menu
                if (focus) {
                    toggleRecyclerView(true);
                }
            }
        });
    }

    /**
     * Builds the search result and region recycler views and their click listeners
     */
    protected RecyclerView.OnItemTouchListener buildRecyclerView() {
        // Set up the recycler view
        mSearchRecyclerView.setHasFixedSize(true);
        // Both lists start with empty adapters; textSearch and regionSearch later replace their
        // contents. setHasFixedSize tells the RecyclerView that content changes do not change its
        // own size.
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());
        // specify an adapter
        mAdapter = new MarkerAdapter(new ArrayList<MarkerModel>(), getContext());
        mSearchRecyclerView.setLayoutManager(linearLayoutManager);
        mSearchRecyclerView.setAdapter(mAdapter);

        final LinearLayoutManager linearLayoutManagerRegion = new LinearLayoutManager(getContext());
        // specify an adapter
        regionAdapter = new RegionAdapter(new ArrayList<String>(), getContext());
        mSearchRegionRecyclerView.setLayoutManager(linearLayoutManagerRegion);
        mSearchRegionRecyclerView.setAdapter(regionAdapter);

        Log.e("=>","classic add on item touch");

        RecyclerView.OnItemTouchListener onItemTouchListener = new RecyclerItemClickListener(getContext(), mSearchRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Log.e("=>","click on item  : " + position);
                MarkerModel myMarker = mAdapter.getItem(position);
                // City entries only move the camera to ZOOM_CITY; other markers zoom to
                // ZOOM_MARKER over 700 ms and then open their info window.
                if ("city".equals(myMarker.getObject().get("type"))) {
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(myMarker.getLatitude(), myMarker.getLongitude()), ZOOM_CITY));
                } else {
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(myMarker.getLatitude(), myMarker.getLongitude()), ZOOM_MARKER), 700, new GoogleMap.CancelableCallback() {
                        @Override
                        public void onFinish() {
                            showMarkerInfo(myMarker);
                        }

                        // The info window also opens when the animation is interrupted, e.g. by a
                        // user gesture, so tapping a result always shows it.
                        @Override
                        public void onCancel() {
                            Log.e("=>","move camera cancel");
                            showMarkerInfo(myMarker);
                        }
                    });
                }
                // Runs right after the animation starts, not after it ends, so the lists and menu
                // close at once.
                hideAll();
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }

        });
        mSearchRecyclerView.addOnItemTouchListener(onItemTouchListener);

        RecyclerView.OnItemTouchListener regionTouchListener = new RecyclerItemClickListener(getContext(), mSearchRegionRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Log.e("=>","click on item  : " + position);
                String regionText = regionAdapter.getItem(position);

                LatLngBounds.Builder latLngBoundBuilder = new LatLngBounds.Builder();
                // The region name is normalized and its first letter capitalized before the
                // manager looks up markers in that region.
                List<MarkerModel> items = currentMapManager.getSubListForRegions(StringUtils.firstCharUppercase(StringUtils.normalize(regionText)));

                // The empty check is required because LatLngBounds.Builder.build throws when no
                // point was included. With items, the camera fits the box around all of them with
                // 500 px padding.
                if (!items.isEmpty()) {
                    for (int i = 0; i < items.size(); i++) {
                        latLngBoundBuilder.include(items.get(i).getPosition());
                    }
                    CameraUpdate cu = CameraUpdateFactory.newLatLngBounds(latLngBoundBuilder.build(), 500);
                    mMap.animateCamera(cu);
                } else {
                    Toast.makeText(getActivity(), getString(R.string.no_location_in_this_region), Toast.LENGTH_SHORT).show();
                }
                hideAll();
            }

            @Override
            public void onLongItemClick(View view, int position) {

            }

        });
        mSearchRegionRecyclerView.addOnItemTouchListener(regionTouchListener);

        // Only the marker-list listener is returned; the region listener stays attached without a
        // handle.
        return onItemTouchListener;
    }

    @Override
    public boolean onClusterClick(Cluster<MarkerModel> cluster) {
        // Zooms one level deeper, rounded down to a whole level: at zoom 11.4 the target is
        // floor(12.4) = 12. The move is animated over 400 ms and centred on the cluster.
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(cluster.getLatitude(), cluster.getLongitude()), (float) Math.floor(mMap.getCameraPosition().zoom + 1)), 400, null);
        hideAll();
        // Returning true marks the click as handled.
        return true;
    }

    @Override
    public boolean onClusterItemClick(MarkerModel item) {
        showMarkerInfo(item);
        hideAll();
        return true;
    }

    /**
     * Opens the info window for a marker unless the window already open sits at the same position,
     * so a repeated tap on the same marker leaves the open window as it is.
     */
    public void showMarkerInfo(MarkerModel marker) {
        Log.e("onMarkerClick", marker.getTitle() + " : " + marker.getObject().getListingType() + " : " + marker.getObject().getCategories());

        if (currentMapManager.getInfoWindow() == null ||
                !currentMapManager.getInfoWindow().getPosition().equals(marker.getPosition())) {
            currentMapManager.toggleInfoWindow(marker, infoWindowManager, true, true, SearchMapFragment.this);
        }

        // Collects the current manager's markers inside the visible map area; the list feeds only
        // the log line below.
        LatLngBounds bounds = mMap.getProjection()
                .getVisibleRegion().latLngBounds;

        ArrayList<MarkerModel> markers = new ArrayList<>();

        for (int i = 0; i < currentMapManager.getAllMarkers().size(); i++) {
            if (bounds.contains(currentMapManager.getAllMarkers().get(i).getPosition())) {
                markers.add(currentMapManager.getAllMarkers().get(i));
            }
        }

        Log.e(marker.getTitle(), "near markers : " + markers.toString());
    }

    /**
     * This function is called when you are searching listings.
     * Fills the search adapter with the markers matching the query
     */
    public void textSearch() {
        // With no manager selected there is nothing to search, and the adapter keeps its contents.
        if (currentMapManager == null) return;
        ArrayList<MarkerModel> result;
        String query = searchView.getText().toString();
        // Empty text shows every marker of the manager; otherwise the manager matches the text
        // using currentSearchType. Both results are cast to ArrayList, so the manager must return
        // that type.
        if (query.length() > 0) {
            result = (ArrayList<MarkerModel>) currentMapManager.getSubList(query, currentSearchType);
        } else {
            result = (ArrayList<MarkerModel>) currentMapManager.getAllMarkers();
        }
        mAdapter.filterList(result);
    }

    private void regionSearch(String firstCharUppercase) {
        // Empty text leaves the region list untouched. Otherwise the list is cleared and hidden,
        // and the loading bar shows until the answer arrives.
        if (!firstCharUppercase.isEmpty()) {
            regionLoadingBar.setVisibility(View.VISIBLE);
            regionAdapter.setRegions(new ArrayList<String>());
            mSearchRegionRecyclerView.setVisibility(View.GONE);
            // The observer is bound to the view lifecycle, so answers arriving after the view is
            // destroyed are not delivered.
            markersViewModel.getRegions(firstCharUppercase).observe(getViewLifecycleOwner(), model -> {
                regionLoadingBar.setVisibility(View.GONE);
                Log.e(TAG, "data: " + model.getData());
                if (model.getData() != null) {
                    if (model.getData() instanceof ArrayList) {
                        ArrayList<String> values = (ArrayList<String>) model.getData();

                        // count is fixed before the loop, and each pass with i >= 2 removes the
                        // item at index 2, so the tail shrinks one item per pass. With 5 regions,
                        // passes 2, 3 and 4 remove three items and 2 remain; with 2 or fewer,
                        // nothing is removed.
                        int count = values.size();

                        // keep only the first two regions
                        for (int i = 0; i < count; i++) {
                            if (i >= 2) {
                                values.remove(2);
                            }
                        }
                        regionAdapter.setRegions(values);
                    } else {
                        // A non-list answer or null data counts as a failed request: the list is
                        // hidden and an error toast shown.
                        mSearchRegionRecyclerView.setVisibility(View.GONE);
                        Toast.makeText(getActivity(), getString(R.string.error_firebase_request), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    mSearchRegionRecyclerView.setVisibility(View.GONE);
                    Toast.makeText(getActivity(), getString(R.string.error_firebase_request), Toast.LENGTH_SHORT).show();
                }
                // The final visibility depends only on what the adapter holds; in the error cases
                // the adapter was emptied when the request started, so the list stays hidden.
                mSearchRegionRecyclerView.setVisibility(regionAdapter.getItemCount() > 0 ? View.VISIBLE : View.GONE);
            });
        }
    }

    /**
     * Filter every markers thanks to different filters available in the menu and clustering the markers
     */
    @Override
    public void filter() {

        // Until a manager is chosen nothing can be filtered; the counter, badge and clusters stay
        // as they are.
        if (currentMapManager == null)
            return;

        ArrayList<MarkerModel> filteredMarkers = new ArrayList<>();

        // Apply custom  filter, Overrided
        filteredMarkers = currentMapManager.filter(currentMapManager.getAllMarkers());
        // The manager reports how many of its own filters are active, and the distance and picture
        // filters below each add one, e.g. two manager filters plus a 5 km radius give 3.
        int nbFilterApplied = currentMapManager.getFilters().getNbFiltersApplied();

        // Filter depending the user geolocation
        if (nbKms != RmpConstant.MAX_KMS_AROUND_ME && gpsTracker.hasLocation()) {
            // The radius only applies when a location is known; without one, a finite slider value
            // is ignored and not counted.
            filteredMarkers = currentMapManager.getMarkersAround(new LatLng(gpsTracker.getLatitude(), gpsTracker.getLongitude()), nbKms, filteredMarkers);
            nbFilterApplied++;
        }

        // Display only markers with or without pictures
        if (displayOnlyWithPictures == 1) {
            // Position 1 keeps markers with pictures and 2 keeps those without; 0 skips this step
            // and is not counted.
            filteredMarkers = currentMapManager.getMarkersWithPictures(filteredMarkers);
            nbFilterApplied++;
        } else if (displayOnlyWithPictures == 2) {
            filteredMarkers = currentMapManager.getMarkersWithoutPictures(filteredMarkers);
            nbFilterApplied++;
        }

        // The reset button is greyed out only when all three filter sources are at their defaults:
        // unlimited radius, picture position 0 and no active manager filter.
        if (nbKms == RmpConstant.MAX_KMS_AROUND_ME && displayOnlyWithPictures == 0 && !currentMapManager.getFilters().isActive())
            disableResetBtn();
        else
            enableResetBtn();

        // The cast assumes the default locale's NumberFormat is a DecimalFormat. Grouping uses a
        // space, so 12345 markers reads 12 345.
        DecimalFormat df = (DecimalFormat) NumberFormat.getInstance(Locale.getDefault());
        DecimalFormatSymbols symbols = df.getDecimalFormatSymbols();
        symbols.setGroupingSeparator(' ');
        df.setDecimalFormatSymbols(symbols);
        // More than one marker uses the displayed_m string, while zero or one uses displayed; the
        // manager's name is also chosen by the count.
        if (filteredMarkers.size() > 1) {
            nbMarkersTV.setText(df.format(filteredMarkers.size()) + " " + currentMapManager.getName(filteredMarkers.size()).toLowerCase() + " " + getString(R.string.displayed_m).toLowerCase());
        } else {
            nbMarkersTV.setText(df.format(filteredMarkers.size()) + " " + currentMapManager.getName(filteredMarkers.size()).toLowerCase() + " " + getString(R.string.displayed).toLowerCase());
        }

        searchView.setHint(getString(R.string.hint_map_search, currentMapManager.getNamePlural().toLowerCase()));

        // The badge next to the filter button reflects the total computed above.
        if (nbFilterApplied > 0) {
            filterNotifier.setVisibility(View.VISIBLE);
        } else {
            filterNotifier.setVisibility(View.GONE);
        }

        // The filtered list replaces all cluster items, and onCameraIdle has the cluster manager
        // regroup them for the current camera without waiting for a camera move.
        if (clusterManager != null) {
            clusterManager.setItems(filteredMarkers);
            clusterManager.onCameraIdle();
        }

    }

    @Override
    public void reset() {
        // Returns the slider, the manager filters, the search text and the picture switch to their
        // defaults. When the text was not already empty, clearing it also reaches the debounced
        // handler, which reloads the list with all markers.
        aroundMeFilter.setProgress(100);
        currentMapManager.getFilters().reset();
        searchView.setText("");
        withPictureSwitchGroup.setPosition(0, true);
        // The button is greyed out directly instead of waiting for filter().
        disableResetBtn();
    }

    /**
     * Closes both result lists and the filter menu; setting the flag to true first makes the
     * filter button's handler take its closing branch.
     */
    protected void hideAll() {
        toggleRecyclerView(false);
        filterVisible = true;
        filterBtn.performClick(); // hide the filter menu
    }

    protected void toggleRecyclerView(boolean visible) {
        // The lists may only be shown while there is search text; with empty text both are hidden
        // even when visible is true.
        if (searchView.getText().length() > 0) {
            mSearchRecyclerView.setVisibility(visible ? View.VISIBLE : View.GONE);
            mSearchRegionRecyclerView.setVisibility(visible ? View.VISIBLE : View.GONE);
        } else {
            mSearchRecyclerView.setVisibility(View.GONE);
            mSearchRegionRecyclerView.setVisibility(View.GONE);
        }
    }

    private void enableResetBtn() {
        // Both reset-button styles use the resolved resourceId, so the theme attributes must point
        // to resources rather than literal colour values.
        TypedValue typedValue = new TypedValue();
        getActivity().getTheme().resolveAttribute(R.attr.colorPrimary, typedValue, true);
        resetFiltersButton.findViewById(R.id.reset_button_background).setBackgroundResource(typedValue.resourceId);

        typedValue = new TypedValue();
        getActivity().getTheme().resolveAttribute(R.attr.colorOnSecondary, typedValue, true);
        ((AppCompatTextView) resetFiltersButton.findViewById(R.id.reset_button_tv)).setTextColor(getContext().getResources().getColor(typedValue.resourceId));
        ((AppCompatImageView) resetFiltersButton.findViewById(R.id.reset_button_image)).setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(getContext(), typedValue.resourceId), PorterDuff.Mode.SRC_IN));

        resetFiltersButton.setEnabled(true);
    }

    /**
     * The greyed style is shown when no filter differs from its default; the button also stops
     * accepting clicks.
     */
    private void disableResetBtn() {
        TypedValue typedValue = new TypedValue();
        getContext().getTheme().resolveAttribute(R.attr.colorOnBackground, typedValue, true);
        resetFiltersButton.findViewById(R.id.reset_button_background).setBackgroundResource(typedValue.resourceId);

        typedValue = new TypedValue();
        getContext().getTheme().resolveAttribute(R.attr.backgroundColor, typedValue, true);
        ((AppCompatTextView) resetFiltersButton.findViewById(R.id.reset_button_tv)).setTextColor(getContext().getResources().getColor(typedValue.resourceId));
        ((AppCompatImageView) resetFiltersButton.findViewById(R.id.reset_button_image)).setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(getContext(), typedValue.resourceId), PorterDuff.Mode.SRC_IN));

        resetFiltersButton.setEnabled(false);
    }

    /**
     * Runs when the parent reports a loading step. currentMapManager falls back to spotsMapManager
     * when unset, and filter() runs for every status so the clusters match the markers loaded so
     * far.
     */
    @Override
    public void callback(Object response) {
        super.callback(response);

        if(currentMapManager == null) {
            currentMapManager = spotsMapManager;
        }

        // A finished server update hides the overlay and stores the markers locally; a local or
        // static load only hides the overlay. Both switch back to the spots manager.
        if (getStatus().equals(MapLoadingState.FINISH_UPDATING)) {
            loadFinish(response);
        } else if (getStatus().equals(MapLoadingState.FINISH_LOADING_LOCAL) || getStatus().equals(MapLoadingState.LOAD_FROM_STATIC)) {
            SeeykoViewUtils.fadeView(progressOverlay, View.GONE, 0f, 200);
            currentMapManager = spotsMapManager;
        }

        filter();
    }

    private void loadFinish(Object response) {
        // The response must be a list of listing models; it is written to the local database
        // through AsyncTask.execute, off the main thread.
        SeeykoViewUtils.fadeView(progressOverlay, View.GONE, 0f, 200);
        currentMapManager = spotsMapManager;
        Log.e("SearchMapFragment","load finish: " + currentMapManager.getAllMarkers().size());

        // Update local db
        Log.e("SearchMapFragment","write markers updated");
        AsyncTask.execute(() -> markersViewModel.writeMarkers((List<com.cynorel.rmp.models.listing.PostListingModel>) response));
    }

    @Override
    public void load() {
        SeeykoViewUtils.fadeView(progressOverlay, View.VISIBLE, 1f, 200);
    }

    protected void setCurrentMapManager(int type) {
        // A tap on the manager already shown does nothing. Otherwise the map is cleared and the
        // old manager's filters hidden before switching, and any type that matches neither events
        // nor shops selects spots.
        if (currentMapManager == null || type != currentMapManager.getPosition()) {
            mMap.clear();
            if (currentMapManager != null)
                currentMapManager.getFilters().hide();
            if (type == eventsMapManager.getPosition()) {
                currentMapManager = eventsMapManager;
            } else if (type == shopsMapManager.getPosition()) {
                currentMapManager = shopsMapManager;
            } else {
                currentMapManager = spotsMapManager;
            }

            // Set the right adapter, right data and filter
            setAdapterAndInfoWindow();

            updateMapManagerButtonColor();

        }
    }

    private void setAdapterAndInfoWindow() {
        // filter() only runs once the adapter, the manager and the info window manager exist. Any
        // open info window is then closed, and the new manager's filter controls are shown.
        if ((mAdapter != null) && currentMapManager != null && infoWindowManager != null)
            filter();

        if (infoWindowManager.currentWindow != null && infoWindowManager.currentContainer != null && infoWindowManager.isOpen())
            infoWindowManager.hide(infoWindowManager.currentWindow, true);

        currentMapManager.getFilters().show();
    }

    private void updateMapManagerButtonColor() {
        // All labels are reset to normal before the selected one is made bold, so exactly one is
        // bold for positions 0 to 2; any other position leaves all labels normal and the card
        // colours unchanged.
        int position = currentMapManager.getPosition();
        spotsManagerBtnText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        eventsManagerBtnText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        shopsManagerBtnText.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

        if (position == 0) {
            spotsManagerBtnText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            spotsManagerBtn.setCardBackgroundColor(spotsColor);
            eventsManagerBtn.setCardBackgroundColor(notSelectedColor);
            shopsManagerBtn.setCardBackgroundColor(notSelectedColor);
        } else if (position == 1) {
            eventsManagerBtnText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            spotsManagerBtn.setCardBackgroundColor(notSelectedColor);
            eventsManagerBtn.setCardBackgroundColor(eventsColor);
            shopsManagerBtn.setCardBackgroundColor(notSelectedColor);
        } else if (position == 2) {
            shopsManagerBtnText.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
            spotsManagerBtn.setCardBackgroundColor(notSelectedColor);
            eventsManagerBtn.setCardBackgroundColor(notSelectedColor);
            shopsManagerBtn.setCardBackgroundColor(shopsColor);
        }
    }

    /**
     * Lets subclasses switch the mode used by textSearch; it takes effect on the next search.
     */
    protected void setCurrentSearchType(String currentSearchType) {
        this.currentSearchType = currentSearchType;
    }

    private void centerLocation() {

        Log.e("centerLocation", "lat=" + gpsTracker.getLatitude() + ", lng=" + gpsTracker.getLongitude());

        // With no position yet the tracker is asked for one: its load callback shows the
        // turn-on-location hint and its result callback zooms on the user. With a position, the
        // camera moves at once.
        if (!gpsTracker.hasLocation()) {
            gpsTracker.updateLocation(new SeeykoListeners.SimpleCallbackListener() {

                @Override
                public void load() {
                    Log.e("centerLocation", "lat=" + gpsTracker.getLatitude() + ", lng=" + gpsTracker.getLongitude());
                    Toast.makeText(getContext(), getString(R.string.error_suggest_turn_on_location), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void callback(Object response) {
                    zoomOnUser();
                }
            });
        } else {
            zoomOnUser();
        }
    }

    protected void zoomOnUser() {
        // NULL_DOUBLE marks an unknown location
        if (gpsTracker.getLatitude() != GPSTracker.NULL_DOUBLE && gpsTracker.getLongitude() != GPSTracker.NULL_DOUBLE) {
            // Showing the location dot needs location permission at runtime; the camera then moves
            // to the user at zoom 13 with north up.
            getMap().setMyLocationEnabled(true);
            CameraPosition target = new CameraPosition.Builder().target(new LatLng(gpsTracker.getLatitude(), gpsTracker.getLongitude())).zoom(13f).bearing(0).build();
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(target));
        }
    }

    /**
     * Selects the spots manager, sets up the info window and closes the menus on map click
     *
     * @param googleMap
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        // After the parent sets up the map, spots become the selected manager, with its filters
        // shown and its button highlighted.
        super.onMapReady(googleMap);

        currentMapManager = spotsMapManager;
        setAdapterAndInfoWindow();
        updateMapManagerButtonColor();

        mMap.setOnMapClickListener(latLng -> {
            Log.e("=>","map clicked");
            // A map tap closes an open info window unless the tap lands on the window's own
            // position, then closes the lists and the menu.
            if(infoWindowManager.currentWindow != null && infoWindowManager.currentContainer != null && infoWindowManager.isOpen() && !infoWindowManager.currentWindow.getPosition().equals(latLng)) {
                infoWindowManager.hide(infoWindowManager.currentWindow, true);
            }
            hideAll();
        });
    }


    @Override
    public boolean onBackPressed() {
        Log.e("=>","back press :");
        // Back closes the innermost open element first: the result lists, then the filter menu;
        // only when both are closed does the parent handle it. Returning true consumes the press.
        if(mSearchRecyclerView != null && mSearchRecyclerView.getVisibility() == View.VISIBLE) {
            toggleRecyclerView(false);
            return true;
        }
        else if (filterVisible) {
            filterBtn.performClick();
            return true;
        }
        return super.onBackPressed();
    }
}
