// Stand-in for firebase-dynamic-links: reading a link needs Play services and shortening needs
// Google's servers. Links are built and shortened locally; short links made here resolve in this process.
package com.google.firebase.dynamiclinks;

import android.content.Intent;
import android.net.Uri;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

public class FirebaseDynamicLinks {

    private static FirebaseDynamicLinks instance;
    static final Map<Uri, Uri> SHORT_LINKS = new HashMap<>();

    public static synchronized FirebaseDynamicLinks getInstance() {
        if (instance == null) {
            instance = new FirebaseDynamicLinks();
        }
        return instance;
    }

    public DynamicLink.Builder createDynamicLink() {
        return new DynamicLink.Builder();
    }

    /**
     * The deep link of a long link is its "link" parameter; a short link made here resolves to its long
     * link. Any other link (a plain web link) is no dynamic link: the result is null, like the real one's.
     */
    public Task<PendingDynamicLinkData> getDynamicLink(Intent intent) {
        Uri data = intent != null ? intent.getData() : null;
        if (data == null) {
            return Tasks.forResult(null);
        }
        Uri link;
        synchronized (SHORT_LINKS) {
            link = SHORT_LINKS.containsKey(data) ? SHORT_LINKS.get(data) : data;
        }
        String deepLink = link.isHierarchical() ? link.getQueryParameter("link") : null;
        return Tasks.forResult(deepLink != null ? new PendingDynamicLinkData(deepLink) : null);
    }
}
