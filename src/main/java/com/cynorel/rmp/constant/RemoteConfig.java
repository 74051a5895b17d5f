/*
 * Names of remote config parameters for version and update checks; readers must use these exact
 * key strings.
 */
package com.cynorel.rmp.constant;

public final class RemoteConfig {
    public static final String VERSION_CODE = "rmpVersionCode";
    public static final String VERSION_NAME = "rmpVersionName";
    public static final String FORCE_UPDATE = "rmpForceUpdate";
    public static final String NEED_UPDATE = "rmpNeedUpdate";
}
