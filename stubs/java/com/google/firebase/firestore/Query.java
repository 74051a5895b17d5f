// Stand-in for Cloud Firestore's Query (firebase-firestore is not served here): filters, ordering and limit
// evaluated over the in-memory store.
package com.google.firebase.firestore;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.firebase.Timestamp;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Each builder call copies the query and appends a filter, an ordering or a limit. run() scans the
 * direct children of the collection in the shared store and keeps those that have every ordered
 * field and pass every filter. It then sorts them and cuts the list to the limit.
 */
public class Query {

    public enum Direction {
        ASCENDING, DESCENDING
    }

    final String collectionPath;
    private final List<Object[]> filters = new ArrayList<>();   // {segments, "==" | "array-contains", value}
    private final List<Object[]> orders = new ArrayList<>();    // {segments, Direction}
    private long limit = -1;

    Query(String collectionPath) {
        this.collectionPath = collectionPath;
    }

    private Query copy() {
        Query q = new Query(collectionPath);
        q.filters.addAll(filters);
        q.orders.addAll(orders);
        q.limit = limit;
        return q;
    }

    private Query where(FieldPath field, String op, Object value) {
        Query q = copy();
        q.filters.add(new Object[]{field.segments, op, CustomClassMapper.serialize(value)});
        return q;
    }

    @NonNull
    public Query whereEqualTo(@NonNull String field, @Nullable Object value) {
        return where(FieldPath.fromDotSeparatedPath(field), "==", value);
    }

    @NonNull
    public Query whereEqualTo(@NonNull FieldPath fieldPath, @Nullable Object value) {
        return where(fieldPath, "==", value);
    }

    @NonNull
    public Query whereArrayContains(@NonNull String field, @NonNull Object value) {
        return where(FieldPath.fromDotSeparatedPath(field), "array-contains", value);
    }

    @NonNull
    public Query orderBy(@NonNull String field) {
        return orderBy(field, Direction.ASCENDING);
    }

    @NonNull
    public Query orderBy(@NonNull String field, @NonNull Direction direction) {
        Query q = copy();
        q.orders.add(new Object[]{FieldPath.fromDotSeparatedPath(field).segments, direction});
        return q;
    }

    @NonNull
    public Query limit(long limit) {
        if (limit <= 0) {
            throw new IllegalArgumentException("Invalid Query. Query limit (" + limit + ") is invalid. Limit must be positive.");
        }
        Query q = copy();
        q.limit = limit;
        return q;
    }

    @NonNull
    public Task<QuerySnapshot> get() {
        List<DocumentSnapshot> docs = run();
        List<DocumentChange> changes = new ArrayList<>();
        for (DocumentSnapshot d : docs) {
            changes.add(new DocumentChange(d, DocumentChange.Type.ADDED));
        }
        return Tasks.forResult(new QuerySnapshot(docs, changes));
    }

    @NonNull
    public ListenerRegistration addSnapshotListener(@NonNull EventListener<QuerySnapshot> listener) {
        return FirebaseFirestore.addWatch(null, this, listener);
    }

    /** The matching documents of the collection, in query order. */
    @SuppressWarnings("unchecked")
    List<DocumentSnapshot> run() {
        List<DocumentSnapshot> out = new ArrayList<>();
        String prefix = collectionPath + "/";
        synchronized (FirebaseFirestore.LOCK) {
            for (Map.Entry<String, Map<String, Object>> e
                    : FirebaseFirestore.DOCS.subMap(prefix, prefix + Character.MAX_VALUE).entrySet()) {
                if (e.getKey().indexOf('/', prefix.length()) >= 0 || !matches(e.getValue())) {
                    continue;
                }
                out.add(new DocumentSnapshot(new DocumentReference(e.getKey()), FirebaseFirestore.copyMap(e.getValue())));
            }
        }
        Collections.sort(out, (a, b) -> {
            Direction last = Direction.ASCENDING;
            for (Object[] order : orders) {
                last = (Direction) order[1];
                int c = compareValues(FirebaseFirestore.getAt(a.data, (List<String>) order[0]),
                        FirebaseFirestore.getAt(b.data, (List<String>) order[0]));
                if (c != 0) {
                    return last == Direction.ASCENDING ? c : -c;
                }
            }
            int c = a.getId().compareTo(b.getId());
            return last == Direction.ASCENDING ? c : -c;
        });
        return limit >= 0 && out.size() > limit ? new ArrayList<>(out.subList(0, (int) limit)) : out;
    }

