// Stand-in for play-services-maps' CameraUpdate: the Maps SDK needs Google Play services, so the real package stays off the class path.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** A change of camera, computed from the map's current camera and size when applied. */
public final class CameraUpdate {

    interface Target {
        CameraPosition from(CameraPosition current, GoogleMap map);
    }

    final Target target;

    CameraUpdate(Target target) {
        this.target = target;
    }
}
