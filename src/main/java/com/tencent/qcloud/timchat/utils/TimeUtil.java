/*
 * Turns epoch milliseconds into short labels in the default time zone and locale, choosing the
 * pattern by how far the time is from now. sameDay drives both formatters. getChatTimeStr falls
 * back to getTimeStrMill for today and yesterday. Each call builds its own SimpleDateFormat, so no
 * formatter is shared between calls.
 */
package com.tencent.qcloud.timchat.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Times of messages and conversations, from epoch milliseconds.
 */
public class TimeUtil {

    private TimeUtil() {
    }

    /**
     * "HH:mm" today, "昨天 HH:mm" yesterday, "MM-dd" this year, else "yyyy-MM-dd".
     */
    public static String getTimeStrMill(long timeStamp) {
        Calendar now = Calendar.getInstance();
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(timeStamp);
        Date date = time.getTime();
        if (sameDay(now, time)) {
            return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
        }
        // Yesterday is derived from now with Calendar.add, which rolls the year. So on the first
        // day of a year, a time from the last day of the previous year still reads as yesterday.
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        if (sameDay(yesterday, time)) {
            return "昨天 " + new SimpleDateFormat("HH:mm", Locale.getDefault()).format(date);
        }
        // Reached only for times that are neither today nor yesterday. For example, three days ago
        // in the same year gives "MM-dd", and a time in an earlier year gives the full date.
        if (now.get(Calendar.YEAR) == time.get(Calendar.YEAR)) {
            return new SimpleDateFormat("MM-dd", Locale.getDefault()).format(date);
        }
        return new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(date);
    }

    /**
     * The time line above a chat message: like getTimeStrMill, with the hour for older days.
     */
    public static String getChatTimeStr(long timeStamp) {
        Calendar now = Calendar.getInstance();
        Calendar time = Calendar.getInstance();
        time.setTimeInMillis(timeStamp);
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        if (sameDay(now, time) || sameDay(yesterday, time)) {
            return getTimeStrMill(timeStamp);
        }
        if (now.get(Calendar.YEAR) == time.get(Calendar.YEAR)) {
            return new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault()).format(time.getTime());
        }
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(time.getTime());
    }

    /**
     * DAY_OF_YEAR repeats every year, so the year has to match as well.
     */
    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR) && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
