/*
 * Turns millisecond timestamps into display text: a relative age for recent times and a date
 * pattern otherwise, with every pattern formatted by DateFormatUtils.
 */
package io.ixlatia.app.util;

import io.ixlatia.app.utils.DateFormatUtils;

import java.util.Date;

/**
 * Texts for times given in milliseconds, in the zone and locale of DateFormatUtils.
 */
public final class TimeFormatter {

    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;

    private TimeFormatter() {
    }

    /**
     * How long ago: "刚刚" within a minute, then minutes, then hours within a day, then the date.
     */
    public static String format(long millis) {
        // A time in the future gives a negative age and so gets the first text.
        long ago = System.currentTimeMillis() - millis;
        if (ago < MINUTE) {
            return "刚刚";
        } else if (ago < HOUR) {
            // Integer division truncates: 119 seconds ago is 1 minute, and 90 minutes ago is 1
            // hour.
            return ago / MINUTE + "分钟前";
        } else if (ago < 24 * HOUR) {
            return ago / HOUR + "小时前";
        }
        return format(new Date(millis), "MM-dd HH:mm");
    }

    /**
     * The full date and time, e.g. "2018-05-01 09:30".
     */
    public static String formatTime(long millis) {
        return format(new Date(millis), "yyyy-MM-dd HH:mm");
    }

    public static String format(Date date, String pattern) {
        return DateFormatUtils.format(date, pattern);
    }
}
