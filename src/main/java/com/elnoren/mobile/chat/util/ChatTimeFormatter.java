/*
 * Turns a timestamp into a short chat-list label by comparing it with local midnight today and
 * yesterday.
 */
package com.elnoren.mobile.chat.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class ChatTimeFormatter {

    /**
     * Today "HH:mm", yesterday "昨天", earlier this year "MM-dd", otherwise "yyyy-MM-dd".
     */
    public static String formatTime(long time, Context context) {
        Calendar day = Calendar.getInstance();
        int year = day.get(Calendar.YEAR);
        // Truncating to midnight gives the start of the current local day. Subtracting one day
        // then gives the start of yesterday, including across month ends.
        day.set(Calendar.HOUR_OF_DAY, 0);
        day.set(Calendar.MINUTE, 0);
        day.set(Calendar.SECOND, 0);
        day.set(Calendar.MILLISECOND, 0);
        long today = day.getTimeInMillis();
        day.add(Calendar.DAY_OF_MONTH, -1);
        String pattern;
        // Times later than now also land here and get hours and minutes. Example: at 10:00, a time
        // of 08:30 today gives "08:30", and 23:00 yesterday gives "昨天".
        if (time >= today) {
            pattern = "HH:mm";
        } else if (time >= day.getTimeInMillis()) {
            return "昨天";
        } else {
            day.setTimeInMillis(time);
            // The year is compared with the one read before the calendar was changed.
            pattern = day.get(Calendar.YEAR) == year ? "MM-dd" : "yyyy-MM-dd";
        }
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(new Date(time));
    }
}
