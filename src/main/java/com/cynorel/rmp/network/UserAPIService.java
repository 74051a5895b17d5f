/*
 * Declares the Retrofit endpoints for accounts, profiles, user lookup and bookmarks, all under
 * APIService.RMP_BASE_ENDPOINT. Authenticated calls carry the token as rmp_auth_token: in the form
 * body for POSTs and in the query string for GETs. Several paths are shared. users/update serves
 * both updatePicture and updateUser. login takes either email and password or a token. The users
 * and bookmarks paths each back two overloads that differ in parameters and in the type Gson
 * parses.
 */
package com.cynorel.rmp.network;

import com.cynorel.rmp.base.UpdateField;
import com.cynorel.rmp.models.listing.PostListingModel;
import com.cynorel.rmp.models.markers.BookmarkStatusModel;
import com.cynorel.rmp.models.user.AuthStatus;
import com.cynorel.rmp.models.user.RmpApiUserArrayResponse;
import com.cynorel.rmp.models.user.UserModel;
import com.cynorel.rmp.models.user.packages.PackageResponseModel;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface UserAPIService {

    @FormUrlEncoded
    @POST(APIService.RMP_BASE_ENDPOINT + "register")
    Call<AuthStatus> register(
            @Field("email") String email,
            @Field("password") String password
    );




    /**
     * Both login overloads post to the same path. This one sends the network with email and
     * password; the other sends the network with a token string instead.
     */
    @FormUrlEncoded
    @POST(APIService.RMP_BASE_ENDPOINT + "login")
    Call<AuthStatus> login(
            @Field("network") String network,
            @Field("email") String email,
            @Field("password") String password
    );

    @FormUrlEncoded
    @POST(APIService.RMP_BASE_ENDPOINT + "login")
    Call<AuthStatus> login(
            @Field("network") String network,
            @Field("token") String idTokenString

    );


    /**
     * This shares users/update with updateUser but sends only the image, its field name and the
     * token, and its reply is parsed as UpdateField instead of UserModel.
     */
    @FormUrlEncoded
    @POST(APIService.RMP_BASE_ENDPOINT + "users/update")
    Call<UpdateField> updatePicture(
            @Field("image") String picture,
            @Field("picture_field") String pictureId,
            @Field("rmp_auth_token") String token

    );

    @FormUrlEncoded
    @POST(APIService.RMP_BASE_ENDPOINT + "users/lost_password")
    Call<AuthStatus> forgetPassword(@Field("login") String login);

    @GET(APIService.RMP_BASE_ENDPOINT + "users/packages")
    Call<PackageResponseModel> getPackages(@Query("rmp_auth_token") String authToken);

    /**
     * Each map entry becomes a form field, and Retrofit turns values into text with toString. A
     * null map, key or value is rejected.
     */
    @FormUrlEncoded
    @POST(APIService.RMP_BASE_ENDPOINT + "users/update")
    Call<UserModel> updateUser(@Field("rmp_auth_token") String authToken, @FieldMap Map<String, Object> options);

    /**
     * Retrofit repeats user_ids once per list element, so ["3","7"] becomes user_ids=3&user_ids=7.
     */
    @GET(APIService.RMP_BASE_ENDPOINT + "users")
    Call<RmpApiUserArrayResponse> getUsers(@Query(value = "user_ids") ArrayList<String> userIds);

    /**
     * With encoded = true the ID goes into the URL as given, without percent-escaping.
     */
    @GET(APIService.RMP_BASE_ENDPOINT + "user")
    Call<UserModel> getUser(@Query(value = "ID", encoded = true) String userId);

    /**
     * The int parameters are always sent, so page and seed cannot be left out. With encoded =
     * true, search and countryCode are inserted unescaped, so the caller must escape spaces or
     * ampersands.
     */
    @GET(APIService.RMP_BASE_ENDPOINT + "users")
    Call<RmpApiUserArrayResponse> getUsers(@Query(value = "page", encoded = true) int page,
                                           @Query(value = "search", encoded = true) String search,
                                           @Query(value = "countryCode", encoded = true) String countryCode,
                                           @Query(value = "seed", encoded = true) int seed);

    /**
     * With encoded = true these form values are written without form escaping, so the caller must
     * escape them first.
     */
    @FormUrlEncoded
    @POST(APIService.RMP_BASE_ENDPOINT + "bookmarks")
    Call<BookmarkStatusModel> bookmarkListing(@Field(value = "rmp_auth_token", encoded = true) String authToken,
                                  @Field(value = "listing_id", encoded = true) String postId,
                                  @Field(value = "type", encoded = true) String type);

    /**
     * This overload always sends full and parses the reply as listing models. The overload below
     * omits full and parses a list of strings.
     */
    @GET(APIService.RMP_BASE_ENDPOINT + "bookmarks")
    Call<List<PostListingModel>> getBookmarks(@Query(value = "rmp_auth_token", encoded = true) String authToken,
                                              @Query(value = "type", encoded = true) String type,
                                              @Query(value = "full", encoded = true) boolean noIds);

    @GET(APIService.RMP_BASE_ENDPOINT + "bookmarks")
    Call<List<String>> getBookmarks(@Query(value = "rmp_auth_token", encoded = true) String authToken,
                                    @Query(value = "type", encoded = true) String type);
}
