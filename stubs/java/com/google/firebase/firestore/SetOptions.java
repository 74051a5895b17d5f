// Stand-in for Cloud Firestore's SetOptions (firebase-firestore is not served here): merge() makes set() deep-merge.
package com.google.firebase.firestore;

import androidx.annotation.NonNull;

public final class SetOptions {

    private static final SetOptions MERGE = new SetOptions();

    private SetOptions() {
    }

    @NonNull
    public static SetOptions merge() {
        return MERGE;
    }
}
