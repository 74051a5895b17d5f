/*
 * Supplies listing data to the map from three sources, and adds calls for incremental updates,
 * update info and region search. The sources are a JSON cache file in internal storage, a bundled
 * asset of the same name used when no cache exists, and the web API. providesMarkers chooses
 * between the cache and the asset. The asset path parses on a background thread and then writes
 * the list to the cache through writeMarkers, so later calls read the cache instead. The cache
 * file name literal appears both in providesMarkers and in writeMarkers, and the two must stay
 * equal for that handoff to work. Every method returns LiveData; the network methods fill it from
 * Retrofit callbacks.
 */
package com.cynorel.rmp.repositories;

import android.app.Application;
import android.os.AsyncTask;

import androidx.lifecycle.MutableLiveData;

import com.cynorel.rmp.models.listing.PostListingModel;
import com.cynorel.rmp.models.markers.MarkerModel;
import com.cynorel.rmp.models.network.ResponseModel;
import com.cynorel.rmp.network.APIService;
import com.cynorel.rmp.network.RetrofitInstance;
import com.cynorel.rmp.network.RmpUdatedPost;
import com.cynorel.rmp.network.RmpUpdateInfo;
import com.cynorel.rmp.utils.AppUtils;
import com.cynorel.rmp.utils.Log;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.tomandrieu.utilities.FileUtils;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MarkerDataRepository {

    private static final String TAG = "MarkerDataRepo";
    List<MarkerModel> webserviceResponseList = new ArrayList<>();
    Application application;

    public MarkerDataRepository(Application application) {
        this.application = application;
    }

    /**
     * Returns the cache when its file exists, and the bundled asset otherwise. The asset run also
     * creates the cache, so only the first load parses the asset.
     */
    public MutableLiveData<List<PostListingModel>> providesMarkers() {

        final String fileName = "rmpListings_1621947913.json";

        if (FileUtils.fileExist(application, fileName)) {

            // remove the cache file written in the previous format
            FileUtils.deleteFileInternal(application, "rmpListings_1619722800.json");

            return getPostsFromFile(fileName);
        } else {

            return getPostsFromAssets(fileName);
        }

    }

    /**
     * Reads and parses the cache synchronously on the calling thread and uses setValue, so it must
     * run on the main thread. The LiveData holds null if reading throws or parsing yields null.
     */
    public MutableLiveData<List<PostListingModel>> getPostsFromFile(String fileName) {

        MutableLiveData<List<PostListingModel>> data = new MutableLiveData<>();

        List<PostListingModel> postListings = null;
        try {
            postListings = AppUtils.readListingJsonStream(
                    new File(application.getFilesDir(), fileName),
                    application);
        } catch (IOException e) {

            e.printStackTrace();
        }

        if (postListings == null) {
            data.setValue(null);
            return data;
        }

        // The newest lastUpdate among the listings is computed only for the log. With values 10,
        // 42 and 7, the loop ends with max equal to 42.
        long max = 0L;
        for(PostListingModel m : postListings) {
            if (m.getLastUpdate() > max) {
                max = m.getLastUpdate();
            }
        }

        Log.e("LASTUPDATE0", "max last update : " + max);

        data.setValue(postListings);

        return data;
    }

    /**
     * Returns at once with an empty LiveData. Parsing runs on a background thread, which is why
     * postValue is used rather than setValue. A null list is still posted to observers, but
     * writing the cache is skipped.
     */
    public MutableLiveData<List<PostListingModel>> getPostsFromAssets(final String fileName) {


        Log.e(TAG, "load list from assets (first load)");

        MutableLiveData<List<PostListingModel>> data = new MutableLiveData<>();

        AsyncTask.execute(() -> {
            try {

                List<PostListingModel> postListings = AppUtils.fromStreamToPostList(FileUtils.getInputStreamFromAsset(fileName, application), application);
                data.postValue(postListings);

                if (postListings == null) return;

                // The cache write runs as a separate background task, so observers get the list
                // without waiting for the file to be written.
                AsyncTask.execute(() -> {
                    writeMarkers(postListings);
                });

            } catch (IOException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }


        });
        return data;
    }

    /**
     * Seeds the LiveData with a one-item list whose model is named "key_ui_loading", so observers
     * can show a loading state. That list is then replaced by the payload content, or by null on
     * failure or when there is no body.
     */
    public MutableLiveData<List<PostListingModel>> getPostsFromWeb() {

        MutableLiveData<List<PostListingModel>> data = new MutableLiveData<>();
        List<PostListingModel> tempPostListings = new ArrayList<>();
        tempPostListings.add((PostListingModel) new PostListingModel().withName("key_ui_loading"));
        data.setValue(tempPostListings);

        try {
            APIService requestService = RetrofitInstance.getRetrofitInstance().create(APIService.class);

            Call<RmpUdatedPost> call = requestService.getPlaces();

            Log.e("APIService", "call : " +  call.request().url().toString());

            call.enqueue(new Callback<RmpUdatedPost>() {
                @Override
                public void onResponse(Call<RmpUdatedPost> call, Response<RmpUdatedPost> response) {
                    Log.e("Repository", "getPostsFromWeb::Reponse");
                    data.setValue(response.body() != null ? response.body().getPayload().getContent() : null);
                }

                @Override
                public void onFailure(Call<RmpUdatedPost> call, Throwable t) {
                    Log.e("Repository", "getPostsFromWeb::Failed");
                    t.printStackTrace();
                    data.setValue(null);
                }
            });
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }


        return data;
    }

    /**
     * Sends lastUpdate as a decimal string so the server can return what changed after it. A
     * non-2xx reply sets null; a network failure is only printed and sets no value.
     */
    public MutableLiveData<RmpUdatedPost> getUpdatedPosts(long lastUpdate) {


        MutableLiveData<RmpUdatedPost> data = new MutableLiveData<>();

        try {

            APIService requestService = RetrofitInstance.getRetrofitInstance().create(APIService.class);

            Call<RmpUdatedPost> call = requestService.getUpdatedSpot(String.valueOf(lastUpdate));
            Log.e("APIService", "call : " +  call.request().url().toString());

            call.enqueue(new Callback<RmpUdatedPost>() {
                @Override
                public void onResponse(Call<RmpUdatedPost> call, Response<RmpUdatedPost> response) {
                    Log.e("Repository", "getUpdatedPosts::Response");
                    data.setValue(response.body());
                }

                @Override
                public void onFailure(Call<RmpUdatedPost> call, Throwable t) {
                    Log.e("Repository", "getUpdatedPosts::Failed");
                    t.printStackTrace();
                }
            });

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }


        return data;
    }

    /**
     * Follows the same pattern as getUpdatedPosts, but for update info: a body or null on a reply,
     * and only a stack trace on network failure.
     */
    public MutableLiveData<RmpUpdateInfo> getUpdateInfo(long lastUpdate) {

        MutableLiveData<RmpUpdateInfo> data = new MutableLiveData<>();

        try {

            APIService requestService = RetrofitInstance.getRetrofitInstance().create(APIService.class);

            Call<RmpUpdateInfo> call = requestService.getUpdateInfo(String.valueOf(lastUpdate));
            Log.e("APIService", "call : " +  call.request().url().toString());

            call.enqueue(new Callback<RmpUpdateInfo>() {
                @Override
                public void onResponse(Call<RmpUpdateInfo> call, Response<RmpUpdateInfo> response) {
                    Log.e("Repository", "getUpdateInfo::Response");
                    data.setValue(response.body());
                }

                @Override
                public void onFailure(Call<RmpUpdateInfo> call, Throwable t) {
                    Log.e("Repository", "getUpdateInfo::Failed");
                    t.printStackTrace();
                }
            });

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }


        return data;
    }


    /**
     * Writes the list to the same cache file that providesMarkers checks. datas must not be null,
     * since its size is logged first. A failed write is only printed, so callers see no error and
     * the next launch loads the asset again.
     */
    public void writeMarkers(List<PostListingModel> datas) {

        Log.e(TAG, "write markers : " + datas.size());

        File cacheFile = new File(application.getFilesDir(), "rmpListings_1621947913.json");

        try {
            AppUtils.writeListingJsonStream(cacheFile, datas);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Searches regions by the given text. Observers get the body on a 2xx reply, and null on any
     * other status, on network failure, or if the call cannot be built.
     */
    public MutableLiveData<ResponseModel> getRegions(String search) {
        MutableLiveData<ResponseModel> data = new MutableLiveData<>();

        try {

            APIService requestService = RetrofitInstance.getRetrofitInstance().create(APIService.class);

            Call<ResponseModel> call = requestService.getRegions(search);
            Log.e("APIService", "call : " +  call.request().url().toString());

            call.enqueue(new Callback<ResponseModel>() {
                @Override
                public void onResponse(Call<ResponseModel> call, Response<ResponseModel> response) {

                    Log.e("Repository", "updateListingGallery::Reponse");

                    if (!response.isSuccessful()) {

                        data.setValue(null);

                    } else {
                        data.setValue(response.body());
                    }
                }

                @Override
                public void onFailure(Call<ResponseModel> call, Throwable t) {
                    Log.e("Repository", "updateListingGallery::Failed");

                    t.printStackTrace();
                    data.setValue(null);
                }
            });

        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        return data;
    }


}
