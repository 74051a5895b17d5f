package com.cynorel.rmp.models.user;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Answer of the login, register and lost-password endpoints. status is an AuthStatusType name,
 * code tells the failure apart (the auth forms map it to a message) and user is the signed-in
 * user.
 */
public class AuthStatus {

    /**
     * The generic error code, kept when no code was received.
     */
    private static final int ERROR_CODE = -2;

    @SerializedName("status")
    @Expose
    private String status;
    @SerializedName("code")
    @Expose
    private int code = ERROR_CODE;
    @SerializedName("user")
    @Expose
    private UserModel user;

    public AuthStatus withStatus(String status) {
        this.status = status;
        return this;
    }

    public String getStatus() {
        return status;
    }

    public boolean isSuccessful() {
        return AuthStatusType.SUCCESS.name().equalsIgnoreCase(status);
    }

    public int getCode() {
        return code;
    }

    public UserModel getUser() {
        return user;
    }

    @Override
    public String toString() {
        return "AuthStatus status: " + status + ", code: " + code + ", user: " + user;
    }
}
