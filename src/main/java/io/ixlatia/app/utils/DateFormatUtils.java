/*
 * Formats dates in the fixed GMT+8 time zone with the Chinese locale. format checks its inputs and
 * asks getFormat for a SimpleDateFormat from a per-thread map keyed by pattern. Each thread
 * therefore builds each pattern once, and no formatter is shared between threads.
 */
package io.ixlatia.app.utils;

import java.lang.ref.SoftReference;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class DateFormatUtils {

    private static final TimeZone beijingTimeZone = TimeZone.getTimeZone("GMT+8");
    private static final Date baseDate;

    static {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeZone(beijingTimeZone);
        calendar.set(2000, 0, 1, 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        baseDate = calendar.getTime();
    }

    /**
     * A null date or pattern throws IllegalArgumentException before any formatter is built.
     */
    public static String format(Date date, String pattern) {
        if (date == null)
            throw new IllegalArgumentException("date is null");
        if (pattern == null)
            throw new IllegalArgumentException("pattern is null");
        return getFormat(pattern).format(date);
    }

    /**
     * SimpleDateFormat is not thread-safe, so each thread gets its own map. The soft reference
     * lets the garbage collector drop a map under memory pressure.
     */
    private static final ThreadLocal<SoftReference<Map<String, SimpleDateFormat>>> formatCache =
            new ThreadLocal<SoftReference<Map<String, SimpleDateFormat>>>() {
                @Override
                protected SoftReference<Map<String, SimpleDateFormat>> initialValue() {
                    return createCache();
                }

                protected SoftReference<Map<String, SimpleDateFormat>> createCache() {
                    return new SoftReference<Map<String, SimpleDateFormat>>(
                            new HashMap<String, SimpleDateFormat>());
                }
            };


    private static SimpleDateFormat getFormat(String pattern) {
        // A cleared soft reference yields null here. A fresh map is then stored for this thread
        // and refilled as patterns are requested.
        Map<String, SimpleDateFormat> formatMap = formatCache.get().get();
        if (formatMap == null) {
            formatMap = new HashMap<>();
            formatCache.set(new SoftReference<>(formatMap));
        }
        SimpleDateFormat format = formatMap.get(pattern);
        if (format == null) {
            format = new SimpleDateFormat(pattern, Locale.CHINA);
            format.setTimeZone(beijingTimeZone);
            formatMap.put(pattern, format);
        }
        return format;
    }
}
