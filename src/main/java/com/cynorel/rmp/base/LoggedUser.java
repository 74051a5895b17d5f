/*
 * Holds one process-wide signed-in user, restores a session at startup from whichever sign-in
 * method left a credential, and pushes each user change to lifecycle-bound listeners. initialise
 * asks detectLoggingNetwork for an account, loggedUser sends it to UserDataRepository.login, and
 * the observed result goes into setUser. setUser saves the auth token, tags Crashlytics, mirrors
 * the user into Firebase Auth, refreshes the push token and then notifies listeners; a null user
 * or a user without a token signs out of Firebase instead. Instances should come from newInstance
 * or getInstance, because only newInstance creates the listener list.
 */
package com.cynorel.rmp.base;

import android.content.Context;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import com.cynorel.rmp.models.user.UserModel;
import com.cynorel.rmp.repositories.UserDataRepository;
import com.cynorel.rmp.ui.community.user.UserHelper;
import com.cynorel.rmp.utils.Log;
import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseAuthInvalidCredentialsException;
import com.google.firebase.auth.FirebaseAuthUserCollisionException;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.tomandrieu.utilities.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class LoggedUser {

    private final Context mContext;
    private static LoggedUser instance;
    private List<UserListener> registeredListener;

    private UserModel user;

    /**
     * Leaves registeredListener null, so setUser, registerListener and the update methods throw on
     * an instance built only here.
     */
    public LoggedUser(Context mContext) {
        this.mContext = mContext;
    }

    public static LoggedUser newInstance(Context context) {
        // Replaces any earlier instance, dropping its user and its listeners.
        instance = new LoggedUser(context);
        instance.registeredListener = new ArrayList<>();
        return instance;
    }

    public static LoggedUser getInstance(Context context) {
        // The context is used only when no instance exists yet; later calls ignore it.
        return instance != null ? instance : newInstance(context);
    }

    public boolean userIsLoggedIn() {
        // A user object alone is not enough: it must carry both an email and an auth token.
        return user != null && user.getEmail() != null && user.getRmpAuthToken() != null;
    }

    public UserModel getUser() {
        return this.user;
    }

    public void setUser(UserModel value) {
        Log.e("Set User", "user :  " + value);
        this.user = value;
        if (value != null && value.getRmpAuthToken() != null) {
            // Saving the token lets userIsLoggedInViaRmp find it on the next launch, so initialise
            // can restore the session.
            RideMyParkSignIn.setLastTokenKey(this.mContext, value.getRmpAuthToken());

            // add the user id in data recorded by Crashlytics when an error occur
            FirebaseCrashlytics.getInstance().setUserId(value.getId());
            FirebaseCrashlytics.getInstance().setCustomKey("user_mail", value.getEmail());
            FirebaseCrashlytics.getInstance().setCustomKey("first_name", value.getFirst_name());
            FirebaseCrashlytics.getInstance().setCustomKey("last_name", value.getLast_name());

            UserHelper.setUser(user);

            FirebaseAuth firebaseAuth = FirebaseAuth.getInstance();
            // Hashing the user id gives the same Firebase password every time for the same user,
            // which is what lets the sign-in fallback below succeed for an existing account.
            String password = StringUtils.md5(value.getId());
            // Account creation is tried first; only a collision, meaning the account exists, falls
            // back to sign-in, and other creation failures are left unhandled.
            firebaseAuth.createUserWithEmailAndPassword(value.getEmail(), password).addOnCompleteListener(task -> {
                if (!task.isSuccessful()) {
                    if(task.getException() instanceof FirebaseAuthUserCollisionException) {
                        firebaseAuth.signInWithEmailAndPassword(value.getEmail(), password)
                                .addOnSuccessListener(stateSuccess -> {
                                    Log.e("auth succeed", "" + stateSuccess);
                                })
                                .addOnFailureListener(e -> {
                                    boolean exist = e instanceof FirebaseAuthInvalidCredentialsException;
                                    // Wrong-password and any other sign-in failures end up in
                                    // Crashlytics.
                                    FirebaseCrashlytics.getInstance().recordException(e);
                                });
                    }
                } else {
                    Log.e("auth succeed", "" + task.getResult());
                }
            });

            FirebaseInstanceId.getInstance().getInstanceId().addOnSuccessListener(new OnSuccessListener<InstanceIdResult>() {
                @Override
                public void onSuccess(InstanceIdResult instanceIdResult) {
                    // The local model, UserHelper and the server are updated only when the device
                    // push token differs from the stored one, so an unchanged token costs no
                    // request.
                    if (!instanceIdResult.getToken().equals(value.getMobileToken())) {
                        value.setMobileToken(instanceIdResult.getToken());
                        UserHelper.setUser(value);
                        UserDataRepository.updateMobileToken(value.getRmpAuthToken(), instanceIdResult.getToken());
                    }
                }
            });
        } else {
            // Reached for a null user and also for a user without an auth token.
            FirebaseAuth.getInstance().signOut();
        }
        // Runs in both branches, so listeners must accept a null user after logout or a failed
        // login.
        for (UserListener listener : this.registeredListener) {
            listener.userLoaded(value);
        }
    }

    /**
     * The listener is removed automatically on ON_DESTROY; registering the same listener twice
     * adds it twice, and each remove drops one copy.
     */
    public void registerListener(LifecycleOwner owner, UserListener listener) {
        this.registeredListener.add(listener);
        owner.getLifecycle().addObserver(new LifecycleEventObserver() {
            @Override
            public void onStateChanged(LifecycleOwner source, Lifecycle.Event event) {
                switch (event) {
                    case ON_DESTROY:
                        removeListener(listener);
                        break;
                }
            }
        });
    }

    public void removeListener(UserListener listener) {
        this.registeredListener.remove(listener);
    }

    public void initialise(LifecycleOwner lifecycleOwner) {
        RmpAccountNetwork account = this.detectLoggingNetwork();
        // Skips the login when a user is already loaded, so repeated calls do not log in again.
        if (null != account && this.user == null) {
            loggedUser(account, lifecycleOwner);
        }
    }

    public void loggedUser(RmpAccountNetwork account, LifecycleOwner lifecycleOwner) {
        // Every emission from the login LiveData while the owner is active goes through setUser; a
        // failed status clears the user and signs out of Firebase.
        UserDataRepository.login(account).observe(lifecycleOwner, authStatus -> {
            Log.e("loggedUser", authStatus.getStatus());
            if (authStatus.isSuccessful()) {
                this.setUser(authStatus.getUser());
            } else {
                this.setUser(null);
            }
        });
    }

    /**
     * Checks in a fixed order: stored app token, then Google, then Facebook. fromFacebook can
     * still return null for an expired token, in which case initialise does nothing.
     */
    private RmpAccountNetwork detectLoggingNetwork() {
        if (this.userIsLoggedInViaRmp()) {
            return RmpAccountNetwork.fromLocalRmp(this.mContext);
        } else if (this.userIsLoggedInViaGoogle()) {
            return RmpAccountNetwork.fromGoogle(this.mContext);
        } else if (this.userIsLoggedInViaFacebook()) {
            return RmpAccountNetwork.fromFacebook();
        } else {
            return null;
        }
    }

    private boolean userIsLoggedInViaRmp() {
        return RideMyParkSignIn.getLatestToken(this.mContext) != null;
    }

    private boolean userIsLoggedInViaGoogle() {
        return GoogleSignIn.getLastSignedInAccount(this.mContext) != null;
    }

    private boolean userIsLoggedInViaFacebook() {
        return AccessToken.getCurrentAccessToken() != null;
    }

    public void updateUser(UserModel user) {
        // The incoming model may lack the tokens, so the stored auth token and the current mobile
        // token are copied in; this.user must already be set.
        user.setRmpAuthToken(RideMyParkSignIn.getLatestToken(this.mContext));
        user.setMobileToken(this.user.getMobileToken());
        // Unlike setUser, this does not save the token, touch Crashlytics or Firebase, or refresh
        // the push token.
        this.user = user;
        for (UserListener listener : this.registeredListener) {
            listener.userLoaded(this.user);
        }
    }

    public void updateUserField(UpdateField updateField) {
        // Changes the current user in place, so this.user must not be null.
        this.user.set(updateField.getField(), updateField.getValue());
        for (UserListener listener : this.registeredListener) {
            listener.userLoaded(this.user);
        }
    }
}
