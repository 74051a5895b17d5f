// Stand-in for the Places SDK's AutocompleteActivity (places 6.x, the only one served, needs Compose and newer AndroidX): the search box is answered by android.location.Geocoder.
package com.google.android.libraries.places.widget;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.libraries.places.api.Places;
import com.google.android.libraries.places.api.model.Place;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Search screen: each change of the text box (android.R.id.edit) asks the Geocoder for matching
 * addresses, listed in android.R.id.list; a tap returns RESULT_OK with the Place (only the fields
 * asked for). A failed lookup, or Places not initialised, returns RESULT_ERROR with a Status.
 */
public class AutocompleteActivity extends Activity {

    /**
     * Unlike the real screen, which lists Places predictions and then fetches the picked place's
     * details from the Places service, this one builds the Place straight from the tapped Geocoder
     * Address, with no second lookup.
     */
    public static final int RESULT_ERROR = 2;

    private static final int MAX_RESULTS = 5;

    private final List<Address> results = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private EditText query;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!Places.isInitialized()) {
            finishWithError(CommonStatusCodes.DEVELOPER_ERROR, "Places must be initialized first.");
            return;
        }
        query = new EditText(this);
        query.setId(android.R.id.edit);
        query.setSingleLine(true);
        ListView list = new ListView(this);
        list.setId(android.R.id.list);
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, view, position, id) -> pick(results.get(position)));
        query.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                search(s.toString().trim());
            }
        });
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.addView(query);
        root.addView(list);
        setContentView(root);
    }

    private void search(String text) {
        if (text.isEmpty()) {
            show(text, new ArrayList<>());
            return;
        }
        Geocoder geocoder = new Geocoder(this, Places.getLocale());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            geocoder.getFromLocationName(text, MAX_RESULTS, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(List<Address> addresses) {
                    runOnUiThread(() -> show(text, addresses));
                }

                @Override
                public void onError(String errorMessage) {
                    runOnUiThread(() -> finishWithError(CommonStatusCodes.NETWORK_ERROR, errorMessage));
                }
            });
        } else {
            AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
                try {
                    List<Address> addresses = geocoder.getFromLocationName(text, MAX_RESULTS);
                    runOnUiThread(() -> show(text, addresses));
                } catch (IOException e) {
                    runOnUiThread(() -> finishWithError(CommonStatusCodes.NETWORK_ERROR, e.getMessage()));
                }
            });
        }
    }

    /** Answers for an older text than the one now in the box are dropped. */
    private void show(String text, List<Address> addresses) {
        if (isFinishing() || !text.equals(query.getText().toString().trim())) {
            return;
        }
        results.clear();
        adapter.clear();
        if (addresses != null) {
            for (Address address : addresses) {
                results.add(address);
                adapter.add(address.getAddressLine(0) != null ? address.getAddressLine(0) : address.getFeatureName());
            }
        }
    }

    /**
     * ID is never filled in even when it is asked for, because the Place here keeps no id; the
     * real screen returns the place's ID.
     */
    private void pick(Address address) {
        List<String> fields = getIntent().getStringArrayListExtra(Autocomplete.EXTRA_FIELDS);
        Place.Builder place = Place.builder();
        if (fields == null || fields.contains(Place.Field.NAME.name())) {
            place.setName(address.getFeatureName());
        }
        if (fields == null || fields.contains(Place.Field.ADDRESS.name())) {
            place.setAddress(address.getAddressLine(0));
        }
        if ((fields == null || fields.contains(Place.Field.LAT_LNG.name())) && address.hasLatitude() && address.hasLongitude()) {
            place.setLatLng(new LatLng(address.getLatitude(), address.getLongitude()));
        }
        setResult(RESULT_OK, new Intent().putExtra(Autocomplete.EXTRA_PLACE, place.build()));
        finish();
    }

    private void finishWithError(int statusCode, String message) {
        setResult(RESULT_ERROR, new Intent().putExtra(Autocomplete.EXTRA_STATUS, new Status(statusCode, message)));
        finish();
    }
}
