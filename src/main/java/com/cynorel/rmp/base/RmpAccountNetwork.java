/*
 * Bundles one login credential (network name, mail, token, password) for the login request, with
 * one factory for each sign-in method.
 */
package com.cynorel.rmp.base;

import android.content.Context;

import com.facebook.AccessToken;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public class RmpAccountNetwork {

    public static final String NETWORK_GOOGLE = "google";
    public static final String NETWORK_FACEBOOK = "facebook";
    public static final String NETWORK_RIDEMYPARK = "ridemypark";

    private String network;
    private String token;
    private String mail;
    private String password;

    /**
     * The argument order is network, mail, token, password, which differs from the field order.
     */
    public RmpAccountNetwork(String network, String mail, String token, String password) {
        this.network = network;
        this.mail = mail;
        this.token = token;
        this.password = password;
    }

    @Override
    public String toString() {
        // The text includes the password and the token as they are.
        return "network: " + this.network + ", mail: " + this.mail + ", password: " + this.password + ", token: " + this.token;
    }

    public static RmpAccountNetwork fromLocalRmp(Context context) {
        String ridemyparkToken = RideMyParkSignIn.getLatestToken(context);
        // Unused slots hold the text "null", not a null reference.
        return new RmpAccountNetwork(RmpAccountNetwork.NETWORK_RIDEMYPARK, "null", ridemyparkToken, "null");
    }

    public static RmpAccountNetwork fromGoogle(Context context) {
        GoogleSignInAccount googleAccount = GoogleSignIn.getLastSignedInAccount(context);
        // Expects a signed-in Google account; a null account would throw here, so callers check
        // first, as detectLoggingNetwork does.
        return new RmpAccountNetwork(RmpAccountNetwork.NETWORK_GOOGLE, googleAccount.getEmail(), googleAccount.getIdToken(), "null");
    }

    public static RmpAccountNetwork fromFacebook() {
        AccessToken facebookToken = AccessToken.getCurrentAccessToken();
        // Returns null for a missing or expired token, so callers must handle null.
        if (facebookToken != null && !facebookToken.isExpired()) {
            // The Facebook user id goes into the mail slot.
            return new RmpAccountNetwork(RmpAccountNetwork.NETWORK_FACEBOOK, facebookToken.getUserId(), facebookToken.getToken(), "null");
        }
        return null;
    }

    public String getNetwork() {
        return network;
    }

    public String getMail() {
        return mail;
    }

    public String getToken() {
        return token;
    }

    public String getPassword() {
        return password;
    }
}
