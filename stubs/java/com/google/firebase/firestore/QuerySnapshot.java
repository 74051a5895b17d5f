// Stand-in for Cloud Firestore's QuerySnapshot (firebase-firestore is not served here).
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

import java.util.Collections;
import java.util.List;

/**
 * Holds a query's result documents and their changes as read-only lists.
 */
public class QuerySnapshot {

    private final List<DocumentSnapshot> documents;
    private final List<DocumentChange> changes;

    QuerySnapshot(List<DocumentSnapshot> documents, List<DocumentChange> changes) {
        this.documents = Collections.unmodifiableList(documents);
        this.changes = Collections.unmodifiableList(changes);
    }

    @NonNull
    public List<DocumentSnapshot> getDocuments() {
        return documents;
    }

    @NonNull
    public List<DocumentChange> getDocumentChanges() {
        return changes;
    }
}
