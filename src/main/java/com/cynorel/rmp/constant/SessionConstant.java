/*
 * Declares intent extra keys for session screens, a fifty-user cap, and SessionOpenMode, which
 * names how a session screen opens.
 */
package com.cynorel.rmp.constant;

import com.tomandrieu.utilities.LookupUtil;

public final class SessionConstant {
    //EXTRA
    public static final String EXTRA_SESSION_OPEN_MODE = "extra_session_open_mode";
    public static final String EXTRA_SESSION_SESSION = "extra_session_session";
    public static final String EXTRA_SESSION_MARKER = "extra_session_marker";
    public static final String EXTRA_SESSION_UID = "extra_session_uid";


    public static final int SESSION_NUMBER_MAX_USERS = 50;

    public enum SessionOpenMode {
        OPEN_DETAILS, OPEN_EDIT, OPEN_CREATE;

        /**
         * Converts a name to a constant by passing this enum's class and the name to
         * LookupUtil.lookup; the signature declares RuntimeException.
         */
        public static SessionOpenMode lookup(String name) throws RuntimeException {
            return LookupUtil.lookup(SessionOpenMode.class, name);
        }
    }
}
