/*
 * Lets the user pick a spot for a new session on a map in three ways: by tapping a search result,
 * by centring on a spot already chosen, or by tapping empty map ground, which reverse-geocodes the
 * tapped point into an address. Each path ends in one of the three showMarkerInfo overloads. These
 * swap the single highlighted marker and publish the chosen spot to the activity-scoped
 * PostViewModel. selectedSpot and selectedMarker are the state those paths share. setUpView needs
 * rootView, which onCreateView stores, and placeLoader must be set before the first map tap is
 * handled.
 */
package com.cynorel.rmp.ui.session;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.cynorel.rmp.R;
import com.cynorel.rmp.models.listing.PostListingModel;
import com.cynorel.rmp.models.listing.PostViewModel;
import com.cynorel.rmp.models.markers.MarkerModel;
import com.cynorel.rmp.ui.mypark.maps.SearchMapFragment;
import com.cynorel.rmp.utils.Log;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.libraries.places.api.model.Place;
import com.tomandrieu.utilities.RecyclerItemClickListener;

import java.io.IOException;
import java.util.List;

import me.toptas.fancyshowcase.FancyShowCaseQueue;
import me.toptas.fancyshowcase.FancyShowCaseView;
import me.toptas.fancyshowcase.FocusShape;

public class CreateSessionMapFragment extends SearchMapFragment {

    private static final String TAG = "CreateSeshMap";
    /**
     * The marker this fragment added most recently. Each showMarkerInfo call hides the previous
     * one before adding the next, but does not remove it from the map.
     */
    private Marker selectedMarker;
    private View rootView;

    /**
     * The spot last published to PostViewModel. It is public so callers can set it before
     * centerOnSkatepark, which reads it.
     */
    public PostListingModel selectedSpot;
    private View placeLoader;

    public CreateSessionMapFragment() {
    }

    public static CreateSessionMapFragment newInstance() {
        Bundle args = new Bundle();
        CreateSessionMapFragment fragment = new CreateSessionMapFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Stores the camera position in the arguments under "cam_pos"; this class does not read that
     * key itself.
     */
    public static CreateSessionMapFragment newInstance(CameraPosition cameraPosition) {
        Bundle args = new Bundle();
        args.putParcelable("cam_pos", cameraPosition);
        CreateSessionMapFragment fragment = new CreateSessionMapFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The layout inflated here, not the superclass's return value, becomes the fragment's
        // view, and rootView keeps it for the lookups in setUpView.
        rootView = inflater.inflate(R.layout.create_session_map_layout, container, false);

        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setUpView();
    }

    @Override
    protected RecyclerView.OnItemTouchListener buildRecyclerView() {

        // Calls the superclass builder and removes the listener it returns, then adds its own. On
        // a tap, that listener animates the camera to the result at ZOOM_MARKER, hides the results
        // list and highlights the marker. Long taps do nothing.
        this.mSearchRecyclerView.removeOnItemTouchListener(super.buildRecyclerView());

        RecyclerItemClickListener mRecyclerTouchListener =
                new RecyclerItemClickListener(getContext(), this.mSearchRecyclerView, new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        com.cynorel.rmp.utils.Log.e("=>", "select marker ! ");

                        MarkerModel selectedMarker = mAdapter.getItem(position);

                        //move camera
                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(selectedMarker.getLatitude(), selectedMarker.getLongitude()), ZOOM_MARKER));
                        toggleRecyclerView(false);
                        showMarkerInfo(selectedMarker);
                    }

