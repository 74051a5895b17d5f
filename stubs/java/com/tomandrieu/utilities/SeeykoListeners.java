// Stand-in for the maker's utilities library (not obtainable), written from its callers.
package com.tomandrieu.utilities;

/** Holder of the library's callback types. */
public final class SeeykoListeners {

    private SeeykoListeners() {
    }

    /** callback gets a result; load is called when there is none yet. */
    public interface SimpleCallbackListener {
        void callback(Object object);

        void load();
    }
}
