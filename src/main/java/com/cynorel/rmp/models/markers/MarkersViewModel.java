/*
 * Keeps LiveData holders for the map's post listings, for posts updated since a timestamp and for
 * update info, and forwards loads and writes to a MarkerDataRepository built from the application.
 * The update methods swap in the repository's new LiveData, so a caller reads it through the
 * matching getter only after calling the update.
 */
package com.cynorel.rmp.models.markers;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.cynorel.rmp.models.listing.PostListingModel;
import com.cynorel.rmp.models.network.ResponseModel;
import com.cynorel.rmp.network.RmpUdatedPost;
import com.cynorel.rmp.network.RmpUpdateInfo;
import com.cynorel.rmp.repositories.MarkerDataRepository;

import java.util.ArrayList;
import java.util.List;

public class MarkersViewModel extends AndroidViewModel {
    MarkerDataRepository markerDataRepository;
    private MutableLiveData<List<PostListingModel>> postsObservables = new MutableLiveData<>();
    private MutableLiveData<RmpUdatedPost> postsUpdatedObservable = new MutableLiveData<>();
    private MutableLiveData<RmpUpdateInfo> updateInfoObservable = new MutableLiveData<>();

    public MarkersViewModel(Application application) {
        super(application);
        markerDataRepository = new MarkerDataRepository(application);

        // Starting with an empty list makes the first getMarkers call fetch from the repository.
        postsObservables.setValue(new ArrayList<>());
    }

    /**
     * Expose the markers LiveData so the UI can observe it; loads it from the repository while it is empty.
     */
    public MutableLiveData<List<PostListingModel>> getMarkers() {

        // Each call made while the held list is empty fetches again and replaces the holder, so
        // observers must attach to the instance returned by the latest call.
        if (postsObservables == null || (postsObservables.getValue() != null && postsObservables.getValue().isEmpty())) {
            postsObservables = markerDataRepository.providesMarkers();
        }

        return postsObservables;
    }

    public MutableLiveData<RmpUdatedPost> getPostsUpdatedObservable() {

        return postsUpdatedObservable;
    }

    public MutableLiveData<RmpUpdateInfo> getUpdateInfo() {

        return updateInfoObservable;
    }

    public void updateMarkers(long lastUpdated) {
        // Replaces the holder rather than setting a value; getPostsUpdatedObservable returns the
        // previous instance until this runs.
        postsUpdatedObservable = markerDataRepository.getUpdatedPosts(lastUpdated);
    }

    public void updateInfo(long lastUpdated) {
        updateInfoObservable = markerDataRepository.getUpdateInfo(lastUpdated);
    }

    public void writeMarkers(List<PostListingModel> postListings) {
        markerDataRepository.writeMarkers(postListings);
    }

    public MutableLiveData<ResponseModel> getRegions(String name) {
        return markerDataRepository.getRegions(name);
    }
}
