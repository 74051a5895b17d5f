// Stand-in for the maker's utilities library (not obtainable), written from its callers.
package com.tomandrieu.utilities;

import java.util.Date;

/** Date conversions. */
public final class DateUtils {

    private DateUtils() {
    }

    /** @param unixSeconds seconds since the epoch */
    public static Date getDate(long unixSeconds) {
        return new Date(unixSeconds * 1000L);
    }
}
