/*
 * Gives the JPush receiver its own logging entry points. Each method forwards the tag and message
 * unchanged to LogUtils at the matching level, so JPush logging obeys whatever switch LogUtils
 * applies.
 */
package com.torvovex.helper.Jpush;

import com.torvovex.helper.utils.LogUtils;

/**
 * Description jpush日志
 */
public class JpushLog {
    public static void logDebug(String tag, String msg){
        LogUtils.debug(tag,msg);
    }

    public static void logVerbose(String tag, String msg){
        LogUtils.verbose(tag,msg);
    }

    public static void logInfo(String tag, String msg){
        LogUtils.info(tag,msg);
    }

    public static void logError(String tag, String msg){
        LogUtils.error(tag,msg);
    }


    public static void logWarn(String tag, String msg){
        LogUtils.warn(tag,msg);
    }
}
