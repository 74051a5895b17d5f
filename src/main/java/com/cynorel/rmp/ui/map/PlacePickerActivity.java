/*
 * Lets the user pick a location, either by tapping the map or by searching with Places
 * autocomplete. Both paths end in retrieveAddressFromLocation, which reverse-geocodes the point
 * into a Place and a list of region names and then updates the marker, search text and validate
 * button. The chosen place is shared state, and it may be set before the map exists: from the
 * "extra_place" extra at creation, in which case onMapReady draws it once the map arrives. Leaving
 * by back, home, the start icon or the validate button goes through closeActivity, which asks for
 * confirmation before returning the place and regions as result extras.
 */
package com.cynorel.rmp.ui.map;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Address;
import android.location.Geocoder;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;

import com.cynorel.rmp.R;
import com.cynorel.rmp.base.RmpActivity;
import com.cynorel.rmp.constant.RequestCode;
import com.cynorel.rmp.utils.Log;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;
import com.google.android.libraries.places.widget.Autocomplete;
import com.google.android.libraries.places.widget.AutocompleteActivity;
import com.google.android.libraries.places.widget.model.AutocompleteActivityMode;
import com.google.android.material.textfield.TextInputLayout;
import com.tomandrieu.utilities.SeeykoViewUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class PlacePickerActivity extends RmpActivity implements OnMapReadyCallback, GoogleMap.OnMapClickListener {
    public static final int PLACE_PICKER_REQUEST_CODE = 4256;
    private static final String TAG = "PlacePickerActivity";

    private GoogleMap mMap;
    private MapView mapView;

    private TextInputLayout searchInputLayout;
    private AppCompatButton validateBtn;

    /**
     * Used only by the single-argument setMarker overload; the no-argument setMarker redraws from
     * place instead.
     */
    private Marker marker;
    private Place place;
    /**
     * Region names of the last geocoded point, broadest first; they are returned with the place as
     * "extra_regions".
     */
    private ArrayList<String> regions = new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Places can be initialized only once per process, so it is skipped when another screen
        // already did it.
        if (!Places.isInitialized()) {
            Places.initialize(getApplicationContext(), getString(R.string.google_api_key), Locale.getDefault());
        }

        setContentView(R.layout.place_picker_map_fragment);

        validateBtn = findViewById(R.id.validate_btn);

        // Hidden until a position has been chosen; updatePosition fades it in.
        validateBtn.setVisibility(View.GONE);
        validateBtn.setOnClickListener(view -> {
            closeActivity();
        });



        mapView = findViewById(R.id.map_view);
        // MapView needs every lifecycle event forwarded by hand, starting here with the saved
        // state and continuing in the overrides at the end of the class.
        mapView.onCreate(savedInstanceState);
        mapView.getMapAsync(this);

        MapsInitializer.initialize(this);

        searchInputLayout = findViewById(R.id.search_bar);
        // The start icon works as a back control and goes through the same confirmation as back.
        searchInputLayout.setStartIconOnClickListener(v -> {
            closeActivity();
        });
        searchInputLayout.setOnClickListener(view -> {
            List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS);
            // Start the autocomplete intent.
            Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.OVERLAY, fields)
                    .build(getApplicationContext());
            // The code is matched in onActivityResult. Requested fields are id, name, coordinates
            // and address.
            startActivityForResult(intent, RequestCode.AUTOCOMPLETE_REQUEST_CODE);
        });

        // The edit text gets the same handler as the layout, so a tap on the text itself also
        // opens the search overlay.
        searchInputLayout.getEditText().setOnClickListener(view -> {
            List<Place.Field> fields = Arrays.asList(Place.Field.ID, Place.Field.NAME, Place.Field.LAT_LNG, Place.Field.ADDRESS);
            // Start the autocomplete intent.
            Intent intent = new Autocomplete.IntentBuilder(AutocompleteActivityMode.OVERLAY, fields)
                    .build(getApplicationContext());
            startActivityForResult(intent, RequestCode.AUTOCOMPLETE_REQUEST_CODE);
        });

        if (getIntent() != null && getIntent().getExtras() != null) {
            // A preset place fills the search text at once; its marker waits for onMapReady
            // because the map is not ready yet.
            if (getIntent().getExtras().getParcelable("extra_place") != null) {
                place = getIntent().getExtras().getParcelable("extra_place");
                setText();
            }
        }

    }

    @Override
    public void onMapReady(@NonNull GoogleMap googleMap) {
        mMap = googleMap;

        SharedPreferences pref = getSharedPreferences("rmpPreference", Context.MODE_PRIVATE);
        String wantedTheme = pref.getString("theme_pref", "light");
        // Only "dark" changes the style, to the night style; "light" and any other stored value
        // keep the default map look.
        switch (wantedTheme) {
            case "light":
                break;
            case "dark":
                mMap.setMapStyle(
                        MapStyleOptions.loadRawResourceStyle(
                                this, R.raw.map_night));
                break;
            default:
                break;
        }
        mMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);

        mMap.setOnMapClickListener(this);
        // Passing null keeps the map's default marker click handling.
        mMap.setOnMarkerClickListener(null);

        if (place != null) {
            updatePosition();
        }

    }


    @Override
    public void onMapClick(@NonNull LatLng latLng) {
        retrieveAddressFromLocation(latLng.latitude, latLng.longitude);
    }

    /**
     * Replaces place with a Place holding only the geocoded address line and the given
     * coordinates, so an autocomplete result loses its id and name here.
     */
    private void retrieveAddressFromLocation(double lat, double lon) {

        Geocoder gCoder = new Geocoder(this);
        List<Address> addresses = null;
        try {
            // At most one result is requested; an IOException is logged and leaves addresses null.
            addresses = gCoder.getFromLocation(lat, lon, 1);
        } catch (IOException e) {
            e.printStackTrace();
        }


        // Regions are reset on every lookup so names from an earlier point never carry over, even
        // when this lookup finds nothing.
        regions = new ArrayList<>();
        Address address = null;
        if (addresses != null && !addresses.isEmpty()) {
            address = addresses.get(0);
        }

        if (address != null) {
            Log.e(TAG, address.toString());
            // Names are added from broadest to narrowest, skipping null or empty ones; an address
            // with only a country and a locality yields [country, locality].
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

            String fullAddress = address.getAddressLine(0);
            place = Place.builder().setAddress(fullAddress).setLatLng(new LatLng(lat, lon)).build();
        }
        // Runs even when no address was found, in which case the previous place, if any, is shown
        // again.
        updatePosition();
    }

    private void updatePosition() {
        SeeykoViewUtils.fadeView(validateBtn, View.VISIBLE, 1.f, 500);
        setMarker();
        setText();
    }

    private void setMarker() {
        // Before the map is ready there is nothing to draw on; onMapReady draws the place then.
        if (mMap == null) return;
        // clear removes every marker, so only the current place is ever drawn.
        mMap.clear();
        if (place != null) {
            mMap.addMarker(new MarkerOptions().position(place.getLatLng()));

            // The zoom never drops below 17 but keeps a closer view: a current zoom of 12 becomes
            // 17, while 19 stays 19.
            mMap.animateCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.fromLatLngZoom(place.getLatLng(), Math.max(17.f, mMap.getCameraPosition().zoom))));
        }
    }

    private void setText() {
        if (place != null) {
            searchInputLayout.getEditText().setText(place.getAddress());
        } else {
            // Without a place the search text is emptied.
            searchInputLayout.getEditText().setText(null);
        }
    }

    /**
     * Moves the existing marker, or creates it the first time, and zooms to at least 15.
     */
    private void setMarker(LatLng location) {
        if (marker != null) {
            marker.setPosition(location);
        } else {
            marker = mMap.addMarker(new MarkerOptions().position(location));
        }
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.builder().target(location).zoom(Math.max(15.f, mMap.getCameraPosition().zoom)).build()));
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem menuItem) {

        if (menuItem.getItemId() == android.R.id.home) {

            closeActivity();

        }
        // Home still reaches the superclass after closeActivity starts the confirmation.
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    public void onBackPressed() {
        closeActivity();
    }

    private void closeActivity() {
        // With a place chosen, the user must confirm the address; "no" only closes the dialog and
        // keeps the activity open.
        if (place != null) {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(this, R.style.RideMyPark_AlertDialogStyle));
            builder.setMessage(getResources().getString(R.string.new_selected_adress_, place.getAddress()))
                    .setCancelable(true)
                    .setPositiveButton(getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                            Intent intent = new Intent();
                            intent.putExtra("extra_place", place);
                            intent.putExtra("extra_regions", regions);

                            setResult(RESULT_OK, intent);

                            finish();
                        }
                    })
                    .setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {

                        }
                    });
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } else {
            // With nothing chosen the activity finishes without setting a result, so the caller
            // receives the default cancelled result.
            finish();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == RequestCode.AUTOCOMPLETE_REQUEST_CODE) {
            if (resultCode == RESULT_OK) {
                // The autocomplete place is then reverse-geocoded, which also fills regions and
                // refreshes the marker and text.
                place = Autocomplete.getPlaceFromIntent(data);
                retrieveAddressFromLocation(place.getLatLng().latitude, place.getLatLng().longitude);

            } else if (resultCode == AutocompleteActivity.RESULT_ERROR) {
                Status status = Autocomplete.getStatusFromIntent(data);
                Log.e(TAG, status.getStatusMessage());
            }
        } else {
            // Results for other request codes go to the superclass untouched.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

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
}
