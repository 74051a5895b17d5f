// Stand-in for Cloud Firestore's DocumentSnapshot (firebase-firestore is not served here): an immutable copy of one document.
package com.google.firebase.firestore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.util.Map;

/**
 * Holds one stored document's path and data; getData and get hand back deep copies of the held map
 * rather than the map itself.
 */
public class DocumentSnapshot {

    private final DocumentReference reference;
    final Map<String, Object> data;

    DocumentSnapshot(DocumentReference reference, Map<String, Object> data) {
        this.reference = reference;
        this.data = data;
    }

    public boolean exists() {
        return data != null;
    }

    @NonNull
    public String getId() {
        return reference.getId();
    }

    @NonNull
    public DocumentReference getReference() {
        return reference;
    }

    @Nullable
    public Map<String, Object> getData() {
        return FirebaseFirestore.copyMap(data);
    }

    @Nullable
    public Object get(@NonNull String field) {
        return data == null ? null : FirebaseFirestore.deepCopy(
                FirebaseFirestore.getAt(data, FieldPath.fromDotSeparatedPath(field).segments));
    }

    @Nullable
    public String getString(@NonNull String field) {
        return typed(field, String.class);
    }

    @Nullable
    public GeoPoint getGeoPoint(@NonNull String field) {
        return typed(field, GeoPoint.class);
    }

    private <T> T typed(String field, Class<T> type) {
        Object value = get(field);
        if (value != null && !type.isInstance(value)) {
            throw new RuntimeException("Field '" + field + "' is not a " + type.getName());
        }
        return type.cast(value);
    }

    @Nullable
    public <T> T toObject(@NonNull Class<T> valueType) {
        return data == null ? null : CustomClassMapper.convertToCustomClass(data, valueType);
    }

    @NonNull
    @Override
    public String toString() {
        // Firestore's own toString also lists the snapshot metadata, while this one shows only the
        // path and the data.
        return "DocumentSnapshot{key=" + reference.getPath() + ", doc=" + data + "}";
    }
}
