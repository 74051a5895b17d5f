// Stand-in for GeoFirestore (GeoFirestore-Android is JitPack-only, not served here): stores "g" (geohash) and
// "l" (GeoPoint) on a document of the collection, and answers radius queries over that collection.
package org.imperiumlabs.geofirestore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.GeoPoint;
import com.google.firebase.firestore.SetOptions;

import java.util.HashMap;
import java.util.Map;

import org.imperiumlabs.geofirestore.core.GeoHash;

public class GeoFirestore {

    /** Largest radius GeoFirestore supports, in km. */
    private static final double MAX_SUPPORTED_RADIUS = 8587;

    public interface CompletionCallback {
        void onComplete(@Nullable Exception exception);
    }

    final CollectionReference collectionReference;

    public GeoFirestore(@NonNull CollectionReference collectionReference) {
        this.collectionReference = collectionReference;
    }

    public void setLocation(@Nullable String documentID, @NonNull GeoPoint location, @Nullable CompletionCallback completionCallback) {
        if (documentID == null) {
            if (completionCallback != null) {
                completionCallback.onComplete(new NullPointerException("Document ID is null"));
            }
            return;
        }
        Map<String, Object> updates = new HashMap<>();
        updates.put("g", new GeoHash(location.getLatitude(), location.getLongitude()).getGeoHashString());
        updates.put("l", location);
        collectionReference.document(documentID).set(updates, SetOptions.merge()).addOnCompleteListener(task -> {
            if (completionCallback != null) {
                completionCallback.onComplete(task.isSuccessful() ? null : task.getException());
            }
        });
    }

    /** @param radius in kilometers, capped at about 8587 km */
    @NonNull
    public GeoQuery queryAtLocation(@NonNull GeoPoint center, double radius) {
        return new GeoQuery(this, center, Math.min(radius, MAX_SUPPORTED_RADIUS));
    }
}
