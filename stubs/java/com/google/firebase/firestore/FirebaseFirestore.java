// Stand-in for Cloud Firestore (firebase-firestore is not served here): one in-memory database per process.
// Writes apply at once; tasks complete and snapshot listeners fire on the Android main looper, as Firestore does.
//
// Server side the app relies on (a backend function in production, not in the app's code), see mirrorFriendship():
// a friend request written with status "1" under users/{a}/friends_id/{b} shows up with status "2" under
// users/{b}/friends_id/{a} (friendId = a; friendPseudo/friendAvatar/friendLatestTokenId from the fields
// name/pictureUrl/mobileToken of users/{a}); a side set to status "0" (accepted) sets the other side to "0";
// deleting one side deletes the other.
package com.google.firebase.firestore;

import android.os.Handler;
import android.os.Looper;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

/**
 * Keeps all documents as nested maps in one static, path-sorted TreeMap guarded by LOCK. A write
 * stores or removes a document, applies the friendship mirror and then schedules every registered
 * Watch. Each Watch rereads its document or reruns its query on the main looper. It calls its
 * listener on the first pass and afterwards only when the result differs.
 */
public class FirebaseFirestore {

    static final Object LOCK = new Object();
    /** Document path -> document data (nested maps/lists, Long, Double, String, Boolean, Timestamp, GeoPoint...). */
    static final TreeMap<String, Map<String, Object>> DOCS = new TreeMap<>();
    private static final List<Watch> WATCHES = new ArrayList<>();
    private static final FirebaseFirestore INSTANCE = new FirebaseFirestore();
    private static int epoch;

    private FirebaseFirestore() {
    }

    @NonNull
    public static FirebaseFirestore getInstance() {
        // Firestore throws IllegalStateException here when no default FirebaseApp is initialized,
        // but this stub returns its instance without that check.
        return INSTANCE;
    }

    /** Test hook: empties the database and drops every snapshot listener. */
    public static void resetForTests() {
        synchronized (LOCK) {
            DOCS.clear();
            WATCHES.clear();
            epoch++;
        }
    }

    @NonNull
    public CollectionReference collection(@NonNull String collectionPath) {
        checkPath(collectionPath, true);
        return new CollectionReference(collectionPath);
    }

    @NonNull
    public DocumentReference document(@NonNull String documentPath) {
        checkPath(documentPath, false);
        return new DocumentReference(documentPath);
    }

    /** Collection paths (also document paths relative to a collection) have an odd number of segments. */
    static void checkPath(String path, boolean oddSegments) {
        if (path == null || path.isEmpty() || path.startsWith("/") || path.endsWith("/") || path.contains("//")) {
            throw new IllegalArgumentException("Invalid path (" + path + "). Paths must not be empty, begin with '/', end with '/', or contain '//'.");
        }
        int segments = path.split("/").length;
        if ((segments % 2 == 1) != oddSegments) {
            throw new IllegalArgumentException("Invalid path (" + path + "): expected an " + (oddSegments ? "odd" : "even")
                    + " number of segments, but it has " + segments);
        }
    }

    // ---- store ----

    static Map<String, Object> read(String path) {
        synchronized (LOCK) {
            return copyMap(DOCS.get(path));
        }
    }

    /** Stores (or deletes, when data is null) one document, runs the server-side hook, then notifies listeners. */
    static void write(String path, Map<String, Object> data) {
        synchronized (LOCK) {
            put(path, data);
            // Firestore itself has no such hook, and a backend function would change the mirrored
            // document later. Here the mirrored document changes under the same lock, before any
            // listener is scheduled, so one event pass shows both sides.
            mirrorFriendship(path, data);
            for (Watch w : WATCHES) {
                w.schedule();
            }
        }
    }

    private static void put(String path, Map<String, Object> data) {
        if (data == null) {
            DOCS.remove(path);
        } else {
            DOCS.put(path, data);
        }
    }

    private static void mirrorFriendship(String path, Map<String, Object> data) {
        String[] s = path.split("/");
        if (s.length != 4 || !s[0].equals("users") || !s[2].equals("friends_id")) {
            return;
        }
        String otherPath = "users/" + s[3] + "/friends_id/" + s[1];
        Map<String, Object> other = DOCS.get(otherPath);
        Object status = data == null ? null : data.get("status");
        if (data == null) {
            put(otherPath, null);
        } else if ("1".equals(status) || ("0".equals(status) && other == null)) {
            Map<String, Object> requester = DOCS.get("users/" + s[1]);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("friendId", s[1]);
            m.put("friendPseudo", requester == null ? null : requester.get("name"));
            m.put("status", "1".equals(status) ? "2" : "0");
            m.put("timestamp", data.get("timestamp"));
            m.put("friendLatestTokenId", requester == null ? null : requester.get("mobileToken"));
            m.put("friendAvatar", requester == null ? null : requester.get("pictureUrl"));
            put(otherPath, m);
        } else if ("0".equals(status)) {
            Map<String, Object> m = copyMap(other);
            m.put("status", "0");
            put(otherPath, m);
        }
    }

    // ---- value helpers ----

    static Object deepCopy(Object o) {
        if (o instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                out.put((String) e.getKey(), deepCopy(e.getValue()));
            }
            return out;
        }
        if (o instanceof List) {
            List<Object> out = new ArrayList<>();
            for (Object item : (List<?>) o) {
                out.add(deepCopy(item));
            }
            return out;
        }
        return o;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> copyMap(Map<String, Object> map) {
        return map == null ? null : (Map<String, Object>) deepCopy(map);
    }

