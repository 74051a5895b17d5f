/*
 * Holds string constants: three JSON file names, a remote base URL and two endpoint URLs built
 * from it.
 */
package com.cynorel.rmp.api;

public class RmpAPI {

    public static class Urls {

        public final static String JSON_SKATEPARKS_ASSETS_NAME = "skateparks.json";
        public final static String JSON_SHOPS_ASSETS_NAME = "shops.json";
        public final static String JSON_EVENTS_ASSETS_NAME = "events.json";

        public final static String DOWNLOAD_URL = "https://projects.example/ridemypark/";

        /**
         * Both endpoints end in "lastUpdate=", so callers append the last update value directly to
         * the string.
         */
        public final static String CHECK_UPDATE_URL = Urls.DOWNLOAD_URL + "rmpGetUpdateHeader.php?lastUpdate=";
        public final static String GET_UPDATED_SKATEPARK_URL = Urls.DOWNLOAD_URL + "rmpGetUpdatedSkatepark.php?lastUpdate=";

    }


}
