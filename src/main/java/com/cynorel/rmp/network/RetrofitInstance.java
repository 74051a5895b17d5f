/*
 * Builds one shared Retrofit client on the first call and returns that same instance on every
 * later call. It converts with the Gson instance from AppUtils. OkHttp timeouts are 10 seconds to
 * connect, 100 to read and 60 to write.
 */
package com.cynorel.rmp.network;

import com.cynorel.rmp.utils.AppUtils;
import com.google.gson.Gson;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RetrofitInstance {
    private static Retrofit retrofit;
    private static final String BASE_URL = "https://www.skatespots.example/";

    // Returns Retrofit Instance
    public static Retrofit getRetrofitInstance() {
        // Only the first call builds the client. Timeout or base URL settings take effect only if
        // they are in place before that call.
        if (retrofit == null) {

            OkHttpClient.Builder httpClient = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .readTimeout(100, TimeUnit.SECONDS)
                    .writeTimeout(60, TimeUnit.SECONDS);

            Gson gson = AppUtils.getGson();

            retrofit = new Retrofit.Builder()
                    .baseUrl(System.getProperty("rmp.api.url", BASE_URL))
                    .callFactory(httpClient.build())
                    .addConverterFactory(GsonConverterFactory.create(gson))
                    .build();
        }
        return retrofit;
    }
}
