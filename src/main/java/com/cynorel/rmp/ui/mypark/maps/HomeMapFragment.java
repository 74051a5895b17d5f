/*
 * Home map screen built on SearchMapFragment. When the map is ready, it places the camera on the
 * device's location, or on a camera position stored in preferences. It also runs a two-stage
 * onboarding walkthrough. The first queue highlights the location, add and search controls. Its
 * completion builds an example marker, moves the camera to it and opens its popup, then a second
 * queue highlights the popup's title, GPS and session buttons. The bottom bar is disabled when the
 * walkthrough starts and re-enabled when the popup queue completes.
 */
package com.cynorel.rmp.ui.mypark.maps;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.cynorel.rmp.MainActivity;
import com.cynorel.rmp.R;
import com.cynorel.rmp.base.GPSTracker;
import com.cynorel.rmp.models.listing.PostListingModel;
import com.cynorel.rmp.models.markers.MarkerModel;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.tomandrieu.utilities.ImageUtils;

import me.toptas.fancyshowcase.FancyShowCaseQueue;
import me.toptas.fancyshowcase.FancyShowCaseView;
import me.toptas.fancyshowcase.FocusShape;

public class HomeMapFragment extends SearchMapFragment {

    private static final String TAG = "HomeMap";

    public HomeMapFragment() {
    }

