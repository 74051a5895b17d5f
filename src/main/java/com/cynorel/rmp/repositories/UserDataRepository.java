/*
 * Wraps UserAPIService endpoints. Each method creates a Retrofit service, enqueues one call and
 * returns a MutableLiveData that the callback sets. Failures never reach observers as exceptions:
 * most methods publish null, while login, register and sendForgetPasswordMail publish an
 * AuthStatus with status ERROR. The paged getUsers reads the logged-in user's country code through
 * LoggedUser, and updateMobileToken sends its update without returning anything.
 */
package com.cynorel.rmp.repositories;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.MutableLiveData;

import com.cynorel.rmp.base.LoggedUser;
import com.cynorel.rmp.base.RmpAccountNetwork;
import com.cynorel.rmp.base.UpdateField;
import com.cynorel.rmp.models.user.AuthStatus;
import com.cynorel.rmp.models.user.AuthStatusType;
import com.cynorel.rmp.models.user.RmpApiUserArrayResponse;
import com.cynorel.rmp.models.user.UserModel;
import com.cynorel.rmp.models.user.packages.PackageResponseModel;
import com.cynorel.rmp.network.RetrofitInstance;
import com.cynorel.rmp.network.UserAPIService;
import com.cynorel.rmp.utils.Log;
import com.google.common.collect.ImmutableMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class UserDataRepository {
    /**
     * Only the paged getUsers reads it, to reach LoggedUser.
     */
    private final Application application;

    public UserDataRepository(Application application) {
        this.application = application;
    }

    /**
     * Static, so it can run without a repository instance. With no token it logs in with network,
     * mail and password; with a token it sends network and token only.
     */
    public static MutableLiveData<AuthStatus> login(RmpAccountNetwork rmpAccountNetwork) {

        final MutableLiveData<AuthStatus> liveAuthStatus = new MutableLiveData<>();
        UserAPIService service = RetrofitInstance.getRetrofitInstance().create(UserAPIService.class);

        Call<AuthStatus> call;

        if (rmpAccountNetwork.getToken() == null) {
            Log.d("UserRepo", "try to login without token : " + rmpAccountNetwork.getNetwork());

            call = service.login(rmpAccountNetwork.getNetwork(), rmpAccountNetwork.getMail(),
                    rmpAccountNetwork.getPassword());
        } else {
            Log.d("UserRepo", "try to login with token : " + rmpAccountNetwork.getNetwork());

            call = service.login(rmpAccountNetwork.getNetwork(), rmpAccountNetwork.getToken());

        }


        call.enqueue(new Callback<AuthStatus>() {

            @Override
            public void onResponse(@NonNull Call<AuthStatus> call, @NonNull Response<AuthStatus> response) {
                Log.e("UserRepository", "login::Reponse : " + String.valueOf(response.body()));

                // A null body, as from a non-2xx reply, becomes an ERROR status, like a network
                // failure.
                if (response.body() != null) {
                    liveAuthStatus.setValue(response.body());
                } else {
                    liveAuthStatus.setValue(new AuthStatus().withStatus(AuthStatusType.ERROR.name()));
                }
            }

            @Override
            public void onFailure(@NonNull Call<AuthStatus> call, @NonNull Throwable t) {
                Log.e("UserRepository", "login::Failed");
                liveAuthStatus.setValue(new AuthStatus().withStatus(AuthStatusType.ERROR.name()));
                t.printStackTrace();
            }
        });
        return liveAuthStatus;
    }

    public static void updateMobileToken(String rmpAuthToken, String mobileToken) {

        UserAPIService service = RetrofitInstance.getRetrofitInstance().create(UserAPIService.class);
        // A one-element array lets the anonymous callback count failures across calls.
        final int[] nbRetry = {0};
        //to prevent crash here if call failed : nothing to do here, just retry on next call
        Callback<UserModel> callback = new Callback<UserModel>() {
            @Override
            public void onFailure(@NonNull Call<UserModel> call, @NonNull Throwable t) {
                // Each failure increments the count; the call is cancelled and enqueued again only
                // while the count is under 3 and isExecuted() is false.
                nbRetry[0]++;
                if (nbRetry[0] < 3 && !call.isExecuted()) {
                    call.cancel();
                    call.enqueue(this);
                }
            }

            @Override
            public void onResponse(@NonNull Call<UserModel> call, @NonNull Response<UserModel> response) {
            }

        };
        // Sends only the mobileToken field; Guava's ImmutableMap.of throws NullPointerException
        // for a null value before any request is made.
        service.updateUser(rmpAuthToken, ImmutableMap.of("mobileToken", mobileToken)).enqueue(callback);

    }

    /**
     * Publishes the body, or null on network failure or a non-2xx reply.
     */
    public MutableLiveData<UserModel> getUser(String userId) {
        MutableLiveData<UserModel> userModel = new MutableLiveData<>();

        UserAPIService myInterface = RetrofitInstance.getRetrofitInstance().create(UserAPIService.class);

        Call<UserModel> call = myInterface.getUser(userId);
        Log.e("APIService", "call : " + call.request().url().toString());
        call.enqueue(new Callback<UserModel>() {
            @Override
            public void onResponse(@NonNull Call<UserModel> call, @NonNull Response<UserModel> response) {
                Log.e("UserRepository", "getUser::Reponse");
                userModel.setValue(response.body());
            }

            @Override
            public void onFailure(@NonNull Call<UserModel> call, @NonNull Throwable t) {
                Log.e("UserRepository", "getUser::Failed");
                t.printStackTrace();
                userModel.setValue(null);
            }
        });
        return userModel;
    }

    public MutableLiveData<RmpApiUserArrayResponse> getUsers(int page, String filter, int rayon) {

        MutableLiveData<RmpApiUserArrayResponse> usersList = new MutableLiveData<>();


        UserAPIService myInterface = RetrofitInstance.getRetrofitInstance().create(UserAPIService.class);
        // Stays empty when nobody is logged in or the user has no country code, so the request
        // then carries an empty code.
        String countryCode = "";
        if (LoggedUser.getInstance(application).userIsLoggedIn()) {
            UserModel loggedUser = LoggedUser.getInstance(application).getUser();
            String loggedUserCountryCode = loggedUser.getRmp_country_code();
            countryCode = (loggedUserCountryCode != null && !loggedUserCountryCode.isEmpty()) ? loggedUserCountryCode : "";
        }

        Call<RmpApiUserArrayResponse> call = myInterface.getUsers(page, filter, countryCode, rayon);
        Log.e("APIService", "call : " + call.request().url().toString());
        call.enqueue(new Callback<RmpApiUserArrayResponse>() {
            @Override
            public void onResponse(@NonNull Call<RmpApiUserArrayResponse> call, @NonNull Response<RmpApiUserArrayResponse> response) {
                // Accepts the reply only when its success flag is true and results is non-null;
                // otherwise observers get null.
                if (response != null && response.body() != null && response.body().success && response.body().results != null) {
                    usersList.setValue(response.body());
                } else {
                    usersList.setValue(null);
                }
            }

            @Override
            public void onFailure(@NonNull Call<RmpApiUserArrayResponse> call, @NonNull Throwable t) {
                Log.e("UserRepository", "getUsers::Failed");
                t.printStackTrace();
                usersList.setValue(null);
            }
        });
        return usersList;
    }

    /**
     * updateData is sent as-is as the fields to change; observers get the returned user, or null
     * on failure or a non-2xx reply.
     */
    public MutableLiveData<UserModel> updateUser(HashMap<String, Object> updateData, String rmpAuthToken) {
        final MutableLiveData<UserModel> updatedUser = new MutableLiveData<>();

        UserAPIService myInterface = RetrofitInstance.getRetrofitInstance().create(UserAPIService.class);

        Call<UserModel> call = myInterface.updateUser(rmpAuthToken, updateData);
        Log.e("APIService", "call : " + call.request().url().toString());

        call.enqueue(new Callback<UserModel>() {
            @Override
            public void onResponse(@NonNull Call<UserModel> call, @NonNull Response<UserModel> response) {
                Log.e("UserRepository", "updateUser::Reponse - " + response.body());
                updatedUser.setValue(response.body());
            }

            @Override
            public void onFailure(@NonNull Call<UserModel> call, @NonNull Throwable t) {
                Log.e("UserRepository", "updateUser::Failed");
                t.printStackTrace();

                updatedUser.setValue(null);
            }
        });
        return updatedUser;
    }

    /**
     * Handles replies like login: a null body and a network failure both become an ERROR status.
     */
    public MutableLiveData<AuthStatus> register(String email, String password) {

        final MutableLiveData<AuthStatus> liveAuthStatus = new MutableLiveData<>();
        UserAPIService service = RetrofitInstance.getRetrofitInstance().create(UserAPIService.class);

        Log.d("UserRepo", "try to register: " + email);


        Callback<AuthStatus> callback = new Callback<AuthStatus>() {
            @Override
            public void onResponse(@NonNull Call<AuthStatus> call, @NonNull Response<AuthStatus> response) {
                Log.e("UserRepository", "login::Reponse : " + String.valueOf(response.body()));

                if (response.body() != null) {
                    liveAuthStatus.setValue(response.body());
                } else {
                    liveAuthStatus.setValue(new AuthStatus().withStatus(AuthStatusType.ERROR.name()));
                }
            }

            @Override
            public void onFailure(@NonNull Call<AuthStatus> call, @NonNull Throwable t) {
                Log.e("UserRepository", "login::Failed");
                liveAuthStatus.setValue(new AuthStatus().withStatus(AuthStatusType.ERROR.name()));
                t.printStackTrace();
            }
        };

        service.register(email, password).enqueue(callback);

        return liveAuthStatus;
    }

    /**
     * Sends the image as a base64 string with the name of the user field it is for, and publishes
     * the reply or null.
     */
    public MutableLiveData<UpdateField> updatePicture(String img64encoded, String field, String rmpAuthToken) {
        final MutableLiveData<UpdateField> livePicture = new MutableLiveData<>();

        UserAPIService service = RetrofitInstance.getRetrofitInstance().create(UserAPIService.class);

        Log.e("UserRepo", "try to update : " + field);
        Log.e("UserRepo", "encoded:  " + img64encoded);


        Call<UpdateField> call = service.updatePicture(img64encoded, field, rmpAuthToken);

        call.enqueue(new Callback<UpdateField>() {

            @Override
            public void onResponse(@NonNull Call<UpdateField> call, @NonNull Response<UpdateField> response) {
                Log.e("UserRepository", "updatePic::Reponse : " + response.body());
                livePicture.setValue(response.body());
            }

            @Override
            public void onFailure(@NonNull Call<UpdateField> call, @NonNull Throwable t) {
                Log.e("UserRepository", "updatePic::Failed");
                livePicture.setValue(null);
                t.printStackTrace();
            }
        });
        return livePicture;
    }

    /**
     * A null body and a network failure both become an ERROR status, as in login.
     */
    public MutableLiveData<AuthStatus> sendForgetPasswordMail(String email) {

        final MutableLiveData<AuthStatus> liveAuthStatus = new MutableLiveData<>();

        UserAPIService myInterface = RetrofitInstance.getRetrofitInstance().create(UserAPIService.class);


        Call<AuthStatus> call = myInterface.forgetPassword(email);
        call.enqueue(new Callback<AuthStatus>() {

            @Override
            public void onResponse(@NonNull Call<AuthStatus> call, @NonNull Response<AuthStatus> response) {
                Log.e("UserRepository", "login::Reponse : " + String.valueOf(response.body()));

                if (response.body() != null) {
                    liveAuthStatus.setValue(response.body());
                } else {
                    liveAuthStatus.setValue(new AuthStatus().withStatus(AuthStatusType.ERROR.name()));
                }
            }

            @Override
            public void onFailure(@NonNull Call<AuthStatus> call, @NonNull Throwable t) {
                Log.e("UserRepository", "login::Failed");
                liveAuthStatus.setValue(new AuthStatus().withStatus(AuthStatusType.ERROR.name()));
                t.printStackTrace();
            }
        });
        return liveAuthStatus;
    }

    /**
     * Unlike the paged overload, this publishes only the results list, and only when the success
     * flag is true and the list is non-null.
     */
    public MutableLiveData<List<UserModel>> getUsers(ArrayList<String> userIds) {

        MutableLiveData<List<UserModel>> usersList = new MutableLiveData<>();

        UserAPIService myInterface = RetrofitInstance.getRetrofitInstance().create(UserAPIService.class);

        Call<RmpApiUserArrayResponse> call = myInterface.getUsers(userIds);
        Log.e("APIService", "call : " + call.request().url().toString());
        call.enqueue(new Callback<RmpApiUserArrayResponse>() {
            @Override
            public void onResponse(@NonNull Call<RmpApiUserArrayResponse> call, @NonNull Response<RmpApiUserArrayResponse> response) {
                Log.e("UserRepository", "getUsers::Reponse : " + response.body());

                if (response.body() != null && response.body().success && response.body().results != null) {

                    List<UserModel> results = response.body().results;
                    usersList.setValue(results);
                } else {
                    usersList.setValue(null);
                }

            }

            @Override
            public void onFailure(@NonNull Call<RmpApiUserArrayResponse> call, @NonNull Throwable t) {
                Log.e("UserRepository", "getUsers::Failed");
                t.printStackTrace();
                usersList.setValue(null);
            }
        });
        return usersList;
    }

    public MutableLiveData<PackageResponseModel> getPackagesForUser(String authToken) {

        MutableLiveData<PackageResponseModel> pkgResponseModel = new MutableLiveData<>();

        UserAPIService myInterface = RetrofitInstance.getRetrofitInstance().create(UserAPIService.class);

        Call<PackageResponseModel> call = myInterface.getPackages(authToken);
        Log.e("APIService", "call : " + call.request().url().toString());
        call.enqueue(new Callback<PackageResponseModel>() {
            @Override
            public void onResponse(@NonNull Call<PackageResponseModel> call, @NonNull Response<PackageResponseModel> response) {
                Log.e("UserRepository", "getUsers::Reponse : " + response.body());

                // isSuccessful checks only for an HTTP 2xx code, so a 2xx reply with an empty body
                // still publishes null.
                if (response.isSuccessful()) {
                    pkgResponseModel.setValue(response.body());
                } else {
                    pkgResponseModel.setValue(null);
                }

            }

            @Override
            public void onFailure(@NonNull Call<PackageResponseModel> call, @NonNull Throwable t) {
                Log.e("UserRepository", "getUsers::Failed");
                t.printStackTrace();
                pkgResponseModel.setValue(null);
            }
        });
        return pkgResponseModel;
    }
}
