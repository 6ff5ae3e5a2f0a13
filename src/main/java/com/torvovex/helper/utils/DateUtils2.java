/*
 * Small time helpers that all work in the device's default time zone and locale through Calendar.
 */
package com.torvovex.helper.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils2 {
    
    
    /**
     * Moves a Calendar for today to 23:59:59.999 and subtracts startTimeMillis. A start at
     * 23:00:00.000 today gives 3,599,999, and a start later than the end of today gives a negative
     * value.
     */
    public static long remainingMillisToday(long startTimeMillis) {
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR_OF_DAY, 23);
        calendar.set(Calendar.MINUTE, 59);
        calendar.set(Calendar.SECOND, 59);
        calendar.set(Calendar.MILLISECOND, 999);
        long endTimeMillis = calendar.getTimeInMillis();
        return endTimeMillis - startTimeMillis;
    }


    public static String formatDateTime(long timeStamp) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(timeStamp);
        Date dateTime = calendar.getTime();
        // The pattern gives eight date digits, a space and a 24-hour time, with no seconds.
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd HH:mm", Locale.getDefault());
        return format.format(dateTime);
    }

    public static boolean isSameDay(long timeStamp) {
        Calendar calendar = Calendar.getInstance();
        // The current fields are read before setTimeInMillis overwrites the same Calendar, so this
        // order must stay.
        int currentYear = calendar.get(Calendar.YEAR);
        int currentMonth = calendar.get(Calendar.MONTH);
        int currentDay = calendar.get(Calendar.DATE);
        calendar.setTimeInMillis(timeStamp);
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int date = calendar.get(Calendar.DATE);
        //同一天
        return currentYear == year &&
                currentMonth == month &&
                currentDay == date;
    }


}
