/*
 * Wraps the bookmark endpoints of the user API. One call marks a listing with a bookmark type, one
 * fetches the bookmarked ids of a named list, and one fetches the full listings of a list. Each
 * method creates the service, logs the URL, enqueues the call and pushes one result into LiveData.
 * The fetches take the auth token from the logged-in user singleton, while bookmarkListing takes
 * it as an argument. The full-listing fetch comes in two forms: one returns a fresh LiveData, and
 * the other fills a LiveData the caller owns, so repeated refreshes reach the same observers.
 */
package com.cynorel.rmp.repositories;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import com.cynorel.rmp.base.LoggedUser;
import com.cynorel.rmp.models.listing.PostListingModel;
import com.cynorel.rmp.models.markers.BookmarkStatusModel;
import com.cynorel.rmp.network.RetrofitInstance;
import com.cynorel.rmp.network.UserAPIService;
import com.cynorel.rmp.utils.Log;

import java.util.List;

import okhttp3.FormBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class BookmarkRepository {

    private static final String TAG = "BookmarkRepository";

    private final Application application;

    public BookmarkRepository(Application application) {
        this.application = application;
    }

    /**
     * Observers never receive null from this method. They get the parsed status, or a model
     * holding the HTTP code when the body is missing; for example, a 404 with no body yields a
     * model with code 404.
     */
    public MutableLiveData<BookmarkStatusModel> bookmarkListing(String rmpAuthToken, String listingId, String bookmarkType) {

        MutableLiveData<BookmarkStatusModel> data = new MutableLiveData<>();
        UserAPIService requestService = RetrofitInstance.getRetrofitInstance().create(UserAPIService.class);

        Call<BookmarkStatusModel> call = requestService.bookmarkListing(rmpAuthToken, listingId, bookmarkType);

        Log.e("APIService", "call : " +  call.request().url().toString());

        // The body must be form-encoded, or this cast throws ClassCastException. The loop logs
        // each encoded name and value pair of the form.
        for (int i = 0; i<((FormBody)call.request().body()).size();i++) {
            Log.e("APIService", ((FormBody)call.request().body()).encodedName(i) + " : " + ((FormBody)call.request().body()).encodedValue(i));
        }

        call.enqueue(new Callback<BookmarkStatusModel>() {
            @Override
            public void onResponse(Call<BookmarkStatusModel> call, Response<BookmarkStatusModel> response) {
                Log.e(TAG, "bookmarkListing - " + bookmarkType + " ::Reponse");
                Log.e(TAG, String.valueOf(response.body()));
                data.setValue(response.body() != null ? response.body() : new BookmarkStatusModel().withCode(response.code()));
            }

            @Override
            public void onFailure(Call<BookmarkStatusModel> call, Throwable t) {
                Log.e(TAG, "bookmarkListing " + bookmarkType + "::Failed");
                t.printStackTrace();
                // A network failure is reported as code 401, the same code a real 401 response
                // with no body would give.
                data.setValue(new BookmarkStatusModel().withCode(401));
            }
        });

        return data;
    }

    /**
     * Fetches only the id strings of a named list. Observers get null on network failure or when a
     * non-2xx reply has no body.
     */
    public MutableLiveData<List<String>> getBookmarkIds(String listName) {

        MutableLiveData<List<String>> data = new MutableLiveData<>();
        UserAPIService requestService = RetrofitInstance.getRetrofitInstance().create(UserAPIService.class);

        // Needs a logged-in user, because the token is read through LoggedUser's user without a
        // null check.
        Call<List<String>> call = requestService.getBookmarks(LoggedUser.getInstance(application).getUser().getRmpAuthToken(), listName);

        Log.e("APIService", "call : " +  call.request().url().toString());

        call.enqueue(new Callback<List<String>>() {
            @Override
            public void onResponse(Call<List<String>> call, Response<List<String>> response) {
                Log.e(TAG, "getBookmarkIds::Reponse");
                data.setValue(response.body());
            }

            @Override
            public void onFailure(Call<List<String>> call, Throwable t) {
                Log.e(TAG, "getBookmarkIds::Failed");
                t.printStackTrace();
                data.setValue(null);
            }
        });

        return data;
    }

    public MutableLiveData<List<PostListingModel>> getListingBookmarks(String listName) {

        MutableLiveData<List<PostListingModel>> data = new MutableLiveData<>();
        UserAPIService requestService = RetrofitInstance.getRetrofitInstance().create(UserAPIService.class);

        // The extra true argument selects the getBookmarks overload that returns full listing
        // models instead of ids.
        Call<List<PostListingModel>> call = requestService.getBookmarks(LoggedUser.getInstance(application).getUser().getRmpAuthToken(), listName, true);

        Log.e("APIService", "call : " +  call.request().url().toString());

        call.enqueue(new Callback<List<PostListingModel>>() {
            @Override
            public void onResponse(Call<List<PostListingModel>> call, Response<List<PostListingModel>> response) {
                Log.e(TAG, "getListingBookmarks::Reponse");
                data.setValue(response.body());
            }

            @Override
            public void onFailure(Call<List<PostListingModel>> call, Throwable t) {
                Log.e(TAG, "getListingBookmarks::Failed");
                t.printStackTrace();
                data.setValue(null);
            }
        });

        return data;
    }

    /**
     * Same request as the method above, but the result goes into the caller's LiveData. This lets
     * a screen refresh without swapping the object it observes; null is delivered on failure.
     */
    public void getListingBookmarks(String listName, MutableLiveData<List<PostListingModel>> data) {

        UserAPIService requestService = RetrofitInstance.getRetrofitInstance().create(UserAPIService.class);

        Call<List<PostListingModel>> call = requestService.getBookmarks(LoggedUser.getInstance(application).getUser().getRmpAuthToken(), listName, true);

        Log.e("APIService", "call : " +  call.request().url().toString());

        call.enqueue(new Callback<List<PostListingModel>>() {
            @Override
            public void onResponse(Call<List<PostListingModel>> call, Response<List<PostListingModel>> response) {
                Log.e(TAG, "getListingBookmarks::Reponse");
                data.setValue(response.body());
            }

            @Override
            public void onFailure(Call<List<PostListingModel>> call, Throwable t) {
                Log.e(TAG, "getListingBookmarks::Failed");
                t.printStackTrace();
                data.setValue(null);
            }
        });
    }



}
