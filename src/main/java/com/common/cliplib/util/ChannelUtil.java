package com.common.cliplib.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import org.xutils.http.RequestParams;

/**
 * The app's channel (manifest meta-data STAT_CHANNEL) and the channel parameter of requests.
 */
public class ChannelUtil {
    private static String sChannel;

    /**
     * The STAT_CHANNEL meta-data of the app, "" when it has none.
     */
    public static String getChannel() {
        if (sChannel == null) {
            String channel = null;
            try {
                Context context = AppEnv.getContext();
                ApplicationInfo info = context.getPackageManager().getApplicationInfo(
                        context.getPackageName(), PackageManager.GET_META_DATA);
                if (info.metaData != null) {
                    channel = info.metaData.getString("STAT_CHANNEL");
                }
            } catch (PackageManager.NameNotFoundException e) {
                ClipLog.warn("ChannelUtil", e.toString());
            }
            sChannel = channel == null ? "" : channel;
        }
        return sChannel;
    }

    /**
     * Adds the parameter channel = getChannel().
     *
     * @param mode the kind of request: 0 red code (领红包口令), 1 coupon text (口令/券链接),
     *             2 item url. Every kind carries the same channel; the kind is only logged.
     */
    public static void addChannel(RequestParams params, int mode) {
        ClipLog.info("ChannelUtil", "addChannel mode " + mode);
        params.addParameter("channel", getChannel());
    }
}
