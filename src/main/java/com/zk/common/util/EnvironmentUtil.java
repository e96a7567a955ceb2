package com.zk.common.util;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.apache.commons.lang.StringUtils;

/**
 * Facts of the installation read from the settings: language, development mode, how far back
 * event queries look, and the date formats the pages show.
 */
public final class EnvironmentUtil {

    public static final String DATE_FORMAT = "yyyy-MM-dd";

    public static final String LONG_DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";

    private EnvironmentUtil() {
    }

    /** Installation language (setting "system.language", e.g. "en_US"). */
    public static String getInstallLanguage() {
        String language = PropertiesUtil.getValue("system.language");
        return StringUtils.isBlank(language) ? "en_US" : language;
    }

    /** True when the setting "system.devMode" is "true". */
    public static boolean isDevMode() {
        return "true".equalsIgnoreCase(PropertiesUtil.getValue("system.devMode"));
    }

    /**
     * Months to add to now to reach the oldest event that queries look at: minus the setting
     * "system.eventTimeScope" (months, 3 when unset).
     */
    public static int eventTimeScope() {
        String months = PropertiesUtil.getValue("system.eventTimeScope");
        return -Math.abs(StringUtils.isBlank(months) ? 3 : Integer.parseInt(months));
    }

    /** Today as "yyyy-MM-dd". */
    public static String getCurrentDate() {
        return new SimpleDateFormat(DATE_FORMAT).format(new Date());
    }

    /** A date and time as "yyyy-MM-dd HH:mm:ss" (empty text for null). */
    public static String fmtLongDate(Date date) {
        return date == null ? "" : new SimpleDateFormat(LONG_DATE_FORMAT).format(date);
    }
}
