/*
 * Central app-wide constants: shared-preference file and key names, Firestore collection names,
 * intent extra keys, fragment and request-code integers, durations in seconds, URL regexes and a
 * logo lookup table. Nearly every field is a static final compile-time constant with no behaviour,
 * and Java copies its value into each class that reads it, so a change needs those classes
 * recompiled. The exceptions are DEFAULT_GPS_POINT, built once from DEFAULT_LAT and DEFAULT_LNG;
 * MAX_KMS_AROUND_ME, which is not final; and LOGO_URLS, filled by the static block when the class
 * is first initialised. Any key or collection name that differs by one character names a different
 * entry.
 */
package com.cynorel.rmp.constant;

import com.google.firebase.firestore.GeoPoint;

import java.util.HashMap;

public final class RmpConstant {
    //Connection
    public static final String LOADING_NAME = "key_ui_loading";

    //Shared Preference
    public static final String PREFERENCE_FILE_KEY = "rmpPreference";
    public static final String LAST_READ_FILE_KEY = "lastReadPreference";
    /**
     * Same string as LAST_READ declared below, so either constant reads the same preference key.
     */
    public static final String KEY_LAST_READ = "last_read";
    public static final String INTRO_PREFERENCE_FILE_KEY = "introPreference";
    /**
     * Ends with an underscore and is used as a prefix: appending "map" would give
     * "display_on_created_map". KEY_SHOW_AGAIN_ works the same way.
     */
    public static final String KEY_DISPLAY_INTRO_ON_CREATED = "display_on_created_";
    public static final String KEY_SHOW_AGAIN_ = "show_again_";
    public static final String KEY_FIRST_OPEN = "first_open";

    public static final String KEY_THEME = "theme_pref";
    /**
     * THEME_DARK and THEME_LIGHT are the two theme values declared beside KEY_THEME.
     */
    public static final String THEME_DARK = "dark";
    public static final String THEME_LIGHT = "light";

    public static final String KEY_LAST_CONNECTION = "last_connection";

    public static final String LAST_READ = "last_read";

    public static final int RESULT_FORGET_PASSWORD = 5;
    /**
     * Both flags are compile-time constant booleans, so javac may leave out code inside an if on
     * them entirely, and flipping one needs every reader recompiled.
     */
    public static final boolean INTERNAL_TESTING = false;
    public static final boolean LOCKDOWN = false;

    /**
     * Users Collection Name
     **/
    public static final String USERS_COLLECTION_NAME = "users";


