/*
 * Formats Calendar fields as zero-padded "HH:mm:ss" strings and converts hours, minutes and
 * seconds into a count of seconds.
 */
package com.norverio.ads.fakecallsms.utils;

import java.util.Calendar;

public class CheckTime {

    public static final String checkTime(int time) {
        // Pads single digits, so 7 gives "07" and 12 gives "12"; a negative such as -3 gives
        // "0-3".
        return time >= 10 ? String.valueOf(time) : "0" + String.valueOf(time);
    }

    public static final long calculateSeconds(int hour, int minute, int second) {
        // For example, 1, 2 and 3 give 3600+120+3=3723; the sum is computed in int and then
        // widened to long.
        return (((hour * 60) * 60) + (minute * 60) + second);
    }

    public static final String getDelayTime(Calendar calendar) {
        return (checkTime(calendar.get(Calendar.HOUR_OF_DAY)) + ":")
                + (checkTime(calendar.get(Calendar.MINUTE)) + ":")
                + (checkTime(calendar.get(Calendar.SECOND)));
    }


    public static final String getTime(Calendar calendar) {
        return (checkTime(calendar.get(Calendar.HOUR_OF_DAY)) + ":")
                + (checkTime(calendar.get(Calendar.MINUTE)) + ":")
                + (checkTime(0));
    }

    public static int stringToTime(String time) {
        // Throws NumberFormatException for empty or non-numeric text.
        return Integer.valueOf(time);
    }
}
