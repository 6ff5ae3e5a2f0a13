/*
 * Holds shared string constants: pieces of a content URI, value-type tags, operation and value
 * keywords, and action names under one common prefix.
 */
package com.torvovex.helper.utils;

/**
 * Every field is a compile-time constant, so javac copies its value into each class that reads it.
 * Changing one needs those classes rebuilt.
 */
public class AppConstants {

    public static final String contentScheme = "content://";
    public static final String authority = "com.app.miaoquanmao";
    public static final String slash = "/";

    public static final String contentUri = contentScheme + authority;

    public static final String typeString = "string";
    public static final String typeInt = "int";
    public static final String typeLong = "long";
    public static final String typeFloat = "float";
    public static final String typeBoolean = "boolean";

    public static final String contain = "contain";
    public static final String clean = "clean";
    public static final String defaultValue = "default";
    public static final String value = "value";
    public static final String nullValue = "null";

    /**
     * Each action starts with com.app.miaoquanmao.brocast.helper. and differs only in its final
     * upper-case word.
     */
    public static final String actionNotifyRun = "com.app.miaoquanmao.brocast.helper.NOTIFY_RUN";
    public static final String actionAccessOpen = "com.app.miaoquanmao.brocast.helper.ACCESS_OPEN";
    public static final String actionClipOpen = "com.app.miaoquanmao.brocast.helper.CLIP_OPEN";
    public static final String actionFloatOpen = "com.app.miaoquanmao.brocast.helper.FLOAT_OPEN";

    public static final String actionNotifyCancel = "com.app.miaoquanmao.brocast.helper.NOTIFY_CANCEL";

    public static final String actionShowFloatOpen = "com.app.miaoquanmao.brocast.helper.SHOW_FLOAT_OPEN";
    public static final String actionShowFloatClose = "com.app.miaoquanmao.brocast.helper.SHOW_FLOAT_CLOSE";

}
