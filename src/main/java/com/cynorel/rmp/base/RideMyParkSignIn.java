/*
 * Reads and writes the app's own auth token in a private SharedPreferences file.
 */
package com.cynorel.rmp.base;

import android.content.Context;
import android.content.SharedPreferences;

public class RideMyParkSignIn {

    public static final String lastTokenKey = "rmp_auth_token";
    public static final String signInSharedPrefFile = "rmpSignIn";

    public static String getLatestToken(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(signInSharedPrefFile, Context.MODE_PRIVATE);
        // Null when no token was ever saved, which LoggedUser treats as not signed in this way.
        return preferences.getString(lastTokenKey, null);
    }

    public static void setLastTokenKey(Context context, String token) {
        SharedPreferences preferences = context.getSharedPreferences(signInSharedPrefFile, Context.MODE_PRIVATE);
        // commit writes synchronously, so the token is on disk before the caller continues.
        preferences.edit().putString(lastTokenKey, token).commit();
    }
}