    /** Value at a field path, or null when absent. */
    static Object getAt(Map<String, Object> data, List<String> segments) {
        Object current = data;
        for (String s : segments) {
            if (!(current instanceof Map)) {
                return null;
            }
            current = ((Map<?, ?>) current).get(s);
        }
        return current;
    }

    static boolean hasAt(Map<String, Object> data, List<String> segments) {
        Object current = data;
        for (String s : segments) {
            if (!(current instanceof Map) || !((Map<?, ?>) current).containsKey(s)) {
                return false;
            }
            current = ((Map<?, ?>) current).get(s);
        }
        return true;
    }

    /** Sets (replacing) the value at a field path, creating parent maps; resolves FieldValue sentinels. */
    @SuppressWarnings("unchecked")
    static void setAt(Map<String, Object> data, List<String> segments, Object value) {
        Map<String, Object> parent = data;
        for (int i = 0; i < segments.size() - 1; i++) {
            Object child = parent.get(segments.get(i));
            if (!(child instanceof Map)) {
                if (value == FieldValue.DELETE) {
                    return;
                }
                child = new LinkedHashMap<String, Object>();
                parent.put(segments.get(i), child);
            }
            parent = (Map<String, Object>) child;
        }
        String last = segments.get(segments.size() - 1);
        if (value == FieldValue.DELETE) {
            parent.remove(last);
        } else {
            parent.put(last, resolve(value, parent.get(last)));
        }
    }

    /** Deep merge as done by set(..., SetOptions.merge()); also used (on an empty map) by a plain set(). */
    @SuppressWarnings("unchecked")
    static void mergeInto(Map<String, Object> target, Map<String, Object> source) {
        for (Map.Entry<String, Object> e : source.entrySet()) {
            Object value = e.getValue();
            Object old = target.get(e.getKey());
            if (value == FieldValue.DELETE) {
                target.remove(e.getKey());
            } else if (value instanceof Map && old instanceof Map) {
                Map<String, Object> child = new LinkedHashMap<>((Map<String, Object>) old);
                mergeInto(child, (Map<String, Object>) value);
                target.put(e.getKey(), child);
            } else {
                target.put(e.getKey(), resolve(value, old));
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static Object resolve(Object value, Object old) {
        if (value instanceof FieldValue) {
            return ((FieldValue) value).apply(old);
        }
        if (value instanceof Map) {
            Map<String, Object> out = new LinkedHashMap<>();
            mergeInto(out, (Map<String, Object>) value);
            return out;
        }
        return deepCopy(value);
    }

    // ---- snapshot listeners ----

    static ListenerRegistration addWatch(DocumentReference doc, Query query, EventListener<?> listener) {
        Watch w = new Watch(doc, query, listener);
        synchronized (LOCK) {
            WATCHES.add(w);
            w.schedule();
        }
        return w;
    }

    /** One snapshot listener; events are computed and delivered on the main looper, skipping unchanged results. */
    private static final class Watch implements ListenerRegistration {

        private final DocumentReference doc;
        private final Query query;
        private final EventListener<?> listener;
        private final int watchEpoch = epoch;
        private boolean first = true;
        private boolean pending;
        private boolean removed;
        private Map<String, Object> lastDoc;
        private Map<String, DocumentSnapshot> lastResults = new LinkedHashMap<>();

        Watch(DocumentReference doc, Query query, EventListener<?> listener) {
            this.doc = doc;
            this.query = query;
            this.listener = listener;
        }

        void schedule() {
            if (pending) {
                return;
            }
            pending = true;
            new Handler(Looper.getMainLooper()).post(this::deliver);
        }

        @SuppressWarnings("unchecked")
        private void deliver() {
            synchronized (LOCK) {
                pending = false;
                if (removed || watchEpoch != epoch) {
                    return;
                }
            }
            if (doc != null) {
                Map<String, Object> now = read(doc.getPath());
                if (!first && Objects.equals(now, lastDoc)) {
                    return;
                }
                first = false;
                lastDoc = now;
                ((EventListener<DocumentSnapshot>) listener).onEvent(new DocumentSnapshot(doc, copyMap(now)), null);
                return;
            }
            List<DocumentSnapshot> docs = query.run();
            Map<String, DocumentSnapshot> now = new LinkedHashMap<>();
            for (DocumentSnapshot d : docs) {
                now.put(d.getId(), d);
            }
            List<DocumentChange> changes = new ArrayList<>();
            for (Map.Entry<String, DocumentSnapshot> e : lastResults.entrySet()) {
                if (!now.containsKey(e.getKey())) {
                    changes.add(new DocumentChange(e.getValue(), DocumentChange.Type.REMOVED));
                }
            }
            for (DocumentSnapshot d : docs) {
                if (!lastResults.containsKey(d.getId())) {
                    changes.add(new DocumentChange(d, DocumentChange.Type.ADDED));
                }
            }
            for (DocumentSnapshot d : docs) {
                DocumentSnapshot old = lastResults.get(d.getId());
                if (old != null && !Objects.equals(old.getData(), d.getData())) {
                    changes.add(new DocumentChange(d, DocumentChange.Type.MODIFIED));
                }
            }
            if (!first && changes.isEmpty()) {
                return;
            }
            first = false;
            lastResults = now;
            ((EventListener<QuerySnapshot>) listener).onEvent(new QuerySnapshot(docs, changes), null);
        }

        @Override
        public void remove() {
            synchronized (LOCK) {
                removed = true;
                WATCHES.remove(this);
            }
        }
    }
}
