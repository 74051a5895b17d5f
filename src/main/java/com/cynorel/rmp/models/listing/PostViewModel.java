/*
 * Holds one listing in LiveData and forwards the network calls to a PostDataRepository built from
 * the application. loadData replaces the LiveData object itself with the repository's one, so
 * observers attached to the object that getPostLiveData returned earlier do not see the loaded
 * post. updatePostModel merges key/value pairs into the current listing, or into a new one, and
 * publishes the result. The gallery, listing and picture methods return the repository's
 * ResponseModel LiveData unchanged.
 */
package com.cynorel.rmp.models.listing;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.MutableLiveData;

import com.cynorel.rmp.models.network.ResponseModel;
import com.cynorel.rmp.repositories.PostDataRepository;

import java.util.HashMap;
import java.util.Map;

public class PostViewModel extends AndroidViewModel {

    private MutableLiveData<PostListingModel> postLiveData = new MutableLiveData<PostListingModel>();

    PostDataRepository postDataRepository;

    public PostViewModel(Application application) {
        super(application);
        postDataRepository = new PostDataRepository(application);
    }

    public MutableLiveData<PostListingModel> getPostLiveData() {
        return postLiveData;
    }

    public void loadData(String id, String slug) {
        // id takes priority over slug; when both are null nothing is loaded and the current
        // LiveData stays in place.
        if (id != null) {
            postLiveData = postDataRepository.getPost(id);
        } else if (slug != null) {
            postLiveData = postDataRepository.getPostBySlug(slug);
        }
    }

    public void setPost(PostListingModel postListingModel) {
        // setValue must be called on the main thread.
        this.postLiveData.setValue(postListingModel);
    }

    public void updatePostModel(Map<String, Object> modelMap) {
        PostListingModel postListingModel;
        // Falls back to a fresh PostListingModel when there is no current value. For example, with
        // nothing loaded, the map {"name": "X"} yields a new model with that single entry applied
        // through set.
        if (postLiveData != null) {
            postListingModel = postLiveData.getValue();
        } else {
            postListingModel = null;
        }

        if (postListingModel == null) {
            postListingModel = new PostListingModel();
        }

        for(Map.Entry<String, Object> entry: modelMap.entrySet()) {
            postListingModel.set(entry.getKey(), entry.getValue());
        }
        // Publishes the same instance again so that observers are notified of the in-place
        // changes.
        this.postLiveData.setValue(postListingModel);

    }

    public MutableLiveData<ResponseModel> updateGallery(String authToken, String id, HashMap<String, String> parameters) {
        return this.postDataRepository.updateGallery(authToken, id, parameters);
    }

    public MutableLiveData<ResponseModel> sendListing(String authToken, String listingType, Map<String, String> parameters) {
        return this.postDataRepository.sendListing(authToken, listingType, parameters);
    }

    public MutableLiveData<ResponseModel> sendPicture(String authToken, String postId, HashMap<String, String> parameters) {
        return this.postDataRepository.sendPicture(authToken, postId, parameters);
    }


}
