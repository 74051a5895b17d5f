// Stand-in for GeoFirestore's GeoQuery (GeoFirestore-Android is JitPack-only, not served here): follows the collection
// through a Firestore snapshot listener and reports documents whose "l" lies within the radius (great-circle distance).
package org.imperiumlabs.geofirestore;

import androidx.annotation.NonNull;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.GeoPoint;
import com.google.firebase.firestore.ListenerRegistration;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.imperiumlabs.geofirestore.listeners.GeoQueryDataEventListener;

public class GeoQuery {

    private static final double EARTH_MEAN_RADIUS_KM = 6371.0088;

    private final GeoFirestore geoFirestore;
    private final GeoPoint center;
    private final double radius;
    private final List<ListenerRegistration> registrations = new ArrayList<>();

    GeoQuery(GeoFirestore geoFirestore, GeoPoint center, double radius) {
        this.geoFirestore = geoFirestore;
        this.center = center;
        this.radius = radius;
    }

    public synchronized void addGeoQueryDataEventListener(@NonNull final GeoQueryDataEventListener listener) {
        final Map<String, DocumentSnapshot> known = new HashMap<>();
        final Map<String, GeoPoint> inside = new HashMap<>();
        final boolean[] ready = {false};
        // Listens to every document in the collection and filters by distance on the client,
        // whereas GeoFirestore queries only the geohash ranges on "g" that cover the circle; a
        // document with an "l" inside the radius but no "g" is reported here, where the library
        // would not return it.
        registrations.add(geoFirestore.collectionReference.addSnapshotListener((snapshot, error) -> {
            if (error != null) {
                listener.onGeoQueryError(error);
                return;
            }
            Map<String, DocumentSnapshot> current = new HashMap<>();
            for (DocumentSnapshot doc : snapshot.getDocuments()) {
                GeoPoint location = locationOf(doc);
                if (location == null) {
                    continue;
                }
                current.put(doc.getId(), doc);
                DocumentSnapshot old = known.get(doc.getId());
                GeoPoint oldLocation = inside.get(doc.getId());
                boolean isIn = distanceKm(location, center) <= radius;
                if (isIn && oldLocation == null) {
                    inside.put(doc.getId(), location);
                    listener.onDocumentEntered(doc, location);
                } else if (isIn && (!location.equals(oldLocation) || !Objects.equals(old.getData(), doc.getData()))) {
                    inside.put(doc.getId(), location);
                    if (!location.equals(oldLocation)) {
                        listener.onDocumentMoved(doc, location);
                    }
                    listener.onDocumentChanged(doc, location);
                } else if (!isIn && oldLocation != null) {
                    inside.remove(doc.getId());
                    listener.onDocumentExited(doc);
                }
            }
            for (Map.Entry<String, DocumentSnapshot> e : known.entrySet()) {
                if (!current.containsKey(e.getKey()) && inside.remove(e.getKey()) != null) {
                    listener.onDocumentExited(e.getValue());
                }
            }
            known.clear();
            known.putAll(current);
            if (!ready[0]) {
                ready[0] = true;
                listener.onGeoQueryReady();
            }
        }));
    }

    /** Removes all event listeners from this GeoQuery. */
    public synchronized void removeAllListeners() {
        for (ListenerRegistration registration : registrations) {
            registration.remove();
        }
        registrations.clear();
    }

    /** The document's "l": a GeoPoint, or a [latitude, longitude] list as older GeoFirestore versions wrote it. */
    private static GeoPoint locationOf(DocumentSnapshot doc) {
        Object l = doc.get("l");
        if (l instanceof GeoPoint) {
            return (GeoPoint) l;
        }
        if (l instanceof List && ((List<?>) l).size() == 2 && ((List<?>) l).get(0) instanceof Number
                && ((List<?>) l).get(1) instanceof Number) {
            return new GeoPoint(((Number) ((List<?>) l).get(0)).doubleValue(), ((Number) ((List<?>) l).get(1)).doubleValue());
        }
        return null;
    }

    private static double distanceKm(GeoPoint a, GeoPoint b) {
        double lat1 = Math.toRadians(a.getLatitude());
        double lat2 = Math.toRadians(b.getLatitude());
        double dLat = lat2 - lat1;
        double dLng = Math.toRadians(b.getLongitude() - a.getLongitude());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * EARTH_MEAN_RADIUS_KM * Math.asin(Math.min(1, Math.sqrt(h)));
    }
}
