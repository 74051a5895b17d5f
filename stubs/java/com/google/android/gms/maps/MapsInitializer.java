// Stand-in for play-services-maps' MapsInitializer: the Maps SDK needs Google Play services, so the real package stays off the class path.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    /** The stand-in map needs no renderer, so this always reports ConnectionResult.SUCCESS (0). */
    public static int initialize(Context context) {
        return 0;
    }
}
