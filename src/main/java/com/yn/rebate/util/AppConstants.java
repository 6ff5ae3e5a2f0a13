/*
 * Groups fixed string constants (storage key names and full request URLs) with two mutable static
 * fields that start as 0 and false. The class has no methods, so other code reads and writes these
 * fields directly.
 */
package com.yn.rebate.util;

public class AppConstants {
    /**
     * Key names are plain strings, and ViewShotHelper reads preferences with the same literal as
     * KEY_WECHAT_ID instead of this constant, so renaming the constant does not change that
     * lookup.
     */
    public static final String KEY_WECHAT_ID = "wechat_id";
    public static final String KEY_QRCODE_IMG = "qrcode_img";
    public static final String KEY_WECHAT_NAME = "wechat_name";
    public static final String KEY_JPUSH_ID = "jpush_id";
    public static final String KEY_WECHAT_ICON_URL = "wechat_iconurl";
    public static final String KEY_WITHDRAW_LIMIT = "withdraw_limit";
    public static final String KEY_USER_LEVEL = "user_level";
    public static final String KEY_USER_SUPER = "user_super";

    /**
     * Every URL here is a complete address, not a path joined to a base at runtime, and
     * URL_SOFTWARE_INDEX is the only one on a separate host.
     */
    public static final String URL_ORDER_LIST = "http://api.example/api.php/Order/getuserorder";
    public static final String URL_USER_REG = "http://api.example/api.php/User/reg";
    public static final String URL_GET_USER = "http://api.example/api.php/User/getuser";
    public static final String URL_BIND_SUPERIOR = "http://api.example/api.php/User/bindsuperior";
    public static final String URL_HOT_ACCOUNT = "http://api.example/api.php/Order/gethotaccount";
    public static final String URL_DAY_MONEY = "http://api.example/api.php/User/daymoney";
    public static final String URL_CONFIG_INFO = "http://api.example/api.php/Config/info";
    public static final String URL_SOFTWARE_INDEX = "http://software.example/api.php/Software/index";
    public static final String URL_SIGN = "http://api.example/api.php/User/sign";
    /**
     * Any class can change these fields, and they return to 0 and false when the process restarts.
     */
    public static long sequence = 0;
    public static boolean initialized = false;
}
