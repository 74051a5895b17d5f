/*
 * Callback that receives the current user after each change, including null.
 */
package com.cynorel.rmp.base;

import com.cynorel.rmp.models.user.UserModel;

public interface UserListener {
    void userLoaded(UserModel user);
}
