/*
 * Hosts a Google MapView whose markers come from listing posts, split among spot, event and shop
 * managers and grouped by a cluster manager. onViewCreated builds the view pieces and the three
 * managers. onMapReady configures the map and then calls setupClusterManager, which either
 * observes the MarkersViewModel post list or reuses the static markers already held by
 * SpotsMapManager. Posts are turned into markers on a background PostToMarkerTask; when it ends,
 * callback asks the view model for updates since the stored last-read time and then runs
 * UpdateMarkersTask to merge the changed posts, either directly or after a download dialog. The
 * shared status field drives callback: each task sets it before calling back.
 */
package com.cynorel.rmp.ui.mypark.maps;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.ViewModelProvider;
import androidx.vectordrawable.graphics.drawable.VectorDrawableCompat;

import com.cynorel.rmp.R;
import com.cynorel.rmp.base.LocationFragment;
import com.cynorel.rmp.models.listing.PostListingModel;
import com.cynorel.rmp.models.map.CustomIconGenerator;
import com.cynorel.rmp.models.map.filters.FilterListener;
import com.cynorel.rmp.models.map.manager.EventsMapManager;
import com.cynorel.rmp.models.map.manager.MapManager;
import com.cynorel.rmp.models.map.manager.ShopsMapManager;
import com.cynorel.rmp.models.map.manager.SpotsMapManager;
import com.cynorel.rmp.models.markers.MarkerModel;
import com.cynorel.rmp.models.markers.MarkersViewModel;
import com.cynorel.rmp.utils.AppUtils;
import com.cynorel.rmp.utils.Log;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.MapStyleOptions;
import com.tomandrieu.utilities.DateUtils;
import com.tomandrieu.utilities.ImageUtils;
import com.tomandrieu.utilities.SeeykoListeners;
import com.tomandrieu.utilities.SeeykoViewUtils;
import com.tomandrieu.utilities.interactiveinfowindow.InfoWindowManager;
import com.tomandrieu.utilities.interactiveinfowindow.customview.TouchInterceptFrameLayout;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.sharewire.googlemapsclustering.ClusterManager;
import net.sharewire.googlemapsclustering.IconStyle;

/**
 * Class of the mapFragment
 */
