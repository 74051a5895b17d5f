// Stand-in for Firebase Auth's FirebaseUser (firebase-auth is not served here): the signed-in account.
package com.google.firebase.auth;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public abstract class FirebaseUser {

    @NonNull
    public abstract String getUid();

    @Nullable
    public abstract String getEmail();
}
