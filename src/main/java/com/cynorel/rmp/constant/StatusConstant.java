/*
 * Lists verification status strings and three connection states, with one mutable field holding
 * the current state.
 */
package com.cynorel.rmp.constant;

public final class StatusConstant {
    public static final String PHOTO_WAITING_VERIF = "photo_waiting_to_verif";
    public static final String EDIT_WAITING_VERIF = "edit_waiting_to_verif";
    public static final String ADD_WAITING_VERIF = "add_waiting_to_verif";
    public static final String ADD_REJECT = "add_reject";
    public static final String ADD_APPROVE = "add_approve";
    public static final String PHOTO_REJECT = "photo_reject";
    public static final String PHOTO_APPROVE = "photo_approve";
    public static final String EDIT_REJECT = "edit_reject";
    public static final String EDIT_APPROVE = "edit_approve";

    /**
     * The states run -1, 0, 1 in order of progress. connectionStatus starts at NOT_CONNECTED and,
     * as a non-final static, is shared by all code in the process.
     */
    public static final int NOT_CONNECTED = -1;
    public static final int CONNECTING = 0;
    public static final int CONNECTED = 1;
    public static int connectionStatus = NOT_CONNECTED;
}
