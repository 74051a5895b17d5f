// Stand-in for play-services-auth's GoogleSignIn: the sign-in service needs Play services and Google's
// servers. The sign-in Intent's result carries the signed-in user's EXTRA_* values; the account is kept in the real Storage.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.auth.api.signin.internal.Storage;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashSet;

public final class GoogleSignIn {

    public static final String EXTRA_ID = "id";
    public static final String EXTRA_EMAIL = "email";
    public static final String EXTRA_ID_TOKEN = "idToken";
    public static final String EXTRA_DISPLAY_NAME = "displayName";

    // GoogleSignInStatusCodes.SIGN_IN_CANCELLED
    private static final int SIGN_IN_CANCELLED = 12501;

    /**
     * Unlike the real GoogleSignIn, which keeps no client, this stub remembers the latest
     * getClient result. An intent read before any getClient call uses DEFAULT_SIGN_IN scopes, and
     * its account is not saved.
     */
    private static GoogleSignInClient lastClient;

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        lastClient = new GoogleSignInClient(activity.getApplicationContext(), options);
        return lastClient;
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        return Storage.getInstance(context).getSavedDefaultGoogleSignInAccount();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null) {
            return Tasks.forException(new ApiException(Status.RESULT_INTERNAL_ERROR));
        }
        String email = data.getStringExtra(EXTRA_EMAIL);
        String idToken = data.getStringExtra(EXTRA_ID_TOKEN);
        if (email == null || idToken == null) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
        }
        GoogleSignInOptions options = lastClient != null ? lastClient.options : GoogleSignInOptions.DEFAULT_SIGN_IN;
        // id token lifetime: one hour
        GoogleSignInAccount account = GoogleSignInAccount.zaa(data.getStringExtra(EXTRA_ID), idToken, email,
                data.getStringExtra(EXTRA_DISPLAY_NAME), null, null, null,
                System.currentTimeMillis() / 1000 + 3600, email, new HashSet<>(options.getScopes()));
        if (lastClient != null) {
            Storage.getInstance(lastClient.context).saveDefaultGoogleSignInAccount(account, options);
        }
        return Tasks.forResult(account);
    }
}