    /*IDs*/
    public static final String WEB_CLIENT_ID = "YOUR_WEB_CLIENT_ID.apps.googleusercontent.com";
    public static final double DEFAULT_LAT = 42.554;
    public static final double DEFAULT_LNG = 2.85;
    /**
     * GeoPoint takes latitude then longitude, so this is the point (42.554, 2.85). It is built
     * once at class initialisation, and both doubles are compile-time constants already set by
     * then.
     */
    public static final GeoPoint DEFAULT_GPS_POINT = new GeoPoint(DEFAULT_LAT, DEFAULT_LNG);
    public static final String INDOOR = "Indoor";
    public static final String OUTDOOR = "Outdoor";
    public static final String DIY = "DIY";
    public static final String DEFAULT = "default";
    public static final String CITY = "city";
    /**
     * Durations in seconds. Each value is built from the ones above, so changing one rescales all
     * that follow. For example, HOUR_IN_SECONDS is 60 * 60 = 3600 and DAY_IN_SECONDS is 86400.
     */
    public static final long SECOND = 1;
    public static final long MINUTE_IN_SECONDS = SECOND * 60;
    public static final long HOUR_IN_SECONDS = MINUTE_IN_SECONDS * 60;
    public static final long DAY_IN_SECONDS = HOUR_IN_SECONDS * 24;
    /**
     * For example, WEEK_IN_SECONDS is 86400 * 7 = 604800; all values are long, so these products
     * stay well inside range.
     */
    public static final long WEEK_IN_SECONDS = DAY_IN_SECONDS * 7;
    /**
     * Gives 60 * 10 = 600; the next line gives 60 * 30 = 1800.
     */
    public static final long TEN_MINUTES_IN_SECONDS = MINUTE_IN_SECONDS * 10;
    public static final long THIRTY_MINUTES_IN_SECONDS = MINUTE_IN_SECONDS * 30;
    /**
     * Gender codes run from 3 down to 0. UNKNOW is 0, which is also the default of an unset int
     * field, so a code never assigned reads as UNKNOW.
     */
    public static final int MALE = 3;
    public static final int FEMALE = 2;
    public static final int OTHERS = 1;
    public static final int UNKNOW = 0;
    public static final String USER_EXTRA = "extra_user";
    public static final String SPOT = "spot";
    public static final String EVENT = "event";
    public static final String SHOP = "shop";
    public static final String EXTRA_REGIONS = "extra_regions";
    public static final String NEWS_COLLECTION_NAME = "news";
    public static final String VERIFICATIONS_COLLECTION_NAME = "verifications";
    /**
     * The number in this file name equals LAST_UPDATE, so the two must change together to keep the
     * bundled file and its timestamp paired; LISTINGS_FILENAME_OLD differs only in that number.
     */
    public static final String LISTINGS_FILENAME = "rmpListings_1621947913.json";
    public static final long LAST_UPDATE = 1621947913;
    public static final String LISTINGS_FILENAME_OLD = "rmpListings_1619722800.json";
    public static final String DOCUMENT_REF_EXTRA = "extra_doc_id";
    public static final String CLOSED = "Closed";
    public static final String MYPARKS_VISITED_COLLECTION_NAME = "visitedParks";
    public static final String MYPARKS_FAVORITE_COLLECTION_NAME = "favoriteParks";
    public static final String MYPARKS_TOVISIT_COLLECTION_NAME = "toVisitParks";
    public static final String MYPARKS_REGULAR_COLLECTION_NAME = "regularParks";
    /**
     * A String, not an int, so callers must compare it with equals rather than numerically.
     */
    public static final String UNCREATE_POST_ID = "-404";
    /**
     * Request Code Values
     **/
    public static final int EDIT_PROFILE_REQUEST_CODE = 50;
    public static final int SETTINGS_ACTIVITY_RESULT_CODE = 100;
    public static final int FRIEND_SELECTION_REQUEST_CODE = 49;
    /**
     * (ID) Object To display
     **/
    public static final String EXTRA_CAMERA_POSITION = "cam_pos";
    public static final String EXTRA_POS = "extra_pos";
    public static final String EXTRA_POST = "extra_post";

    public static final String EXTRA_TYPE_OF_OBJECT = "type";
    public static final String OBJECT_EXTRA = "extra_object";
    //SKATEPARK EDIT ID
    public static final String EDIT_OBJECT_FRAGMENT = "edit_fragment";
    //SKATEPARK DETAILS ID
    public static final String DETAILS_FRAGMENT = "detail_fragment";
    //SKATEPARK VERIFICATION ID
    public static final String VERIFICATION_OBJECT_FRAGMENT = "verification_object";
    //FRAGMENT ID
    public static final String EXTRA_ACCOUNT_FRAGMENT = "extra_account_fragment";
    public static final String ADD_EVENT_FRAGMENT = "add_event_fragment";
    public static final String GEOPOINT_EXTRA = "extra_geopoint";
    public static final String EXTRA_GEOPOINT_STRING = "geopoint_string";
    /**
     * Integer ids for the main-screen fragments; FRAGMENT_MYPARKS is -1, apart from the
     * non-negative ids of the others.
     */
    public static final int FRAGMENT_MAP = 0;
    public static final int FRAGMENT_SESSIONS = 2;
    public static final int FRAGMENT_COMMUNAUTY = 3;
    public static final int FRAGMENT_MYPARKS = -1;
    public static final String MAIL_ADRESS_BUG_REPORT_RECEIVER = "support@mail.example";
    public static final String MAIL_ADRESS_MESSAGE_RECEIVER = "support@mail.example";
    /**
     * Events
     **/
    public static final String RELOAD = "reload";
    public static final String EXTRA_CHAT_ID = "extra_chat_id";

