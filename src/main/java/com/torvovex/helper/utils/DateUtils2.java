package com.torvovex.helper.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils2 {
    
    
    public static long remainingMillisToday(long startTimeMillis) {
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.set(Calendar.HOUR_OF_DAY, 23);
        mCalendar.set(Calendar.MINUTE, 59);
        mCalendar.set(Calendar.SECOND, 59);
        mCalendar.set(Calendar.MILLISECOND, 999);
        long endTimeMillis = mCalendar.getTimeInMillis();
        return endTimeMillis - startTimeMillis;
    }


    public static String formatDateTime(long timeStamp) {
        Calendar mCalendar = Calendar.getInstance();
        mCalendar.setTimeInMillis(timeStamp);
        Date dateTime = mCalendar.getTime();
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd HH:mm", Locale.getDefault());
        return format.format(dateTime);
    }

    public static boolean isSameDay(long timeStamp) {
        Calendar mCalendar = Calendar.getInstance();
        int currentYear = mCalendar.get(Calendar.YEAR);
        int currentMonth = mCalendar.get(Calendar.MONTH);
        int currentDay = mCalendar.get(Calendar.DATE);
        mCalendar.setTimeInMillis(timeStamp);
        int year = mCalendar.get(Calendar.YEAR);
        int month = mCalendar.get(Calendar.MONTH);
        int date = mCalendar.get(Calendar.DATE);
        //同一天
        return currentYear == year &&
                currentMonth == month &&
                currentDay == date;
    }


}
