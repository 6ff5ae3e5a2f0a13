package com.common.cliplib.util;

import android.content.Context;
import android.text.TextUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Recognises what copied text holds: a Taobao/Tmall item (its id or an item URL) or a coupon
 * (a Taobao password such as ￥AbCd1234567￥ or €AbCd1234567€, or a taobao/tmall/tb.cn link such
 * as a uland coupon page or a m.tb.cn short link).
 */
public class ClipParseUtil {
    /** Bare numeric item id, as the coupon lists pass it. */
    private static final Pattern ITEM_ID = Pattern.compile("\\d+");
    /** An item page of Taobao or Tmall with its id parameter, e.g. https://item.taobao.com/item.htm?id=123. */
    private static final Pattern ITEM_URL = Pattern.compile(
            "https?://[\\w.-]*(?:taobao|tmall)\\.com/\\S*?[?&]id=(\\d+)\\S*");
    /** 淘口令: letters and digits between two equal currency signs. */
    private static final Pattern PASSWORD = Pattern.compile("([￥¥€])([A-Za-z0-9]{6,20})\\1");
    /** A taobao.com / tmall.com / tb.cn link inside a text. */
    private static final Pattern COUPON_URL = Pattern.compile(
            "https?://[\\w.-]*(?:taobao\\.com|tmall\\.com|tb\\.cn)(?:[/?#][\\w\\-.~:/?#@!$&'()*+,;=%]*)?");

    /**
     * The home "manual find" switch (pref copy_open, on by default).
     */
    public static boolean isEnabled() {
        return PrefStore.getBoolean("copy_open", true);
    }

    /**
     * True for a bare numeric item id or a Taobao/Tmall item URL with an id parameter.
     */
    public static boolean isItemLink(String text) {
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        String s = text.trim();
        return ITEM_ID.matcher(s).matches() || getItemId(s) != null;
    }

    /**
     * The id of a text that is a Taobao/Tmall item URL, else null.
     */
    public static String getItemId(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        Matcher m = ITEM_URL.matcher(text.trim());
        return m.matches() ? m.group(1) : null;
    }

    /**
     * The coupon in the text: a Taobao password with its two signs, else the first
     * taobao/tmall/tb.cn link; null when there is none.
     */
    public static String extractCoupon(String text) {
        if (TextUtils.isEmpty(text)) {
            return null;
        }
        Matcher m = PASSWORD.matcher(text);
        if (m.find()) {
            return m.group();
        }
        m = COUPON_URL.matcher(text);
        if (m.find()) {
            return m.group();
        }
        return null;
    }

    /**
     * The text with its coupon (as extractCoupon finds it) replaced by newCoupon; the text
     * unchanged when it holds none or newCoupon is empty.
     */
    public static String replaceCoupon(String text, String newCoupon) {
        String oldCoupon = extractCoupon(text);
        if (oldCoupon == null || TextUtils.isEmpty(newCoupon)) {
            return text;
        }
        return text.replace(oldCoupon, newCoupon);
    }

    public static boolean isTaobaoInstalled(Context context) {
        return AppInstallChecker.isInstalled(context, "com.taobao.taobao");
    }

    /**
     * Whether a pushed Taobao link can be opened in the Taobao app (else it opens in the in-app
     * browser).
     */
    public static boolean canLinkParse(Context context) {
        return isTaobaoInstalled(context);
    }
}
