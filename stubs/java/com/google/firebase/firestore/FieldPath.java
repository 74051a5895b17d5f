// Stand-in for Cloud Firestore's FieldPath (firebase-firestore is not served here).
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Holds the field names of a path, one name for each nested map level.
 */
public final class FieldPath {

    final List<String> segments;

    private FieldPath(List<String> segments) {
        this.segments = Collections.unmodifiableList(segments);
    }

    @NonNull
    public static FieldPath of(@NonNull String... fieldNames) {
        if (fieldNames.length == 0) {
            throw new IllegalArgumentException("Invalid field path. Provided path must not be empty.");
        }
        for (String name : fieldNames) {
            if (name == null || name.isEmpty()) {
                throw new IllegalArgumentException("Invalid field name in FieldPath.of(). Field names must not be null or empty.");
            }
        }
        return new FieldPath(Arrays.asList(fieldNames.clone()));
    }

    /** A dotted field string as given to update(String, ...) or whereEqualTo(String, ...). */
    static FieldPath fromDotSeparatedPath(String path) {
        // Firestore also rejects paths containing '~', '*', '/', '[' or ']', but this stub accepts
        // them.
        if (path == null || path.isEmpty() || path.startsWith(".") || path.endsWith(".") || path.contains("..")) {
            throw new IllegalArgumentException("Invalid field path (" + path + ").");
        }
        return of(path.split("\\."));
    }

    static FieldPath from(Object field) {
        return field instanceof FieldPath ? (FieldPath) field : fromDotSeparatedPath((String) field);
    }
}
