// Stand-in for firebase-dynamic-links' ShortDynamicLink: shortening needs Google's servers.
package com.google.firebase.dynamiclinks;

import android.net.Uri;

public interface ShortDynamicLink {

    Uri getShortLink();
}
