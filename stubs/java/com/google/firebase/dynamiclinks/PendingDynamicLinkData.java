// Stand-in for firebase-dynamic-links' PendingDynamicLinkData: reading a link needs Play services.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public class PendingDynamicLinkData {

    private final String deepLink;

    PendingDynamicLinkData(String deepLink) {
        this.deepLink = deepLink;
    }

    public Uri getLink() {
        return deepLink != null ? Uri.parse(deepLink) : null;
    }
}
