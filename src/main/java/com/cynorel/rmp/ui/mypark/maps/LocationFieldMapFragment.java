/*
 * Backs a form's location field with a map: the user can tap the map, type coordinates, use the
 * device position, search for an address, or open a full-screen picker, and the choice becomes an
 * address, coordinates and a list of region names. Tapping, typed coordinates and the device
 * position all go through retrieveAddressFromLocation, which reverse-geocodes off the main thread
 * and, through LiveData, stores the result in place and regions before updatePosition redraws the
 * marker and fills the text views. The search and picker results set place directly and then call
 * updatePosition. The map arrives asynchronously in onMapReady, which styles it, centres it on
 * default values and completes the future returned by initField. Callers then read the value
 * through getInputValues or the getters, and validate with setRequired, hasErrors and showErrors.
 */
package com.cynorel.rmp.ui.mypark.maps;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityCompat;
import androidx.lifecycle.MutableLiveData;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.cynorel.rmp.R;
import com.cynorel.rmp.base.GPSTracker;
import com.cynorel.rmp.constant.RequestCode;
import com.cynorel.rmp.models.map.LatLng;
import com.cynorel.rmp.ui.map.PlacePickerActivity;
import com.cynorel.rmp.utils.Log;
import com.cynorel.rmp.utils.RequiredTextView;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.api.model.TypeFilter;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.android.material.textfield.TextInputLayout;
import com.tomandrieu.utilities.SeeykoListeners;
import com.tomandrieu.utilities.SeeykoViewUtils;
import com.tomandrieu.utilities.interactiveinfowindow.customview.TouchInterceptFrameLayout;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import java9.util.concurrent.CompletableFuture;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * google map field
 *
 * *You have to configure google api in your project to activate this feature
 * @see: https://console.cloud.google.com/google/maps-apis/apis/places-backend.googleapis.com
 *
 * the field can collect following informations:
 *
 * JSON STRUCTURE:
 * -longitude -> String
 * -latitude  -> String
 * -region    -> ArrayList[String]
 * -formatted_address -> String
 * -> you can get json by calling {@link #getInputValues()}
 */
public class LocationFieldMapFragment extends SupportMapFragment implements OnMapReadyCallback, GoogleMap.OnMapClickListener {

    /**
     * Bundle key under which newInstance stores the LocationField and onViewCreated reads it back.
     */
    private static final String LOCATION_FIELD_KEY = "location_field";
    private static final String TAG = "LocationMapFragment";
    private static final int M_MAX_ENTRIES = 5;
    /**
     * The map drawn by this field lives in this MapView from the inflated layout, not in the
     * SupportMapFragment's own view, so each lifecycle callback below forwards to it by hand.
     */
    private MapView mapView;
    /**
     * Null until onMapReady assigns it; setMarker checks for that, zoomOnUser does not.
     */
    private GoogleMap mMap;

    private GPSTracker gpsTracker;
    private AppCompatAutoCompleteTextView latitudeView;
    private AppCompatAutoCompleteTextView longitudeView;
    private LinearLayout locationFieldsContainer;
    private com.cynorel.rmp.models.fields.LocationField locationField;
    private TextInputLayout inputLayout;
    private AppCompatAutoCompleteTextView locationAutoComplete;
    private ProgressBar locationLoadingBar;
    private RelativeLayout mapViewContainer;

    private Boolean required = false;
    /**
     * Set by hasErrors, read by showErrors, cleared by resetErrors; it stays false while the field
     * is not required.
     */
    private boolean emptyLocation = false;


    /**
     * Current choice: built from a reverse-geocoded address, or taken from the autocomplete or
     * picker result. It is null until then, and its address and coordinates drive the marker, the
     * text views and the required check.
     */
    private Place place = null;
    /**
     * Region names in the order country, admin area, sub-admin area, locality. Each lookup
     * replaces the list rather than appending to it; it is empty after an autocomplete pick and
     * comes from the extras after a picker result.
     */
    private ArrayList<String> regions = new ArrayList<>();

    /**
     * Completed with null by onMapReady; both onViewCreated and initField replace it with a fresh
     * one.
     */
    private CompletableFuture<View> initFuture;
    /**
     * Value passed to initField; onMapReady geocodes and centres on it when both coordinates are
     * present.
     */
    private LatLng defaultLatLng;


    /**
     * The field travels in the fragment arguments, so Android restores it when it recreates the
     * fragment.
     */
    public static LocationFieldMapFragment newInstance(com.cynorel.rmp.models.fields.LocationField locationField) {
        Bundle args = new Bundle();
        LocationFieldMapFragment fragment = new LocationFieldMapFragment();
        args.putParcelable(LOCATION_FIELD_KEY, locationField);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The superclass view is discarded; the inflated layout with its own MapView is what the
        // fragment shows.
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.field_location_fragment_map_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Places must be initialised before setup builds autocomplete intents; the guard skips
        // this when another screen has already done it.
        if (!Places.isInitialized()) {
            Places.initialize(getContext(), getString(R.string.google_api_key), Locale.getDefault());
        }
        // Any future handed out by an earlier initField call is replaced here, so initField has to
        // be called after this method runs.
        initFuture = new CompletableFuture<>();
        gpsTracker = GPSTracker.getInstance(getContext());

        mapView = view.findViewById(R.id.map_view);
        // Expects arguments set by newInstance; setup reads the label, placeholder and required
        // flag from this field, and onMapReady its default location.
        locationField = getArguments().getParcelable(LOCATION_FIELD_KEY);
        locationFieldsContainer = view.findViewById(R.id.location_fields_container);
        mapViewContainer = view.findViewById(R.id.map_view_container);

        // The button opens PlacePickerActivity rather than resizing this map; its result comes
        // back to onActivityResult.
        view.findViewById(R.id.toggle_fullscreen_btn).setOnClickListener(this::toggleMapFullscreen);
        setup(view);

        // maps
        mapView.onCreate(savedInstanceState);
        TouchInterceptFrameLayout mapViewTouchIntercept = view.findViewById(R.id.map_view_touch_container);

        // onMapReady is called asynchronously once the map is ready. mMap stays null until then,
        // so zoomOnUser must not run before it, and setMarker leaves the drawing to it.
        mapView.getMapAsync(this);
        MapsInitializer.initialize(getActivity().getApplicationContext());
    }


    /**
     * Sends the current place (possibly null) as "extra_place"; the picker answers with a place
     * and a region list under "extra_place" and "extra_regions".
     */
    private void toggleMapFullscreen(View v) {
        Intent intent = new Intent(getContext(), PlacePickerActivity.class);
        intent.putExtra("extra_place", place);
        startActivityForResult(intent, PlacePickerActivity.PLACE_PICKER_REQUEST_CODE);
    }


    private void setup(View view) {
        RequiredTextView label = view.findViewById(R.id.field_label);
        label.setText(locationField.getTranslatedLabel());
        label.setRequired(locationField.getRequired());

        locationAutoComplete = view.findViewById(R.id.field_location_autocomplete);
        locationAutoComplete.setHint(locationField.getTranslatedPlaceholder());

        inputLayout = view.findViewById(R.id.field_input_layout);
        // Uses the device position. If permission is missing, the request goes out and nothing
        // else happens here. If it is granted, checkForLocationPermission also starts a fresh GPS
        // update, so a click geocodes the last known position at once and again when the update
        // arrives.
        inputLayout.setEndIconOnClickListener(v -> {
            if (checkForLocationPermission()) {
                retrieveAddressFromLocation(gpsTracker.getLatitude(), gpsTracker.getLongitude());
                zoomOnUser();
            }
        });
        // The layout and the text field both open the same full-screen address search, asking for
        // ID, name, coordinates and address, which are the parts setText and hasErrors read; the
        // result returns under AUTOCOMPLETE_REQUEST_CODE.
        inputLayout.setOnClickListener(v -> {
            List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS);
            Intent intent = new Autocomplete.IntentBuilder(
                    AutocompleteActivityMode.FULLSCREEN, fields)
                    .setTypeFilter(TypeFilter.ADDRESS)
                    .build(getContext());
            startActivityForResult(intent, RequestCode.AUTOCOMPLETE_REQUEST_CODE);
        });
        SeeykoViewUtils.resetTextInputErrorsOnChanged(inputLayout);
        locationAutoComplete.setOnClickListener(v -> {
            List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS);
            Intent intent = new Autocomplete.IntentBuilder(
                    AutocompleteActivityMode.FULLSCREEN, fields)
                    .setTypeFilter(TypeFilter.ADDRESS)
                    .build(getContext());
            startActivityForResult(intent, RequestCode.AUTOCOMPLETE_REQUEST_CODE);
        });
//        block visibility toggler
        View locationCoordinatesToggler = view.findViewById(R.id.field_gps_coordinates_toggle_btn);
        View coordinatesLayout = view.findViewById(R.id.field_gps_coordinates_layout);

        latitudeView = view.findViewById(R.id.field_gps_coordinates_lat_tv);
        longitudeView = view.findViewById(R.id.field_gps_coordinates_lng_tv);
        // Geocodes when focus leaves the field and both texts are longer than two characters, e.g.
        // "48.85" and "2.35" pass, while "2" in either field does not.
        latitudeView.setOnFocusChangeListener((v, hasFocus) -> {

            String lat = latitudeView.getText().toString();
            String lng = longitudeView.getText().toString();
            if (!hasFocus) {
                if (lat.length() > 2 && lng.length() > 2) {
                    retrieveAddressFromLocation(Double.parseDouble(lat), Double.parseDouble(lng));
                }
            }
        });
        // Mirrors the latitude listener, so whichever coordinate field loses focus last triggers
        // the lookup.
        longitudeView.setOnFocusChangeListener((v, hasFocus) -> {
            String lat = latitudeView.getText().toString();
            String lng = longitudeView.getText().toString();
            if (!hasFocus) {
                if (lat.length() > 2 && lng.length() > 2) {
                    retrieveAddressFromLocation(Double.parseDouble(lat), Double.parseDouble(lng));
                }
            }

        });

        locationLoadingBar = view.findViewById(R.id.map_loading_progressbar);
        // INVISIBLE rather than GONE keeps the bar's space in the layout, so showing it during
        // lookups does not shift the views around it.
        locationLoadingBar.setVisibility(View.INVISIBLE);
        // Switches the coordinates block between GONE and VISIBLE and swaps the arrow: down while
        // hidden, up while shown.
        locationCoordinatesToggler.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The state is read from the view on every click, so no separate flag is kept.
                boolean visible = coordinatesLayout.getVisibility() == View.VISIBLE;
                if (visible) {
                    //hide it
                    coordinatesLayout.setVisibility(View.GONE);
                    ((AppCompatImageView) v.findViewById(R.id.field_gps_coordinates_toggle_arrow)).setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_arrow_down_simple, getContext().getTheme()));
                } else {
                    //show it
                    coordinatesLayout.setVisibility(View.VISIBLE);
                    ((AppCompatImageView) v.findViewById(R.id.field_gps_coordinates_toggle_arrow)).setImageDrawable(VectorDrawableCompat.create(getResources(), R.drawable.ic_arrow_up_simple_black, getContext().getTheme()));
                }
            }
        });
    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
