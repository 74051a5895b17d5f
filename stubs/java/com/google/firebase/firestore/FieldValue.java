// Stand-in for Cloud Firestore's FieldValue sentinels (firebase-firestore is not served here): delete() and increment().
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

public abstract class FieldValue {

    FieldValue() {
    }

    /** Value of the field after this transform, given its current value (null if absent). */
    abstract Object apply(Object current);

    static final FieldValue DELETE = new FieldValue() {
        @Override
        Object apply(Object current) {
            throw new IllegalStateException("FieldValue.delete() is handled by the writer");
        }
    };

    @NonNull
    public static FieldValue delete() {
        return DELETE;
    }

    @NonNull
    public static FieldValue increment(final long l) {
        return new FieldValue() {
            @Override
            Object apply(Object current) {
                if (current instanceof Double) {
                    return (Double) current + l;
                }
                if (current instanceof Long) {
                    return (Long) current + l;
                }
                return l;
            }
        };
    }
}