    //REGEX
    public static final String YOUTUBE_URL_REGEX = "((http|https)://)?(www[.])?youtube.com/.+";
    public static final String FACEBOOK_URL_REGEX = "((http|https)://)?(www[.])?facebook.com/.+";
    public static final String INSTAGRAM_URL_REGEX = "((http|https)://)?(www[.])?instagram.com/.+";
    public static final String TWITTER_URL_REGEX = "((http|https)://)?(www[.])?twitter.com/.+";
    public static final String JACKSPOT_URL_REGEX = "((http|https)://)?(www[.])?jackspots.fr/.+";
    public static final String INSTAGRAM_URL = "https://www.instagram.com";

    public static final String PRIVACY_POLICY_URL = "https://projects.appdocs.example/Documents/TermsAndPolicy/RMP_Privacy_Policy.pdf";


    /**
     * Autorities
     **/
    public static final String AUTHORITIES = "com.cynorel.rmp.provider";

    /**
     * Extra
     **/
    public static final String EXTRA_SESSION = "extra_session";
    public static final String EXTRA_SUGGESTION = "suggestion";


    public static final String EXTRA_PICTURE_URLS = "extra_pictures";
    public static final String EXTRA_UIDS = "extra_uids";

    public static final String EXTRA_PSEUDO = "extra_pseudo";
    public static final String EXTRA_PASSWORD = "extra_password";

    public static final String EXTRA_PLACE = "extra_place";
    public static final String EXTRA_ADDRESS = "extra_address";

    /*MAPS*/
    public static int MAX_KMS_AROUND_ME = 999999999;

    public static final int CHAT_ACTIVITY_REQUEST_CODE = 150;
    public static final int WAITING_LIST_LIMIT = 25;
    public static final int FIRESTORE_PERMISSION_DENIED_EXCEPTION = 7;
    public static final int FIREBASE_AUTH_USER_EXIST_EXCEPTION = 2;
    public static final int FIREBASE_AUTH_INVALID_MAIL_EXCEPTION = 1;
    public static final int FIREBASE_AUTH_WEAK_PASSWORD_EXCEPTION = 0;
    public static final int EMAIL_SIGN_IN_REQUEST_CODE = 52;

    /**
     * Four distinct ids from 0 to 3 for the administration screens.
     */
    public static final int ADMINISTRATION_EDIT_WAITING_LIST_FRAGMENT = 0;
    public static final int ADMINISTRATION_ADD_WAITING_LIST_FRAGMENT = 1;
    public static final int ADMINISTRATION_PHOTO_WAITING_LIST_FRAGMENT = 2;
    public static final int ADMINISTRATION_HOME_FRAGMENT = 3;

    public static final String EDIT_PROFILE_RELOAD_USER_PICTURE = "rl_u_p";
    public static final String EDIT_PROFILE_RELOAD_BANNER_PICTURE = "rl_u_b";
    public static final String EDIT_PROFILE_DELETE_USER = "d_u";

    /**
     * Maps a marker type name to its logo image URL. Keys are exactly the NameConstant STREET,
     * SKATEPARK and PUMPTRACK spellings, so lookups are case-sensitive, and any other type, such
     * as NameConstant.BMX, gets null from get. The field is public, static and not final, so any
     * caller may replace or change the map.
     */
    public static HashMap<String, String> LOGO_URLS;

    static {
        // Runs once, when the class is initialised, so LOGO_URLS is filled before code can read it
        // through this class.
        LOGO_URLS = new HashMap<>();
        LOGO_URLS.put("Skatepark", "https://www.skatemap.example/wp-content/uploads/2020/06/Skatepark.png");
        LOGO_URLS.put("Street", "https://www.skatemap.example/wp-content/uploads/2020/09/Spot-de-street.png");
        LOGO_URLS.put("Pumptrack", "https://www.skatemap.example/wp-content/uploads/2020/06/pumptrack.png");
    }
}