    /**
     * Creates the fragment with an empty argument Bundle; nothing in this class reads arguments.
     */
    public static HomeMapFragment newInstance() {
        Bundle args = new Bundle();

        HomeMapFragment fragment = new HomeMapFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The view returned by the superclass call is discarded, and the fragment's view is the
        // freshly inflated home_map_layout.
        super.onCreateView(inflater, container, savedInstanceState);
        return inflater.inflate(R.layout.home_map_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }



    @Override
    public String getIntroTag() {
        // Returns TAG as this screen's intro identifier for the inherited intro handling.
        return TAG;
    }

    @Override
    public void showIntroScreen() {
        ((MainActivity)getActivity()).enableBottomBar(false);
        // The walkthrough is posted on mCenterLocation with a 200 ms delay, so it runs on the UI
        // thread after the target views have had time to be laid out before they are focused.
        mCenterLocation.postDelayed(new Runnable() {
            @Override
            public void run() {
                FancyShowCaseView fanGps = new FancyShowCaseView.Builder(getActivity())
                        .title(getString(R.string.find_spots_around_you))
                        .focusOn(mCenterLocation)
                        .backgroundColor(R.color.dark_translucent_scrim_top_center)
                        .enableAutoTextPosition()
                        .build();

                FancyShowCaseView fanAdd = new FancyShowCaseView.Builder(getActivity())
                        .title(getString(R.string.add_a_marker_to_the_map))
                        .focusOn(mAddObject)
                        .enableAutoTextPosition()
                        .backgroundColor(R.color.dark_translucent_scrim_top_center)
                        .build();

                FancyShowCaseView fanSearch = new FancyShowCaseView.Builder(getActivity())
                        .title(getString(R.string.search_or_filter_skatepark))
                        .focusOn(search_filterLayout)
                        .enableAutoTextPosition()
                        .backgroundColor(R.color.dark_translucent_scrim_top_center)
                        .focusShape(FocusShape.ROUNDED_RECTANGLE)
                        .build();

                // The queue plays its views in the order they are added, one after another:
                // location button, add button, then the search and filter bar.
                FancyShowCaseQueue queue = new FancyShowCaseQueue()
                        .add(fanGps)
                        .add(fanAdd)
                        .add(fanSearch);
                // After the map controls, show an example marker popup and walk through its actions
                queue.setCompleteListener(() -> {
                    // Builds a throwaway marker from the outdoor skatepark vector icon and the
                    // example listing data, so the popup has something to show without touching
                    // real listings.
                    VectorDrawableCompat vectorDrawable = VectorDrawableCompat.create(getResources(), R.drawable.ic_marker_spot_skatepark_outdoor, getContext().getTheme());
                    BitmapDescriptor exampleMarkerIcon = ImageUtils.bitmapDescriptorFromVector(vectorDrawable);
                    PostListingModel data = new PostListingModel().getExempleInstance();
                    final MarkerModel model = new MarkerModel(exampleMarkerIcon, data);
                    // Animates to the example marker at ZOOM_MARKER. Both onFinish and onCancel
                    // open the popup, so the second stage still runs if the animation is
                    // interrupted.
                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(model.getLatitude(), model.getLongitude()), ZOOM_MARKER), new GoogleMap.CancelableCallback() {
                        @Override
                        public void onFinish() {
                            // Opens the info window for the example model and keeps the returned
                            // popup fragment, whose title, GPS and session views are the focus
                            // targets below.
                            final RmpMarkerPopupFragment markerPopup = currentMapManager.toggleInfoWindow(model, infoWindowManager, true, true, null);

                            // Waits 500 ms after the popup is toggled before building the
                            // showcases, so the popup's views exist and have positions to focus
                            // on.
                            markerPopup.getTitleView().postDelayed(() -> {
                                FancyShowCaseView fanGotoSpot = new FancyShowCaseView.Builder(getActivity())
                                        .title(getString(R.string.spot_title_action))
                                        .focusOn(markerPopup.getFullTitleView())
                                        .backgroundColor(R.color.dark_translucent_scrim_top_center)
                                        .enableAutoTextPosition()
                                        .focusShape(FocusShape.ROUNDED_RECTANGLE)
                                        .build();

                                FancyShowCaseView fanGotoGps = new FancyShowCaseView.Builder(getActivity())
                                        .title(getString(R.string.map_button_action))
                                        .focusOn(markerPopup.getGoToGpsButton())
                                        .enableAutoTextPosition()
                                        .backgroundColor(R.color.dark_translucent_scrim_top_center)
                                        .build();

                                FancyShowCaseView fanCreateSession = new FancyShowCaseView.Builder(getActivity())
                                        .title(getString(R.string.session_button_action))
                                        .focusOn(markerPopup.getCreateSessionBtn())
                                        .enableAutoTextPosition()
                                        .backgroundColor(R.color.dark_translucent_scrim_top_center)
                                        .build();
                                // Second-stage queue, played in this order: full title, go-to-GPS
                                // button, create-session button.
                                FancyShowCaseQueue popupQueue = new FancyShowCaseQueue()
                                        .add(fanGotoSpot)
                                        .add(fanGotoGps)
                                        .add(fanCreateSession);
                                popupQueue.setCompleteListener(() -> {
                                    // Ends the walkthrough. It hides the example popup, then
                                    // animates out to zoom level 2 around the marker, which is a
                                    // wide, near-world view. It then records that the intro should
                                    // not show again and gives the bottom bar back to the user.
                                    infoWindowManager.hide(infoWindowManager.currentWindow, true);
                                    mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(model.getLatitude(), model.getLongitude()), 2));
                                    HomeMapFragment.this.doNotShowIntroScreenAgain();
                                    ((MainActivity)getActivity()).enableBottomBar(true);
                                });
                                popupQueue.show();
                            }, 500);
                        }

                        @Override
                        public void onCancel() {
                            // Same popup sequence as onFinish, used when the camera animation is
                            // cancelled.
                            final RmpMarkerPopupFragment markerPopup = currentMapManager.toggleInfoWindow(model, infoWindowManager, true, true, null);

                            markerPopup.getTitleView().postDelayed(() -> {
                                FancyShowCaseView fanGotoSpot = new FancyShowCaseView.Builder(getActivity())
                                        .title(getString(R.string.spot_title_action))
                                        .focusOn(markerPopup.getFullTitleView())
                                        .backgroundColor(R.color.dark_translucent_scrim_top_center)
                                        .enableAutoTextPosition()
                                        .focusShape(FocusShape.ROUNDED_RECTANGLE)
                                        .build();

                                FancyShowCaseView fanGotoGps = new FancyShowCaseView.Builder(getActivity())
                                        .title(getString(R.string.map_button_action))
                                        .focusOn(markerPopup.getGoToGpsButton())
                                        .enableAutoTextPosition()
                                        .backgroundColor(R.color.dark_translucent_scrim_top_center)
                                        .build();

                                FancyShowCaseView fanCreateSession = new FancyShowCaseView.Builder(getActivity())
                                        .title(getString(R.string.session_button_action))
                                        .focusOn(markerPopup.getCreateSessionBtn())
                                        .enableAutoTextPosition()
                                        .backgroundColor(R.color.dark_translucent_scrim_top_center)
                                        .build();
                                FancyShowCaseQueue popupQueue = new FancyShowCaseQueue()
                                        .add(fanGotoSpot)
                                        .add(fanGotoGps)
                                        .add(fanCreateSession);
                                // Unlike the onFinish path, this completion only hides the popup
                                // and re-enables the bottom bar. It neither zooms out nor calls
                                // doNotShowIntroScreenAgain.
                                popupQueue.setCompleteListener(() -> {
                                    infoWindowManager.hide(infoWindowManager.currentWindow, true);
                                    ((MainActivity)getActivity()).enableBottomBar(true);
                                });
                                popupQueue.show();
                            }, 500);
                        }
                    });
                });
                // Starts the first stage. The second stage begins only from this queue's
                // completion listener.
                queue.show();
            }
        }, 200);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        super.onMapReady(googleMap);
        // The tracker comes from a shared instance, so the location checked here is whatever that
        // instance currently holds.
        GPSTracker gpsTracker = GPSTracker.getInstance(getContext());
        if (gpsTracker.hasLocation()) {
            // With a known fix, the camera jumps instantly (moveCamera, not animated) to the
            // device position at zoom 9.
            getMap().moveCamera(CameraUpdateFactory.newCameraPosition(CameraPosition.fromLatLngZoom(new LatLng(gpsTracker.getLatitude(), gpsTracker.getLongitude()), 9F)));
        } else {
            // Without a fix, the camera falls back to the position the tracker reads from
            // preferences.
            getMap().moveCamera(CameraUpdateFactory.newCameraPosition(gpsTracker.getCameraPosFromPref()));
        }
    }

    @Override
    public void onLocationAccessGranted() {
        // Only delegates to the superclass and adds no behaviour of its own on permission grant.
        super.onLocationAccessGranted();

    }

}