//         apply map theme
        String themeMode = getContext().getSharedPreferences("rmpPreference", Context.MODE_PRIVATE).getString("theme_pref", "light");
        switch (themeMode) {
            case "dark": {
                mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(getContext(), R.raw.map_night));
                break;
            }
            default:
        }
        // Hybrid shows satellite imagery with roads and labels.
        mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
        // Taps go to onMapClick, which geocodes the tapped point.
        mMap.setOnMapClickListener(this);

        // add def location
        mMap.moveCamera(CameraUpdateFactory.newLatLng(locationField.getMapDefaultLocation().getAsRealLatLng()));
        if (defaultLatLng != null && defaultLatLng.getLat() != null && defaultLatLng.getLng() != null) {
            // The lookup runs asynchronously; the marker and texts appear once it returns.
            retrieveAddressFromLocation(defaultLatLng.getLat(), defaultLatLng.getLng());
            mMap.moveCamera(CameraUpdateFactory.newLatLng(
                    new com.google.android.gms.maps.model.LatLng(defaultLatLng.getLat(), defaultLatLng.getLng())
            ));
        }
        // Draws a place that was set while the map was still loading.
        if (place != null) setMarker();
        // Completes with null, so callers only learn that map setup finished; the lookup started
        // above may still be running.
        initFuture.complete(null);
    }


    private void retrieveAddressFromLocation(double latitude, double longitude) {
        // NULL_DOUBLE is GPSTracker's marker for "no fix"; in that case nothing changes and no
        // spinner appears.
        if (latitude == GPSTracker.NULL_DOUBLE || longitude == GPSTracker.NULL_DOUBLE) {
            return;
        }
        locationLoadingBar.setVisibility(View.VISIBLE);
        // Cleared at the start, so getRegions returns an empty list while the lookup is in flight.
        regions = new ArrayList<>();
        // The coordinates are shown at once, before the address is known.
        latitudeView.setText(String.valueOf(latitude));
        longitudeView.setText(String.valueOf(longitude));
        Geocoder geocoder = new Geocoder(getContext());
        // postValue hands the worker thread's result to the main thread, where the observer below
        // updates the views; because it is tied to the view lifecycle, it stops delivering once
        // the view is destroyed.
        MutableLiveData<List<Address>> observable = new MutableLiveData<>();
        AsyncTask.execute(() -> {
            try {
                // At most one address is asked for; only the first would be used anyway.
                observable.postValue(geocoder.getFromLocation(latitude, longitude, 1));
            } catch (IOException e) {
                // A failed lookup posts null: the observer hides the spinner and leaves place and
                // the address text as they were, while the coordinates written above stay.
                observable.postValue(null);
            }
        });
        observable.observe(getViewLifecycleOwner(), addresses -> {
            regions = new ArrayList<>();
            locationLoadingBar.setVisibility(View.INVISIBLE);
            // For an empty list, address stays null and place is unchanged, but updatePosition
            // still runs and rewrites the coordinate fields from the previous place.
            if (addresses != null) {
                Address address = null;
                if (addresses != null && !addresses.isEmpty()) {
                    address = addresses.get(0);
                }
                if (address != null) {
                    Log.e(TAG, address.toString());
                    // Null or empty parts are skipped, so an address without a sub-admin area
                    // yields three entries: country, admin area, locality.
                    if (address.getCountryName() != null && !address.getCountryName().isEmpty()) {
                        regions.add(address.getCountryName());
                    }
                    if (address.getAdminArea() != null && !address.getAdminArea().isEmpty()) {
                        regions.add(address.getAdminArea());
                    }
                    if (address.getSubAdminArea() != null && !address.getSubAdminArea().isEmpty()) {
                        regions.add(address.getSubAdminArea());
                    }
                    if (address.getLocality() != null && !address.getLocality().isEmpty()) {
                        regions.add(address.getLocality());
                    }

                    // The first address line becomes the formatted address shown in the text
                    // field.
                    String addressText = address.getAddressLine(0);
                    // Built from the queried coordinates rather than the geocoder's own, so the
                    // marker sits exactly where the user tapped or typed.
                    place = Place.builder()
                            .setAddress(addressText)
                            .setLatLng(
                                    new com.google.android.gms.maps.model.LatLng(latitude, longitude)
                            )
                            .build();
                }
                updatePosition();
            }
        });
    }


    /**
     * Both steps read place; the marker is drawn first, then the three text views are filled.
     */
    private void updatePosition() {
        setMarker();
        setText();
    }

    private void setMarker() {
        // Before the map is ready there is nothing to draw on; onMapReady draws the place then.
        if (mMap == null) return;
        // Clearing first leaves at most one marker on the map.
        mMap.clear();
        if (place != null && place.getLatLng() != null) {
            MarkerOptions markerOptions = new MarkerOptions().position(place.getLatLng());
            mMap.addMarker(markerOptions);
            // Zooms to at least 17 but keeps a closer zoom: a current 19 stays 19, while 13
            // becomes 17.
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.fromLatLngZoom(place.getLatLng(), Math.max(17f, mMap.getCameraPosition().zoom))));
        }
    }

    private void setText() {
        // A place without an address clears all three fields, coordinates included.
        if (place != null && place.getAddress() != null) {
            locationAutoComplete.setText(place.getAddress());
            latitudeView.setText(String.valueOf(place.getLatLng().latitude));
            longitudeView.setText(String.valueOf(place.getLatLng().longitude));
        } else {
            locationAutoComplete.setText(null);
            latitudeView.setText(null);
            longitudeView.setText(null);
        }
    }

    /**
     * Reads the text views rather than place, so hand-typed coordinates appear even if no address
     * was found; every value is a string, and all are empty before anything is chosen.
     */
    public String getInputValues() throws JSONException {
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("latitude", latitudeView.getText().toString());
        jsonObject.put("longitude", longitudeView.getText().toString());
        jsonObject.put("region", new JSONArray(regions));
        jsonObject.put("formatted_address", locationAutoComplete.getText().toString());
        return jsonObject.toString();
    }


    /**
     * MapView needs each host lifecycle event forwarded to it, as here and in the overrides below.
     */
    @Override
    public void onResume() {
        mapView.onResume();
        super.onResume();
    }

    @Override
    public void onPause() {
        mapView.onPause();
        super.onPause();
    }

    /**
     * Please add this code to maps lifecycle if you modify this file
     */
    @Override
    public void onStop() {
        super.onStop();
        mapView.onStop();
    }

    @Override
    public void onDestroy() {
        mapView.onDestroy();
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        mapView.onLowMemory();
        super.onLowMemory();
    }

    /**
     * A tap reverse-geocodes the tapped point, replacing the current place once the lookup
     * succeeds.
     */
    @Override
    public void onMapClick(com.google.android.gms.maps.model.LatLng latLng) {
        retrieveAddressFromLocation(latLng.latitude, latLng.longitude);
    }


    /**
     * Returns true only when permission is already held, and then also starts a location update.
     * On false, the fragment's own requestPermissions call sends the user's answer to
     * onRequestPermissionsResult here rather than to the activity.
     */
    public boolean checkForLocationPermission() {
        // A1. ask permission to read gps coordinate
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            Log.e(TAG, "permission not granted, we request it");
            requestPermissions(
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                    GPSTracker.MY_PERMISSIONS_ACCES_FINE_LOCATION);
            return false;

        } else {
            onLocationAccessGranted();
            return true;
        }
    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode,
            String permissions[],
            int[] grantResults) {
        // check messageRequest we sent to permission requester compare to the result.
        if (requestCode == GPSTracker.MY_PERMISSIONS_ACCES_FINE_LOCATION) {
            // messageRequest for fine location was accepted
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Log.e("=>", "Location permission granted");
                onLocationAccessGranted();
            }
        }
    }


    //    call it when we know for sure that accessing position is granted
    public void onLocationAccessGranted() {
        // Asks the tracker for a fresh fix; a non-null result zooms to it and geocodes it, and
        // load() has nothing to do.
        gpsTracker.updateLocation(new SeeykoListeners.SimpleCallbackListener() {
            @Override
            public void load() {

            }

            @Override
            public void callback(Object data) {
                if (data != null) {
                    zoomOnUser();
                    retrieveAddressFromLocation(gpsTracker.getLatitude(), gpsTracker.getLongitude());
                }
            }
        });
    }

    private void zoomOnUser() {
        // Skipped while the tracker has no fix; the zoom of 13 is wider than the 17 used for a
        // chosen place.
        if (gpsTracker.getLatitude() != GPSTracker.NULL_DOUBLE && gpsTracker.getLongitude() != GPSTracker.NULL_DOUBLE) {
            // Animate the camera to the user's position with a zoom of 13.
            CameraPosition cameraPosition = new CameraPosition.Builder()
                    .target(new com.google.android.gms.maps.model.LatLng(gpsTracker.getLatitude(), gpsTracker.getLongitude()))      // Sets the center of the map to the user's position
                    .zoom(13)                   // Sets the zoom
                    .bearing(0)                // Sets the orientation of the camera to north
                    .build();
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
        }
    }

    /**
     * Shows only what the last hasErrors call found, so hasErrors must run first.
     */
    public void showErrors() {
        if (emptyLocation) {
            inputLayout.setError(getString(R.string.error_edit_text));
        }
    }

    /**
     * When required, the field counts as empty unless place has both coordinates and an address;
     * typed coordinates whose lookup failed still count as empty. When not required, it returns
     * emptyLocation as it was left, which is false unless an earlier required check set it.
     */
    public boolean hasErrors() {
        if (required) {
            emptyLocation = place == null || place.getLatLng() == null || place.getAddress() == null;
        }
        return emptyLocation;
    }

    /**
     * Clears the flag and the visible error together.
     */
    public void resetErrors() {
        emptyLocation = false;
        inputLayout.setError(null);
    }

    public void setRequired(Boolean required) {
        this.required = required;
    }

    /**
     * The value must be this app's LatLng model or null; null makes onMapReady skip it. Call this
     * after onViewCreated and before onMapReady, since the future it returns is completed there;
     * toCompletableFuture returns that same future.
     */
    public CompletableFuture<View> initField(Object value) {
        initFuture = new CompletableFuture<>();
        this.defaultLatLng = (LatLng) value;
        return initFuture.toCompletableFuture();
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Check that the result was from the place picker.
        if (requestCode == PlacePickerActivity.PLACE_PICKER_REQUEST_CODE) {
            if (resultCode == Activity.RESULT_OK && data != null) {
                // The picker supplies both place and regions, so its region list is used as-is.
                place = data.getExtras().getParcelable("extra_place");
                regions = data.getExtras().getStringArrayList("extra_regions");
                updatePosition();
            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                // TODO: Handle the error.
                Status status = Autocomplete.getStatusFromIntent(data);
                Log.e(TAG, status.getStatusMessage());

            }
            return;
        }

        // Check that the result was from the autocomplete widget.
        if (requestCode == RequestCode.AUTOCOMPLETE_REQUEST_CODE) {
            // Only success changes state; a cancelled search leaves the previous place untouched.
            if (resultCode == Activity.RESULT_OK) {
                place = Autocomplete.getPlaceFromIntent(data);
                // The autocomplete place carries no regions, so those of an earlier place go.
                regions = new ArrayList<>();
                updatePosition();
            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                // TODO: Handle the error.
                Status status = Autocomplete.getStatusFromIntent(data);
                Log.e(TAG, status.getStatusMessage());
            }
            return;
        }
        // Other request codes go to the superclass unchanged.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns the field's list itself; a later lookup assigns a new list, so a reference kept by a
     * caller keeps the old names.
     */
    public ArrayList<String> getRegions() {
        return regions;
    }

    /**
     * The text view contents are returned as shown, whether they came from a lookup or were typed.
     */
    public String getLatitude() {
        return latitudeView.getText().toString();
    }


    public String getLongitude() {
        return longitudeView.getText().toString();
    }

    /**
     * Returns the address text, which is empty when nothing is chosen or when a place has no
     * address.
     */
    public String getJobLocation() {
        return locationAutoComplete.getText().toString();
    }
}
