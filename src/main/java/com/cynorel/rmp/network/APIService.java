/*
 * Declares the Retrofit endpoints for reading listings, polling for updates, quick-search lookups
 * and uploading listings and media. Retrofit turns each method into a Call, which the caller
 * executes or enqueues. Every path is built from RMP_BASE_ENDPOINT and resolved against the
 * Retrofit base URL. The GET methods send query parameters. The four POST methods send
 * form-encoded bodies that carry an rmp_auth_token field. Gson converts each response into the
 * declared model type.
 */
package com.cynorel.rmp.network;

import com.cynorel.rmp.models.links.SocialNetwork;
import com.cynorel.rmp.models.listing.PostListingModel;
import com.cynorel.rmp.models.network.JsonArrayResponse;
import com.cynorel.rmp.models.network.ResponseModel;
import com.cynorel.rmp.models.terms.TaxonomyResponseModel;

import java.util.ArrayList;
import java.util.Map;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface APIService {
    /**
     * There is no leading slash, so Retrofit resolves these paths under the base URL's own path
     * instead of replacing that path.
     */
    String RMP_BASE_ENDPOINT = "wp-json/rmp/v1/";
    String BASE_ENDPOINT = "wp-json/";

    /**
     * This shares its path with getListing; only the query parameter differs, listing_slug here
     * and listing_id there.
     */
    @GET(RMP_BASE_ENDPOINT + "listing")
    Call<PostListingModel> getListingBySlug(@Query("listing_slug") String postSlug);

    @GET(RMP_BASE_ENDPOINT + "listing")
    Call<PostListingModel> getListing(@Query("listing_id") String postId);

    // Fetch Update data
    @GET(RMP_BASE_ENDPOINT + "listing/getUpdatedHeader")
    Call<RmpUpdateInfo> getUpdateInfo(@Query(value = "lastUpdate", encoded = true) String lastUpdate);

    // Fetch All
    @GET(RMP_BASE_ENDPOINT + "listing/getUpdatedListings?lastUpdate=0")
    Call<RmpUdatedPost> getPlaces();

    // Fetch Updated Spots Data
    @GET(RMP_BASE_ENDPOINT + "listing/getUpdatedListings")
    Call<RmpUdatedPost> getUpdatedSpot(@Query(value = "lastUpdate", encoded = true) String lastUpdate);

    @GET(RMP_BASE_ENDPOINT + "quick_search/social_networks")
    Call<ArrayList<SocialNetwork>> getSocialNetworks();

    /**
     * Retrofit writes showEmpty as true or false and limit in decimal. A null taxonomy or
     * searchTerms is left out of the URL.
     */
    @GET(RMP_BASE_ENDPOINT + "quick_search/taxonomies")
    Call<TaxonomyResponseModel> getTaxonomies(@Query("taxonomy") String taxonomy,
                                  @Query("search_terms") String searchTerms,
                                  @Query("show_empty") boolean showEmpty,
                                  @Query("limit") int limit
    );

    @GET(RMP_BASE_ENDPOINT + "quick_search/get_regions")
    Call<ResponseModel> getRegions(@Query("search_terms") String searchTerms);

    @GET(RMP_BASE_ENDPOINT + "quick_search/fields")
    Call<JsonArrayResponse> getFields(
            @Query("listing_type") String listingType
    );

    /**
     * FormUrlEncoded is required for Field and FieldMap. The entries of params become extra form
     * fields beside the token and listing type, and Retrofit rejects a null map.
     */
    @FormUrlEncoded
    @POST(RMP_BASE_ENDPOINT + "listing")
    Call<ResponseModel> sendListing(
            @Field("rmp_auth_token") String token,
            @Field("listing_type") String listingType,
            @FieldMap Map<String, String> params
    );

    /**
     * The listing_id field is sent together with whatever fields params adds, in one form body.
     */
    @FormUrlEncoded
    @POST(RMP_BASE_ENDPOINT + "listing/image")
    Call<ResponseModel> sendPicture(
            @Field("rmp_auth_token") String token,
            @Field("listing_id") String listingId,
            @FieldMap Map<String, String> params
    );

    /**
     * Each entry in images becomes its own form field, so the map keys decide the field names the
     * server receives.
     */
    @FormUrlEncoded
    @POST(RMP_BASE_ENDPOINT + "listing/gallery")
    Call<ResponseModel> updateListingGallery(
            @Field("rmp_auth_token") String token,
            @Field("listing_id") String listingId,
            @FieldMap Map<String, String> images
    );


    /**
     * The image goes as a String form field, so the caller supplies it already converted to text.
     * Form encoding then escapes it again, which makes the body larger.
     */
    @FormUrlEncoded
    @POST(RMP_BASE_ENDPOINT + "media")
    Call<ResponseModel> uploadMedia(
            @Field("rmp_auth_token") String token,
            @Field("name") String imageName,
            @Field("image") String encodedImage
    );
}
