/*
 * Enumerates four status values. lookup upper-cases its non-null text before the lookup, so
 * "wrong_email" is sought as WRONG_EMAIL.
 */
package com.cynorel.rmp.models.user;

import com.tomandrieu.utilities.LookupUtil;

public enum AuthStatusType {
    SUCCESS,
    ERROR,
    WRONG_EMAIL,
    WRONG_PASSWORD;

    public static AuthStatusType lookup(String id) throws RuntimeException {
        return LookupUtil.lookup(AuthStatusType.class, id.toUpperCase());
    }
}