                    @Override
                    public void onLongItemClick(View view, int position) {

                    }
                });

        this.mSearchRecyclerView.addOnItemTouchListener(mRecyclerTouchListener);

        return mRecyclerTouchListener;
    }

    protected void setUpView() {
        this.mapManagerBtns.setVisibility(View.GONE);

        // This model is scoped to this fragment, not to the activity, so only code holding this
        // fragment's instance can trigger the intro. Page 1 is the only value acted on.
        SessionNavigationViewModel sessionNavigationViewModel = new ViewModelProvider(this).get(SessionNavigationViewModel.class);
        sessionNavigationViewModel.getPageToGo().observe(getViewLifecycleOwner(), page -> {
            if (page == 1) {
                displayIntroScreen();
            }
        });

        // retrieveAddressFromLocation shows and hides this overlay, so it must be set before the
        // first map tap is handled.
        this.placeLoader = this.rootView.findViewById(R.id.session_map_progress_overlay);
    }

    /**
     * Does nothing while selectedSpot is null. A created spot is looked up by id among the map
     * manager's markers, and every match gets the camera move and the highlight. A spot not yet
     * created is shown from its own coordinates through the PostListingModel overload.
     */
    public void centerOnSkatepark() {
        // select current marker if listing
        if (selectedSpot != null) {
            // check if it is created
            if (selectedSpot.isCreated()) {
                // retrieve corresponding marker
                for (int i = 0; i < currentMapManager.getAllMarkers().size(); i++) {

                    MarkerModel markerItem = currentMapManager.getAllMarkers().get(i);

                    if (markerItem.getObject().getId().equals(selectedSpot.getId())) {
                        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(markerItem.getLatitude(), markerItem.getLongitude()), ZOOM_MARKER));
                        toggleRecyclerView(false);
                        showMarkerInfo(markerItem);
                    }
                }
            } else {
                // move to its position
                mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(selectedSpot.getLatLng().getAsRealLatLng(), ZOOM_MARKER));
                toggleRecyclerView(false);

                showMarkerInfo(selectedSpot);
            }
        }
    }

    /**
     * Each map tap clears the other panels with hideAll and starts a reverse geocode of the tapped
     * point. The click listener is set only after super.onMapReady has run.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);

        googleMap.setOnMapClickListener(latLng -> {
            hideAll();
            double lat = latLng.latitude;
            double lng = latLng.longitude;
            retrieveAddressFromLocation(lat, lng);
        });
    }

    /**
     * Runs Geocoder.getFromLocation off the main thread and returns the result through a new
     * LiveData, whose postValue delivers it to the observer on the main thread. The observer is
     * tied to the view lifecycle, so a result that arrives after the view is destroyed is dropped.
     * The loader is hidden on every outcome. An IOException (posted as null) or an empty list
     * shows no marker. Each tap creates its own LiveData and observer.
     */
    private void retrieveAddressFromLocation(double lat, double lng) {
        //show loader
        placeLoader.setVisibility(View.VISIBLE);

        Geocoder geocoder = new Geocoder(getContext());

        MutableLiveData<List<Address>> liveData = new MutableLiveData<>();

        AsyncTask.execute(() -> {
            try {
                // Asks for at most one address.
                List<Address> addresses = geocoder.getFromLocation(lat, lng, 1);

                liveData.postValue(addresses);
            } catch (IOException e) {
                //couldnt retrieve address
                liveData.postValue(null);

            }
        });

        liveData.observe(getViewLifecycleOwner(), addresses -> {
            placeLoader.setVisibility(View.GONE);

            if (addresses != null) {
                Address address = addresses != null && !addresses.isEmpty() ? addresses.get(0) : null;

                if (address != null) {
                    Log.e(TAG, address.toString());

                    // Only the first address line is kept. The place's name is always the new-spot
                    // string, never anything the geocoder returned.
                    String currentAddress = address.getAddressLine(0);

                    Place place = Place.builder()
                            .setAddress(currentAddress)
                            .setLatLng(new LatLng(lat, lng))
                            .setName(getString(R.string.new_spot))
                            .build();


                    showMarkerInfo(place);
                }
            }
        });


    }

    /**
     * Hide the previously selected marker and add a new visible one for the given spot,
     * then publish the spot as the selected post
     *
     * @param spotItem the selected spot
     */
    public void showMarkerInfo(PostListingModel spotItem) {
        if (selectedMarker != null) {
            selectedMarker.setVisible(false);
        }
        // addMarker is called on mMap, so the map must be ready before any of the three overloads
        // is called.
        selectedMarker = mMap.addMarker(new MarkerOptions()
                .position(spotItem.getLatLng().getAsRealLatLng())
                .title(spotItem.getName()));

        selectedMarker.showInfoWindow();

        selectedMarker.setAlpha(1);
        selectedMarker.setVisible(true);

        selectedSpot = spotItem;

        // The activity-scoped model lives as long as the activity, so other fragments of the same
        // activity read the same post.
        new ViewModelProvider(requireActivity()).get(PostViewModel.class).setPost(selectedSpot);
    }

    /**
     * Hide the previously selected marker and add a new visible one for the given place,
     * then publish a new spot built from it as the selected post
     *
     * @param place the place picked on the map
     */
    public void showMarkerInfo(Place place) {
        if (selectedMarker != null) {
            selectedMarker.setVisible(false);
        }
        selectedMarker = mMap.addMarker(new MarkerOptions()
                .position(place.getLatLng())
                .title(place.getName()));

        selectedMarker.showInfoWindow();

        selectedMarker.setAlpha(1);
        selectedMarker.setVisible(true);

        // Coordinates are stored as decimal strings, so latitude 45.5 becomes "45.5". The id is
        // always "-404" and the name is always the new-spot string.
        selectedSpot = (PostListingModel) new PostListingModel()
                .withListingType("spot")
                .withLatitude(String.valueOf(place.getLatLng().latitude))
                .withLongitude(String.valueOf(place.getLatLng().longitude))
                .withFormattedAddress(place.getAddress())
                .withId("-404")
                .withName(getString(R.string.new_spot));

        new ViewModelProvider(requireActivity()).get(PostViewModel.class).setPost(selectedSpot);
    }


    @Override
    public void showMarkerInfo(MarkerModel marker) {
        if (selectedMarker != null) {
            selectedMarker.setVisible(false);
        }
        selectedMarker = mMap.addMarker(new MarkerOptions()
                .position(marker.getPosition())
                .title(marker.getTitle()));

        // Unlike the other two overloads, this one leaves the new marker fully transparent and
        // never calls setVisible. The post is the marker's own object rather than one rebuilt from
        // it.
        selectedMarker.showInfoWindow();

        // fake : set marker alpha to 0
        selectedMarker.setAlpha(0);

        selectedSpot = marker.getObject();

        new ViewModelProvider(requireActivity()).get(PostViewModel.class).setPost(selectedSpot);
    }

    @Override
    public void showIntroScreen() {
        super.showIntroScreen();

        // The showcase runs 400 ms later on the view's message queue, so getView() must not be
        // null when this method is called. The one-step queue marks the intro as seen only when it
        // completes.
        getView().postDelayed(new Runnable() {
            @Override
            public void run() {
                FancyShowCaseView mapExplain = new FancyShowCaseView.Builder(requireActivity())
                        .title(getString(R.string.showCase_create_session_explain_map))
                        .backgroundColor(R.color.dark_translucent_scrim_top_center)
                        .enableAutoTextPosition()
                        .focusOn(CreateSessionMapFragment.this.getMapView())
                        .focusShape(FocusShape.ROUNDED_RECTANGLE)
                        .build();

                FancyShowCaseQueue queue = new FancyShowCaseQueue()
                        .add(mapExplain);

                queue.setCompleteListener(() -> {
                    doNotShowIntroScreenAgain();
                });

                queue.show();
            }
        }, 400);
    }

    @Override
    public Context getClassContext() {
        // Falls back to the fragment's own context whenever the superclass returns null.
        return super.getClassContext() == null ? getContext() : super.getClassContext();
    }

    @Override
    public String getIntroTag() {
        return TAG;
    }
}