    @SuppressWarnings("unchecked")
    private boolean matches(Map<String, Object> data) {
        for (Object[] order : orders) {
            if (!FirebaseFirestore.hasAt(data, (List<String>) order[0])) {
                return false;
            }
        }
        for (Object[] f : filters) {
            List<String> segments = (List<String>) f[0];
            Object value = FirebaseFirestore.getAt(data, segments);
            if ("==".equals(f[1])) {
                if (!FirebaseFirestore.hasAt(data, segments) || !valuesEqual(value, f[2])) {
                    return false;
                }
            } else {
                boolean found = false;
                if (value instanceof List) {
                    for (Object item : (List<?>) value) {
                        found |= valuesEqual(item, f[2]);
                    }
                }
                if (!found) {
                    return false;
                }
            }
        }
        return true;
    }

    /** Firestore equality: numbers compare by value whatever their type. */
    private static boolean valuesEqual(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            // This differs from Firestore in two cases. A long beyond 2^53 loses precision as a
            // double, so 9007199254740992 and 9007199254740993 count as equal, while Firestore
            // compares the longs exactly. NaN equals nothing here, while a Firestore filter for
            // NaN matches NaN fields.
            return ((Number) a).doubleValue() == ((Number) b).doubleValue();
        }
        if (a instanceof List && b instanceof List) {
            List<?> la = (List<?>) a;
            List<?> lb = (List<?>) b;
            if (la.size() != lb.size()) {
                return false;
            }
            for (int i = 0; i < la.size(); i++) {
                if (!valuesEqual(la.get(i), lb.get(i))) {
                    return false;
                }
            }
            return true;
        }
        if (a instanceof Map && b instanceof Map) {
            Map<?, ?> ma = (Map<?, ?>) a;
            Map<?, ?> mb = (Map<?, ?>) b;
            if (!ma.keySet().equals(mb.keySet())) {
                return false;
            }
            for (Object key : ma.keySet()) {
                if (!valuesEqual(ma.get(key), mb.get(key))) {
                    return false;
                }
            }
            return true;
        }
        return Objects.equals(a, b);
    }

    /** Firestore's cross-type order: null, booleans, numbers, timestamps, strings, references, geopoints, arrays, maps. */
    private static int typeRank(Object o) {
        if (o == null) {
            return 0;
        }
        Class<?>[] order = {Boolean.class, Number.class, Timestamp.class, String.class, DocumentReference.class,
                GeoPoint.class, List.class, Map.class};
        for (int i = 0; i < order.length; i++) {
            if (order[i].isInstance(o)) {
                return i + 1;
            }
        }
        return order.length + 1;
    }

    private static int compareValues(Object a, Object b) {
        int ra = typeRank(a);
        int rb = typeRank(b);
        if (ra != rb) {
            return Integer.compare(ra, rb);
        }
        if (a instanceof Boolean) {
            return Boolean.compare((Boolean) a, (Boolean) b);
        }
        if (a instanceof Number) {
            // Double.compare places NaN after every number, including infinity, while Firestore
            // orders NaN before all other numbers. Longs beyond 2^53 can also tie here.
            return Double.compare(((Number) a).doubleValue(), ((Number) b).doubleValue());
        }
        if (a instanceof Timestamp) {
            return ((Timestamp) a).compareTo((Timestamp) b);
        }
        if (a instanceof String) {
            return ((String) a).compareTo((String) b);
        }
        if (a instanceof DocumentReference) {
            return ((DocumentReference) a).getPath().compareTo(((DocumentReference) b).getPath());
        }
        if (a instanceof GeoPoint) {
            return ((GeoPoint) a).compareTo((GeoPoint) b);
        }
        if (a instanceof List) {
            Iterator<?> ia = ((List<?>) a).iterator();
            Iterator<?> ib = ((List<?>) b).iterator();
            while (ia.hasNext() && ib.hasNext()) {
                int c = compareValues(ia.next(), ib.next());
                if (c != 0) {
                    return c;
                }
            }
            return Boolean.compare(ia.hasNext(), ib.hasNext());
        }
        // Maps, and any type ranked after lists, all compare as equal here, while Firestore orders
        // maps by their keys and values.
        return 0;
    }
}
