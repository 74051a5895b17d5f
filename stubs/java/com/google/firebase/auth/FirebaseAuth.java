// Stand-in for Firebase Auth (firebase-auth is not served here): email/password accounts kept in memory, one per process.
package com.google.firebase.auth;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Accounts live in static fields shared by the whole process, and both sign-up and sign-in return
 * an already-finished Task. The real FirebaseAuth asks the Firebase servers and finishes its Tasks
 * later.
 */
public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();
    private static final Map<String, String[]> ACCOUNTS = new HashMap<>(); // email -> {password, uid}
    private static String currentUser; // the signed-in email

    private FirebaseAuth() {
    }

    @NonNull
    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** Test hook: forgets every account and signs out. */
    public static synchronized void resetForTests() {
        ACCOUNTS.clear();
        currentUser = null;
    }

    @NonNull
    public Task<AuthResult> createUserWithEmailAndPassword(@NonNull String email, @NonNull String password) {
        checkArguments(email, password);
        synchronized (FirebaseAuth.class) {
            if (!email.contains("@")) {
                return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_INVALID_EMAIL", "The email address is badly formatted."));
            }
            if (ACCOUNTS.containsKey(email.toLowerCase())) {
                return Tasks.forException(new FirebaseAuthUserCollisionException("ERROR_EMAIL_ALREADY_IN_USE", "The email address is already in use by another account."));
            }
            if (password.length() < 6) {
                // The real SDK reports this as FirebaseAuthWeakPasswordException, which is a
                // subclass of this exception.
                return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_WEAK_PASSWORD", "The given password is invalid."));
            }
            ACCOUNTS.put(email.toLowerCase(), new String[]{password, UUID.randomUUID().toString().replace("-", "")});
            return Tasks.forResult(signIn(email));
        }
    }

    @NonNull
    public Task<AuthResult> signInWithEmailAndPassword(@NonNull String email, @NonNull String password) {
        checkArguments(email, password);
        synchronized (FirebaseAuth.class) {
            String[] stored = ACCOUNTS.get(email.toLowerCase());
            if (stored == null) {
                // The real SDK uses FirebaseAuthInvalidUserException for an unknown user.
                return Tasks.forException(new FirebaseAuthException("ERROR_USER_NOT_FOUND", "There is no user record corresponding to this identifier."));
            }
            if (!stored[0].equals(password)) {
                return Tasks.forException(new FirebaseAuthInvalidCredentialsException("ERROR_WRONG_PASSWORD", "The password is invalid or the user does not have a password."));
            }
            return Tasks.forResult(signIn(email));
        }
    }

    public void signOut() {
        synchronized (FirebaseAuth.class) {
            currentUser = null;
        }
    }

    private static void checkArguments(String email, String password) {
        if (email == null || email.isEmpty() || password == null || password.isEmpty()) {
            throw new IllegalArgumentException("Given String is empty or null");
        }
    }

    private static AuthResult signIn(String email) {
        final String lower = email.toLowerCase();
        final String uid = ACCOUNTS.get(lower)[1];
        currentUser = lower;
        return new AuthResult() {
            @NonNull
            @Override
            public String toString() {
                return "AuthResult{uid=" + uid + ", email=" + lower + "}";
            }
        };
    }
}
