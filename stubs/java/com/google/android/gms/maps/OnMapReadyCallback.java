// Stand-in for play-services-maps' OnMapReadyCallback: the Maps SDK needs Google Play services, so the real package stays off the class path.
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
