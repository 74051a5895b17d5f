// Stand-in for the maker's utilities library (not obtainable), written from its callers.
package com.tomandrieu.utilities;

/** Enum lookup by constant name. */
public final class LookupUtil {

    private LookupUtil() {
    }

    /** @throws RuntimeException (IllegalArgumentException) when no constant has this name */
    public static <E extends Enum<E>> E lookup(Class<E> type, String name) {
        try {
            return Enum.valueOf(type, name);
        } catch (IllegalArgumentException e) {
            throw new IllegalArgumentException("No " + type.getSimpleName() + " named " + name, e);
        }
    }
}
