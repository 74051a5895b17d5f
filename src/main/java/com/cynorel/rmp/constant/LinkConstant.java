/*
 * Gathers web, store and deep-link addresses and the path pieces used to build them, as
 * compile-time string constants.
 */
package com.cynorel.rmp.constant;

public final class LinkConstant {
    public static final String PLAY_STORE_URL = "https://play.google.com/store/apps/details?id=com.cynorel.rmp";

    public static final String DEFAULT_PICTURE_SPOT_URL = "https://www.skatemap.example/wp-content/uploads/2020/08/no_photo_spot.png";
    public static final String DEFAULT_PICTURE_SHOP_URL = "https://www.skatemap.example/wp-content/uploads/2020/08/no_photo_shops.jpg";
    /**
     * Same value as DEFAULT_PICTURE_SPOT_URL, so events and spots share one placeholder image.
     */
    public static final String DEFAULT_PICTURE_EVENT_URL = "https://www.skatemap.example/wp-content/uploads/2020/08/no_photo_spot.png";
    /**
     * Each prefix begins and ends with a slash, and the base URLs end without one, so base +
     * prefix + id gives exactly one slash at each join.
     */
    public static final String SPOT_URL_PREFIX = "/spot/";
    public static final String SHOP_URL_PREFIX = "/shops/";
    public static final String EVENT_URL_PREFIX = "/events/";
    public static final String DEEP_LINK_BASE_URL = "https://link.skatemap.example";
    public static final String RMP_WEB_BASE_URL = "https://www.skatemap.example";
    public static final String MAIN_ACTIVITY_FRAGMENT = "mainFragment";
    public static final String ADD_LISTING_WEB_URL = "https://www.skatemap.example/add-listing";
    /**
     * A String.format template whose %s takes the listing id; CLAIM_LISTING_BASE_URL instead ends
     * with listing_id= and takes the id appended directly.
     */
    public static final String EDIT_LISTING_WEB_URL = "https://www.skatemap.example/my-account/my-listings/?action=edit&job_id=%s";
    public static final String CLAIM_LISTING_BASE_URL = "https://www.skatemap.example/claim_listings/?listing_id=";
    public static final String COMING_FROM_DEEPLINK = "c_dp";

    public static final String SESSION_PARAMETER = "/session/";
    public static final String SESSION_PARAMETER_KEY = "session";
}
