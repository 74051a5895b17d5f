// Stand-in for the maker's utilities library (not obtainable), written from its callers.
package com.tomandrieu.utilities;

/** Builds social-network URLs. */
public final class SeeykoUrlUtils {

    private SeeykoUrlUtils() {
    }

    /** @param pseudo an Instagram user name without the leading '@' */
    public static String getInstaUrlFromPseudo(String pseudo) {
        return "https://www.instagram.com/" + pseudo.trim() + "/";
    }
}
