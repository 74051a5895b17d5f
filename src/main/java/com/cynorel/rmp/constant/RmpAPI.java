/*
 * Holds an auth token key and server URLs; both query URLs end with lastUpdate=, so callers append
 * the value directly.
 */
package com.cynorel.rmp.constant;

public class RmpAPI {
    public static final String RMP_AUTH_TOKEN = "rmp_auth_token";

    public static class Urls {
        public static final String DOWNLOAD_URL = "https://www.skatemap.example/";
        public static final String GET_UPDATED_SKATEPARK_URL = DOWNLOAD_URL + "rmpGetUpdatedSkatepark.php?lastUpdate=";
        public static final String CHECK_UPDATE_URL = DOWNLOAD_URL + "rmpGetUpdateHeader.php?lastUpdate=";
    }
}