public abstract class MapFragment extends LocationFragment implements OnMapReadyCallback,
        FilterListener, SeeykoListeners.SimpleCallbackListener, ClusterManager.Callbacks<MarkerModel> {

    /**
     * Stages of marker loading kept in status. PostToMarkerTask moves it from NOT_LOAD to LOADING
     * to FINISH_LOADING_LOCAL, UpdateMarkersTask moves it to UPDATING then FINISH_UPDATING, and
     * the static path in setupClusterManager sets LOAD_FROM_STATIC.
     */
    protected enum MapLoadingState {
        NOT_LOAD,
        LOADING,
        FINISH_LOADING_LOCAL,
        UPDATING,
        FINISH_UPDATING,
        LOAD_FROM_STATIC,
    }

    protected static Integer ALREADY_LOAD_FROM_STATIC = 1;
    protected static Integer FINISH_LOADING_FILE = 2;
    /**
     * Passed to callback from onProgressUpdate; as it is not a List, callback leaves the state and
     * views untouched.
     */
    protected static Integer ON_PROGRESS_UPDATE = 3;
    /**
     * The mapView
     */
    private MapView mapView;
    /**
     * The map itself
     */
    protected GoogleMap mMap;
    /**
     * Your custom progressbar
     */
    protected View progressOverlay;
    /**
     * Created in setupClusterManager once the map is ready; it draws groups of at least 10 markers
     * as clusters and reclusters when the camera goes idle.
     */
    protected ClusterManager<MarkerModel> clusterManager;
    /**
     * Each of the three managers receives, through addMarker, the markers of one listing type
     * ("spot", "events" or "shops") from the tasks below.
     */
    protected SpotsMapManager spotsMapManager;
    protected EventsMapManager eventsMapManager;
    protected ShopsMapManager shopsMapManager;
    protected MapManager currentMapManager;
    protected InfoWindowManager infoWindowManager;
    /**
     * Obtained in setupClusterManager and scoped to this fragment; callback reads it, and every
     * path that calls callback starts after it is assigned.
     */
    MarkersViewModel markersViewModel;
    /**
     * Read by callback to pick its branch; written by the tasks and by the static path through
     * setStatus.
     */
    private MapLoadingState status = MapLoadingState.NOT_LOAD;

    protected MapFragment() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressOverlay = view.findViewById(R.id.progress_bar_horizontal);
        mapView = view.findViewById(R.id.map_view);
        // MapView must receive onCreate before getMapAsync and before the other lifecycle events
        // forwarded below.
        mapView.onCreate(savedInstanceState);
        TouchInterceptFrameLayout mapViewContainer = view.findViewById(R.id.map_view_touch_container);
        // Uses the activity's fragment manager and is attached to the touch container before the
        // map is requested, so onMapReady can hand it the map.
        infoWindowManager = new InfoWindowManager(requireActivity().getSupportFragmentManager(), InfoWindowManager.Type.CLASSIC);
        infoWindowManager.onParentViewCreated(mapViewContainer, savedInstanceState);
        // onMapReady is called back once the map is ready; cluster setup and marker loading start
        // there.
        mapView.getMapAsync(this);
        MapsInitializer.initialize(getActivity().getApplicationContext());
        // Shows the progress overlay while the map and markers load; callback or the dialog
        // listeners hide it again.
        SeeykoViewUtils.fadeView(progressOverlay, View.VISIBLE, 1f, 0);

        // The managers are created here rather than in onMapReady; the conversion tasks later add
        // markers to them.
        spotsMapManager = new SpotsMapManager(getContext(), view, this, this);
        eventsMapManager = new EventsMapManager(getContext(), view, this, this);
        shopsMapManager = new ShopsMapManager(getContext(), view, this, this);
    }

    @Override
    public void callback(Object object) {
        if(object instanceof List){
            if(status.equals(MapLoadingState.FINISH_LOADING_LOCAL)){

                // The last-read time comes from preferences, where UpdateMarkersTask writes the
                // newest lastUpdate it merged; a fixed default is used before any value has been
                // stored.
                final long lastRead = getActivity().getSharedPreferences("lastReadPreference", Context.MODE_PRIVATE).getLong("last_read", 1621947913L);
                // Asks the view model for update information since lastRead; the result arrives
                // through the getUpdateInfo observer below.
                markersViewModel.updateInfo(lastRead);
                // The overlay is hidden while the update check runs; UpdateMarkersTask shows it
                // again if an update is downloaded.
                SeeykoViewUtils.fadeView(progressOverlay, View.GONE, 0f, 200);
                markersViewModel.getUpdateInfo().observe(getViewLifecycleOwner(), rmpUpdateInfo -> {
                    Log.e("MapFragment", "rmpUdateInfo observers change : "+ rmpUpdateInfo);
                    // Only a non-null payload with a positive update count leads to an update; a
                    // zero or missing count leaves the locally loaded markers as they are.
                    if(rmpUpdateInfo != null && rmpUpdateInfo.getPayload() != null && rmpUpdateInfo.getPayload().getNbUpdate() != null && rmpUpdateInfo.getPayload().getNbUpdate() > 0){
                        Long nbUpdate = rmpUpdateInfo.getPayload().getNbUpdate();
                        Long size = rmpUpdateInfo.getPayload().getSize();
                        // Updates under 3,000,000 in size are fetched without asking. For example,
                        // a size of 4,500,000 falls to the else branch and shows the confirmation
                        // dialog.
                        if(size < 3000000){
                            markersViewModel.updateMarkers(lastRead);
                            markersViewModel.getPostsUpdatedObservable().observe(getViewLifecycleOwner(), rmpUpdatedPost -> {
                                if(rmpUpdatedPost != null) {
                                    Log.e("MapFragment", "post update change : " + rmpUpdatedPost.getPayload().getNbSkatepark());
                                    // Argument order matters: UpdateMarkersTask treats the first
                                    // list as the current posts to merge into and the second as
                                    // the changed posts.
                                    new PostToMarkerTask.UpdateMarkersTask(this).execute(markersViewModel.getMarkers().getValue(), rmpUpdatedPost.getPayload().getContent());
                                }
                            });
                        }else {
                            // Large update: ask the user before downloading it
                            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(getContext(), R.style.RideMyPark_AlertDialogStyle));
                            // The message carries the update count and the last-read time
                            // formatted as day/month/year.
                            builder.setMessage(String.format(getString(R.string.update_info_nb_spot_update_date_since), nbUpdate, new SimpleDateFormat("dd/MM/yyyy").format(DateUtils.getDate(lastRead))));

                            String downloadLabel = getResources().getString(R.string.download).toUpperCase();
                            // Size is shown in units of 1,000,000, rounded to two decimals. For
                            // example, 4,567,890 gives 4.56789; times 100 is 456.789, rounded to
                            // 457, divided by 100 is 4.57, so the button reads DOWNLOAD (4.57 Mo).
                            String text = downloadLabel + " (" + ((double) Math.round((((double) size / 1000000)) * 100)) / 100 + " Mo)";
                            // Cancelling and dismissing both fade the overlay out, so it is hidden
                            // whether the user downloads, declines or backs out.
                            builder.setCancelable(true)
                                    .setPositiveButton(text, (dialog, which) -> {
                                        // Same update path as the small-size branch, run only when
                                        // the user accepts.
                                        markersViewModel.updateMarkers(lastRead);
                                        markersViewModel.getPostsUpdatedObservable().observe(getViewLifecycleOwner(), rmpUpdatedPost -> {
                                            if(rmpUpdatedPost != null) {
                                                Log.e("MapFragment", "post update change : " + rmpUpdatedPost.getPayload().getNbSkatepark());
                                                new PostToMarkerTask.UpdateMarkersTask(this).execute(markersViewModel.getMarkers().getValue(), rmpUpdatedPost.getPayload().getContent());
                                            }
                                        });
                                        dialog.dismiss();
                                    })
                                    .setNegativeButton(getResources().getString(R.string.cancel), (dialog, which) -> dialog.cancel())
                                    .setOnCancelListener(dialog -> SeeykoViewUtils.fadeView(progressOverlay, View.GONE, 0f, 350))
                                    .setOnDismissListener(dialog -> SeeykoViewUtils.fadeView(progressOverlay, View.GONE, 0f, 350));
                            AlertDialog alert = builder.create();
                            alert.show();
                        }
                    }
                });
            } else if(status.equals(MapLoadingState.FINISH_UPDATING)){
                // The update has been merged, so the overlay is hidden and the markers are
                // refreshed through the managers.
                SeeykoViewUtils.fadeView(progressOverlay, View.GONE, 0f, 200);
                setAllMarkers();
            }

        }
    }

    public MapLoadingState getStatus() {
        return status;
    }

    /**
     * Turns on the my-location layer only if fine location is granted, since the Maps SDK refuses
     * it otherwise. Hands the map to the info window manager, then sets up clustering and marker
     * loading.
     */
    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            mMap.setMyLocationEnabled(true);
        }
        mMap.getUiSettings().setMapToolbarEnabled(false);

        // Any value other than "dark", including the "light" default, keeps the default map style.
        String mapTheme = getActivity().getSharedPreferences("rmpPreference", Context.MODE_PRIVATE).getString("theme_pref", "light");
        switch (mapTheme){
            case "dark":
                //noinspection ConstantConditions
                mMap.setMapStyle(MapStyleOptions.loadRawResourceStyle(getContext(), R.raw.map_night));
                break;
        }


        infoWindowManager.onMapReady(googleMap);
        infoWindowManager.setOnCameraIdleListener(clusterManager);
        mMap.getUiSettings().setMyLocationButtonEnabled(false);

        // Runs after mMap is stored, because the cluster manager is built on it and marker loading
        // starts from here.
        setupClusterManager();

    }

    /**
     * Getters on the map view.
     *
     * @return mapview
     */
    public MapView getMapView() {
        return mapView;
    }

    /**
     * Getters on the map.
     *
     * @return the gmaps
     */
    public GoogleMap getMap() {
        return mMap;
    }

    /**
     * Returns this so calls can be chained.
     */
    public MapFragment setStatus(MapLoadingState status) {
        this.status = status;
        return this;
    }

    /**
     * Gathers the already-built markers from the three managers in spots, events, shops order.
     */
    private ArrayList<MarkerModel> loadMarkersFromStatic() {
        ArrayList<MarkerModel> markerList = new ArrayList<>();
        markerList.addAll(spotsMapManager.loadMarkersFromStatic());
        markerList.addAll(eventsMapManager.loadMarkersFromStatic());
        markerList.addAll(shopsMapManager.loadMarkersFromStatic());
        return markerList;
    }

    @Override
    public void onResume() {
        // MapView needs the host's lifecycle events forwarded to it.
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
        // mMap is null until onMapReady runs, so the camera position is passed to the location
        // tracker only when both the map and the tracker exist.
        if(mMap != null && gpsTracker != null){
            gpsTracker.setCameraPosInPref(mMap.getCameraPosition());
        }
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

    private void setupClusterManager(){
        clusterManager = new ClusterManager<>(getContext(), mMap);
        CustomIconGenerator iconGenerator = new CustomIconGenerator(getContext());
        iconGenerator.setIconStyle(new IconStyle.Builder(getContext())
                .setClusterBackgroundColor(getResources().getColor(R.color.white1))
                .setClusterTextColor(getResources().getColor(R.color.blackLight))
                .setClusterStrokeWidth(5)
                .setClusterStrokeColor(getResources().getColor(R.color.grey))
                .build());

        clusterManager.setIconGenerator(iconGenerator);
        // The cluster manager recomputes clusters each time the camera stops moving.
        mMap.setOnCameraIdleListener(clusterManager);

        // Fewer than 10 nearby markers are drawn one by one rather than as a cluster.
        clusterManager.setMinClusterSize(10);
        clusterManager.setCallbacks(this);
        markersViewModel = new ViewModelProvider(this).get(MarkersViewModel.class);
        // When SpotsMapManager holds no static markers, posts are loaded through the view model;
        // otherwise the markers the managers already hold are reused.
        if(SpotsMapManager.getStaticMarkers() == null){
            markersViewModel.getMarkers().observe(getViewLifecycleOwner(), markers -> {
                if(markers != null)
                    Log.e("MapFragment", "markers observers change : "+markers.size());
                if(markers != null){
                    // Each non-null emission starts a new conversion on a background task.
                    new PostToMarkerTask(this).execute(markers);
                }
                else {
                    // Display error dialog
                    AppUtils.getClassicAlertDialog(getContext(), getString(R.string.error_loading_markers_reset_data), (dialog, which) -> {
                        // A null post list leads to a dialog whose action clears the app data and
                        // restarts the app.
                        AppUtils.clearApplicationData(getContext());
                        dialog.dismiss();
                        AppUtils.triggerRebirth(getContext());
                    }, false).show();
                }
            });

        }else {
            // With LOAD_FROM_STATIC set, callback matches neither of its branches, so no update
            // check runs on this path.
            setStatus(MapLoadingState.LOAD_FROM_STATIC);
            callback(loadMarkersFromStatic());
        }
    }

    /**
     * Called by PostToMarkerTask after conversion and by callback after an update, so all three
     * managers are refreshed together.
     */
    private void setAllMarkers(){
        spotsMapManager.setStaticMarkers();
        eventsMapManager.setStaticMarkers();
        shopsMapManager.setStaticMarkers();
    }

    @SuppressLint("StaticFieldLeak")
    private static class PostToMarkerTask extends AsyncTask<List<PostListingModel>, Integer, List<PostListingModel>> {
        private WeakReference<MapFragment> fragmentReference;

        PostToMarkerTask(MapFragment fragment) {
            fragmentReference = new WeakReference<>(fragment);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            MapFragment fragment = fragmentReference.get();
            if(fragment == null || fragment.isDetached())
                return;

            SeeykoViewUtils.fadeView(fragment.progressOverlay, View.VISIBLE, 1, 300);
            // LOADING is set before conversion starts; onPostExecute moves the state on to
            // FINISH_LOADING_LOCAL.
            fragment.setStatus(MapLoadingState.LOADING);
        }

        @SuppressLint("DefaultLocale")
        @Override
        protected List<PostListingModel> doInBackground(List<PostListingModel>... posts) {
            MapFragment fragment = fragmentReference.get();
            if(fragment == null || fragment.isDetached() || fragment.getContext() == null || posts == null || posts.length == 0)
                return null;

            long maxLastUpdate = 0;
            // LOAD DATA
            HashMap<String, BitmapDescriptor> bitmapDescriptorHashMap = new HashMap<>();

            // Icons are built once per run and shared by all markers of the same kind.
            bitmapDescriptorHashMap.put("events", ImageUtils.bitmapDescriptorFromVector(VectorDrawableCompat.create(fragment.getResources(), R.drawable.ic_marker_events, fragment.getClassContext().getTheme())));
            bitmapDescriptorHashMap.put("shops", ImageUtils.bitmapDescriptorFromVector(VectorDrawableCompat.create(fragment.getResources(), R.drawable.ic_marker_shops, fragment.getClassContext().getTheme())));

            // Spot keys follow spot_type_category: skatepark, street or pumptrack, each with
            // outdoor, indoor or closed.
            bitmapDescriptorHashMap.put("spot_skatepark_outdoor", ImageUtils.bitmapDescriptorFromVector(VectorDrawableCompat.create(fragment.getResources(), R.drawable.ic_marker_spot_skatepark_outdoor, fragment.getClassContext().getTheme())));
            bitmapDescriptorHashMap.put("spot_skatepark_indoor", ImageUtils.bitmapDescriptorFromVector(VectorDrawableCompat.create(fragment.getResources(), R.drawable.ic_marker_spot_skatepark_indoor, fragment.getClassContext().getTheme())));
            bitmapDescriptorHashMap.put("spot_skatepark_closed", ImageUtils.bitmapDescriptorFromVector(VectorDrawableCompat.create(fragment.getResources(), R.drawable.ic_marker_spot_skatepark_closed, fragment.getClassContext().getTheme())));

            bitmapDescriptorHashMap.put("spot_street_outdoor", ImageUtils.bitmapDescriptorFromVector(VectorDrawableCompat.create(fragment.getResources(), R.drawable.ic_marker_spot_street_outdoor, fragment.getClassContext().getTheme())));
            bitmapDescriptorHashMap.put("spot_street_indoor", ImageUtils.bitmapDescriptorFromVector(VectorDrawableCompat.create(fragment.getResources(), R.drawable.ic_marker_spot_street_indoor, fragment.getClassContext().getTheme())));
            bitmapDescriptorHashMap.put("spot_street_closed", ImageUtils.bitmapDescriptorFromVector(VectorDrawableCompat.create(fragment.getResources(), R.drawable.ic_marker_spot_street_closed, fragment.getClassContext().getTheme())));

            bitmapDescriptorHashMap.put("spot_pumptrack_outdoor", ImageUtils.bitmapDescriptorFromVector(VectorDrawableCompat.create(fragment.getResources(), R.drawable.ic_marker_spot_pumptrack_outdoor, fragment.getClassContext().getTheme())));
            bitmapDescriptorHashMap.put("spot_pumptrack_indoor", ImageUtils.bitmapDescriptorFromVector(VectorDrawableCompat.create(fragment.getResources(), R.drawable.ic_marker_spot_pumptrack_indoor, fragment.getClassContext().getTheme())));
            bitmapDescriptorHashMap.put("spot_pumptrack_closed", ImageUtils.bitmapDescriptorFromVector(VectorDrawableCompat.create(fragment.getResources(), R.drawable.ic_marker_spot_pumptrack_closed, fragment.getClassContext().getTheme())));

            for (int i=0;i<posts[0].size();i++ ) {
                PostListingModel post = posts[0].get(i);
                    // Posts without lastUpdate, or with missing or empty coordinates, get no
                    // marker.
                    if (post.getLastUpdate() != null && post.getLatitude() != null && !post.getLatitude().isEmpty() && post.getLongitude() != null && !post.getLongitude().isEmpty()) {
                        String listingType = post.getListingType().toLowerCase();
                        if (post.getLastUpdate() > maxLastUpdate) {
                            maxLastUpdate = post.getLastUpdate();
                        }
                        // Listing types other than events, shops and spot add no marker.
                        switch (listingType) {
                            case "events":
                                fragment.eventsMapManager.addMarker(new MarkerModel(bitmapDescriptorHashMap.get(post.getListingType().toLowerCase()), post));
                                break;
                            case "shops":
                                fragment.shopsMapManager.addMarker(new MarkerModel(bitmapDescriptorHashMap.get(post.getListingType().toLowerCase()), post));
                                break;
                            case "spot":
                                // The key is built in lowercase with the category trimmed. For
                                // example, listing type "Spot", type "Street" and category "
                                // Indoor " give spot_street_indoor. A combination with no entry in
                                // the map yields a null icon.
                                fragment.spotsMapManager.addMarker(new MarkerModel(bitmapDescriptorHashMap.get(post.getListingType().toLowerCase() + "_" + post.getType().toLowerCase() + "_" + post.getImportantCategory().toLowerCase().trim()), post));
                                break;
                        }
                    }
                // Progress is published at i = 0, 1500, 3000 and so on, skipped posts included, so
                // 4,000 posts give three updates.
                if(i % 1500 == 0) {
                    publishProgress();
                }
            }
            // Called once all posts are added, still on the worker thread.
            fragment.setAllMarkers();
            // maxLastUpdate is only logged here; the stored last-read time is written by
            // UpdateMarkersTask.
            Log.e("LAST_UPDATE", "MAX = " + maxLastUpdate);
            // The input list itself is handed to onPostExecute and from there to callback.
            return posts[0];
        }


        @SuppressLint("DefaultLocale")
        @Override
        protected void onProgressUpdate(Integer... params) {
            super.onProgressUpdate(params);
            MapFragment fragment = fragmentReference.get();
            if(fragment == null || fragment.isDetached() || fragment.getContext() == null)
                return;
            // Runs on the main thread; the Integer argument does not pass callback's List check.
            fragment.callback(ON_PROGRESS_UPDATE);
        }

        @Override
        protected void onPostExecute(List<PostListingModel> result) {
            MapFragment fragment = fragmentReference.get();
            if(fragment == null || fragment.isDetached() || fragment.getContext() == null)
                return;
            // The state must be set before callback so that callback takes the update-check
            // branch.
            fragment.setStatus(MapLoadingState.FINISH_LOADING_LOCAL);
            fragment.callback(result);

        }

        @SuppressLint("StaticFieldLeak")
        private static class UpdateMarkersTask extends AsyncTask<List<PostListingModel>, Integer, List<PostListingModel>> {
            private WeakReference<MapFragment> fragmentReference;

            UpdateMarkersTask(MapFragment fragment) {
                fragmentReference = new WeakReference<>(fragment);
            }

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                MapFragment fragment = fragmentReference.get();
                if(fragment == null || fragment.isDetached())
                    return;

                SeeykoViewUtils.fadeView(fragment.progressOverlay, View.VISIBLE, 1, 300);
                // UPDATING is set before merging starts; onPostExecute moves the state on to
                // FINISH_UPDATING.
                fragment.setStatus(MapLoadingState.UPDATING);
            }




            @SuppressLint("DefaultLocale")
            @SafeVarargs
            @Override
            protected final List<PostListingModel> doInBackground(List<PostListingModel>... posts) {
                MapFragment fragment = fragmentReference.get();
                if(fragment == null || fragment.isDetached() || fragment.getContext() == null || posts == null || posts.length < 1)
                    return null;

                long maxLastUpdate = 0;
                // LOAD DATA


                List<MarkerModel> markerModels = AppUtils.parsePostsList(fragment.getContext(), posts[1]);
                List<PostListingModel> postListingModels = posts[0];
                // Index i is used both for the parsed markers and for the changed posts, so
                // parsing must keep one marker per post in the same order.
                for (int i=0;i<markerModels.size();i++ ) {
                    // indexOf relies on PostListingModel equality: a matching post is replaced in
                    // place, otherwise the post is appended. The current list is modified
                    // directly.
                    int position = postListingModels.indexOf(posts[1].get(i));
                    if(position > -1){
                        postListingModels.set(position, posts[1].get(i));
                    }else {
                        postListingModels.add(posts[1].get(i));
                    }
                    MarkerModel markerModel = markerModels.get(i);
                    if (markerModel.getObject().getLastUpdate() > maxLastUpdate) {
                        maxLastUpdate = markerModel.getObject().getLastUpdate();
                    }
                    // Each marker goes to the manager of its listing type; other types are merged
                    // into the list but get no marker.
                    String type = markerModel.getObject().getListingType().toLowerCase();
                    if(type.equals("events")){
                        fragment.eventsMapManager.addMarker(markerModel);
                    }else if(type.equals("shops")){
                        fragment.shopsMapManager.addMarker(markerModel);
                    } else if(type.equals("spot")){
                        fragment.spotsMapManager.addMarker(markerModel);
                    }
                }


                // Stores the newest lastUpdate among the changed posts, so the next update check
                // in callback starts from it.
                if(fragment.getContext() != null) {
                    fragment.getContext().getSharedPreferences("lastReadPreference", Context.MODE_PRIVATE).edit().putLong("last_read", maxLastUpdate).apply();
                }
                return postListingModels;
            }


            @SuppressLint("DefaultLocale")

            @Override
            protected void onPostExecute(List<PostListingModel> result) {
                MapFragment fragment = fragmentReference.get();
                if(fragment == null || fragment.isDetached() || fragment.getContext() == null)
                    return;
                // FINISH_UPDATING makes callback hide the overlay and refresh the markers.
                fragment.setStatus(MapLoadingState.FINISH_UPDATING);
                fragment.callback(result);

            }
        }
    }
}
