/*
 * Parses date text in three fixed layouts, and builds today's first and last instants in the
 * default time zone. Both today methods start from the current time and overwrite only the
 * time-of-day fields.
 */
package com.zk.base.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Date helpers of the system module.
 */
public final class BaseTimeUtil {

    private BaseTimeUtil() {
    }

    /**
     * The date written as "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm" or "yyyy-MM-dd"; null for
     * null or unreadable text.
     */
    public static Date strToDate(String text) {
        if (text == null) {
            return null;
        }
        String value = text.trim();
        for (String pattern : new String[] { "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd" }) {
            // The layout is chosen by length alone. A 19-character value uses the seconds layout,
            // 16 characters the minutes layout, and 10 characters the date-only layout. Any other
            // length gives null.
            if (value.length() == pattern.length()) {
                try {
                    SimpleDateFormat format = new SimpleDateFormat(pattern);
                    // Strict parsing rejects a value such as month 13 instead of rolling it over
                    // into the next year.
                    format.setLenient(false);
                    return format.parse(value);
                } catch (ParseException e) {
                    // The three layouts have different lengths, so no other layout could match; a
                    // failure ends the search.
                    return null;
                }
            }
        }
        return null;
    }

    /** Today at 00:00:00.000. */
    public static Date getTodayBeginTime() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }

    /** Today at 23:59:59.999. */
    public static Date getTodayEndTime() {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 23);
        cal.set(Calendar.MINUTE, 59);
        cal.set(Calendar.SECOND, 59);
        // Ending at 999 ms makes this an inclusive upper bound for times measured to the
        // millisecond.
        cal.set(Calendar.MILLISECOND, 999);
        return cal.getTime();
    }
}
