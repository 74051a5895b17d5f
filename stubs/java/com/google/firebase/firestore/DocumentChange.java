// Stand-in for Cloud Firestore's DocumentChange (firebase-firestore is not served here).
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

/**
 * Pairs a snapshot with its change type; unlike Firestore's class, it offers no old or new index.
 */
public class DocumentChange {

    public enum Type {
        ADDED, MODIFIED, REMOVED
    }

    private final DocumentSnapshot document;
    private final Type type;

    DocumentChange(DocumentSnapshot document, Type type) {
        this.document = document;
        this.type = type;
    }

    @NonNull
    public DocumentSnapshot getDocument() {
        return document;
    }

    @NonNull
    public Type getType() {
        return type;
    }
}
