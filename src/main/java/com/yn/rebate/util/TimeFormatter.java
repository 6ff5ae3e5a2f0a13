/*
 * Converts between date strings, epoch milliseconds and short Chinese elapsed-time labels, and
 * logs intermediate values. Each call creates its own SimpleDateFormat, so no formatter is shared
 * between threads.
 */
package com.yn.rebate.util;

import com.torvovex.helper.utils.LogUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeFormatter {

    public static Long parseDateToMillis(String time) {
        // The result stays -1 when parsing throws, for example on null or on text that does not
        // match the fixed pattern. Successful parsing uses the default time zone.
        Long timeMillis = -1L;
        try {
            DateFormat fmt =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date d = fmt.parse(time);
            timeMillis = d.getTime();
            return timeMillis;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return timeMillis;
    }

    /** 按给定格式格式化毫秒时间 **/
    public static String formatTime(String format, long millis) {
        SimpleDateFormat formatter = new SimpleDateFormat(format);
        Date curDate = new Date(millis);
        return formatter.format(curDate);
    }

    public static String formatRelativeTime(long interval) {
        String formatStr = "";
        long min = 60 * 1000L;
        long hour = 60 * min;
        long day = 24 * hour;
        // The interval is formatted as if it were a timestamp, for logging only.
        LogUtils.log(" interval " + TimeFormatter.formatTime(" yy-MM-dd HH:mm:ss", interval));

        // Exactly one hour falls in the minute branch, so 3,600,000 ms gives 60 minutes. 5,400,000
        // ms gives 1 hour 30 minutes, and anything over one day returns an empty string.
        if (interval < min) {
          formatStr = (interval / 1000L) + "秒前";
        } else if (min <= interval && interval <= hour) {
            formatStr = (interval / min ) + "分钟前";
        } else if (hour < interval && interval <= day) {

            String remainTime = (interval % hour / min) + "分钟前";
            formatStr = interval / hour + "小时" + remainTime;
        }
        LogUtils.log("famatStr " + formatStr );
        return formatStr;
    }

}
