/*
 * Sends a request that updates one user picture field with a URL, and exposes the server's reply
 * as LiveData. The call is built first and its serialized body is logged. The call is then
 * enqueued, and its callback fills the LiveData exactly once.
 */
package com.cynorel.rmp.repositories;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import com.cynorel.rmp.base.UpdateField;
import com.cynorel.rmp.network.RetrofitInstance;
import com.cynorel.rmp.network.UserAPIService;
import com.cynorel.rmp.utils.Log;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.io.IOException;

import okhttp3.Request;

import okio.Buffer;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AppRepository {


    private final Application application;


    public AppRepository(Application application) {
        this.application = application;
    }
    /**
     * Returns at once with an empty LiveData that is filled later from the Retrofit callback.
     * Retrofit on Android runs that callback on the main thread, which setValue requires.
     */
    public MutableLiveData<UpdateField> uploadMedia(String url, String field, String rmpAuthToken) {

        MutableLiveData<UpdateField> data = new MutableLiveData<>();
        UserAPIService requestService = RetrofitInstance.getRetrofitInstance().create(UserAPIService.class);

        Log.d("UserRepo","try to update picture url: " + field);
        Call<UpdateField> call;

        call = requestService.updatePicture(url, field, rmpAuthToken);

        // The request body is written into an Okio buffer only so it can be logged as UTF-8 text.
        // If that write fails, the error is recorded and the request is still sent.
        Request request = call.request().newBuilder().build();
        Buffer buffer = new Buffer();
        try {
            request.body().writeTo(buffer);
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
        Log.e("API call body", buffer.readUtf8());

        call.enqueue(new Callback<UpdateField>() {
            @Override
            public void onResponse(Call<UpdateField> call, Response<UpdateField> response) {
                Log.e("UserRepository", "updatePic::Reponse : " + response.body());
                // A non-2xx reply has no parsed body, so observers get null just as they do on a
                // network failure.
                data.setValue(response.body());
            }

            @Override
            public void onFailure(Call<UpdateField> call, Throwable t) {
                Log.e("UserRepository", "updatePic::Failed");
                data.setValue(null);
                t.printStackTrace();
            }
        });

        return data;
    }

}
