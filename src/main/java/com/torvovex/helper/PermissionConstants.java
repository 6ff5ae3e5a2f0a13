/*
 * Defines the JPush message permission name as the build's application id followed by
 * ".permission.JPUSH_MESSAGE".
 */
package com.torvovex.helper;

public final class PermissionConstants {
    public static final class PushPermission {
        public static final String JPUSH_MESSAGE_PERMISSION = BuildConfig.APPLICATION_ID+".permission.JPUSH_MESSAGE";
    }
}
