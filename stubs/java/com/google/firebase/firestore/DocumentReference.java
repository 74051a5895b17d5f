// Stand-in for Cloud Firestore's DocumentReference (firebase-firestore is not served here), backed by FirebaseFirestore's in-memory store.
package com.google.firebase.firestore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes one path of FirebaseFirestore's in-memory store. Every Task it returns is
 * already complete, unlike Firestore's, which complete only once the backend answers.
 */
public class DocumentReference {

    private final String path;

    DocumentReference(String path) {
        this.path = path;
    }

    @NonNull
    public String getId() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    @NonNull
    public String getPath() {
        return path;
    }

    @NonNull
    public CollectionReference collection(@NonNull String collectionPath) {
        FirebaseFirestore.checkPath(collectionPath, true);
        return new CollectionReference(path + "/" + collectionPath);
    }

    @NonNull
    public Task<DocumentSnapshot> get() {
        return Tasks.forResult(new DocumentSnapshot(this, FirebaseFirestore.read(path)));
    }

    @NonNull
    public Task<Void> set(@NonNull Object data) {
        Map<String, Object> value = CustomClassMapper.serializeDocument(data);
        Map<String, Object> doc = new LinkedHashMap<>();
        FirebaseFirestore.mergeInto(doc, value);
        FirebaseFirestore.write(path, doc);
        return Tasks.forResult(null);
    }

    /**
     * options is ignored and every given field is merged, whereas Firestore with
     * SetOptions.mergeFields writes only the named fields.
     */
    @NonNull
    public Task<Void> set(@NonNull Object data, @NonNull SetOptions options) {
        Map<String, Object> value = CustomClassMapper.serializeDocument(data);
        synchronized (FirebaseFirestore.LOCK) {
            Map<String, Object> doc = FirebaseFirestore.read(path);
            if (doc == null) {
                doc = new LinkedHashMap<>();
            }
            FirebaseFirestore.mergeInto(doc, value);
            FirebaseFirestore.write(path, doc);
        }
        return Tasks.forResult(null);
    }

    @NonNull
    public Task<Void> update(@NonNull Map<String, Object> data) {
        List<Object> pairs = new ArrayList<>();
        for (Map.Entry<String, Object> e : data.entrySet()) {
            pairs.add(e.getKey());
            pairs.add(e.getValue());
        }
        return applyUpdate(pairs);
    }

    @NonNull
    public Task<Void> update(@NonNull String field, @Nullable Object value, Object... moreFieldsAndValues) {
        return applyUpdate(pairs(field, value, moreFieldsAndValues));
    }

    @NonNull
    public Task<Void> update(@NonNull FieldPath fieldPath, @Nullable Object value, Object... moreFieldsAndValues) {
        return applyUpdate(pairs(fieldPath, value, moreFieldsAndValues));
    }

    private static List<Object> pairs(Object field, Object value, Object[] more) {
        if (more.length % 2 != 0) {
            throw new IllegalArgumentException("Missing value in call to update(). There must be an even number of arguments that alternate between field names and values");
        }
        List<Object> pairs = new ArrayList<>();
        pairs.add(field);
        pairs.add(value);
        for (Object o : more) {
            pairs.add(o);
        }
        return pairs;
    }

    private Task<Void> applyUpdate(List<Object> pairs) {
        synchronized (FirebaseFirestore.LOCK) {
            Map<String, Object> doc = FirebaseFirestore.read(path);
            if (doc == null) {
                return Tasks.forException(new FirebaseFirestoreException("No document to update: " + path,
                        FirebaseFirestoreException.Code.NOT_FOUND));
            }
            for (int i = 0; i < pairs.size(); i += 2) {
                Object field = pairs.get(i);
                if (!(field instanceof String) && !(field instanceof FieldPath)) {
                    throw new IllegalArgumentException("Excepted field name at argument position " + (i + 1) + " but got " + field + " in call to update.");
                }
                FirebaseFirestore.setAt(doc, FieldPath.from(field).segments, CustomClassMapper.serialize(pairs.get(i + 1)));
            }
            FirebaseFirestore.write(path, doc);
        }
        return Tasks.forResult(null);
    }

    @NonNull
    public Task<Void> delete() {
        FirebaseFirestore.write(path, null);
        return Tasks.forResult(null);
    }

    @NonNull
    public ListenerRegistration addSnapshotListener(@NonNull EventListener<DocumentSnapshot> listener) {
        return FirebaseFirestore.addWatch(this, null, listener);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DocumentReference && path.equals(((DocumentReference) o).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }
}
