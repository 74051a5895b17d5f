// Stand-in for the Places SDK (places 6.x, the only one served, needs Compose and newer AndroidX than this app uses): address searches are answered by android.location.Geocoder.
package com.google.android.libraries.places.api;

import android.content.Context;

import java.util.Locale;

public final class Places {

    private static Locale locale;

    private Places() {
    }

    public static void initialize(Context context, String apiKey, Locale locale) {
        if (apiKey == null || apiKey.isEmpty()) {
            throw new IllegalArgumentException("API Key must not be null or empty.");
        }
        Places.locale = locale != null ? locale : Locale.getDefault();
    }

    public static boolean isInitialized() {
        return locale != null;
    }

    /** Stand-in accessor: the locale given to initialize, in which the autocomplete screen geocodes. */
    public static Locale getLocale() {
        return locale;
    }
}
