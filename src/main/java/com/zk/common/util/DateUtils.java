package com.zk.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Date formatting by named styles, and the bounds of a day.
 */
public final class DateUtils {

    /** Named date formats. */
    public enum DateStyle {
        YYYY_MM_DD("yyyy-MM-dd"),
        YYYY_MM_DD_HH_MM("yyyy-MM-dd HH:mm"),
        YYYY_MM_DD_HH_MM_SS("yyyy-MM-dd HH:mm:ss"),
        HH_MM_SS("HH:mm:ss");

        private final String value;

        DateStyle(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    private DateUtils() {
    }

    /** The date in the given style (null for a null date). */
    public static String getDate(Date date, DateStyle style) {
        return date == null ? null : new SimpleDateFormat(style.getValue()).format(date);
    }

    /**
     * Start (type 0: "yyyy-MM-dd 00:00:00") or end (other types: "yyyy-MM-dd 23:59:59") of the
     * day of the given date.
     */
    public static String getTodayBetweenTime(Date date, int type) {
        String day = getDate(date, DateStyle.YYYY_MM_DD);
        return type == 0 ? day + " 00:00:00" : day + " 23:59:59";
    }
}
