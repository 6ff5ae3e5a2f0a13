package com.common.cliplib.util;

/**
 * Whether converted links are opened through MiddleActivity (a trampoline activity) instead of
 * being started straight from the application context. This app starts them straight.
 */
public class OpenModeChecker {

    public static boolean isMiddleMode() {
        return false;
    }
}
