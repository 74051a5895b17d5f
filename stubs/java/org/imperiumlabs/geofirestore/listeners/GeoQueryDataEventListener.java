// Stand-in for GeoFirestore's GeoQueryDataEventListener (GeoFirestore-Android is JitPack-only, not served here).
package org.imperiumlabs.geofirestore.listeners;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.GeoPoint;

public interface GeoQueryDataEventListener {

    void onDocumentEntered(DocumentSnapshot documentSnapshot, GeoPoint location);

    void onDocumentExited(DocumentSnapshot documentSnapshot);

    void onDocumentMoved(DocumentSnapshot documentSnapshot, GeoPoint location);

    void onDocumentChanged(DocumentSnapshot documentSnapshot, GeoPoint location);

    void onGeoQueryReady();

    void onGeoQueryError(Exception exception);
}
