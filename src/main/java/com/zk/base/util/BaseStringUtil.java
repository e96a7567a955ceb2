package com.zk.base.util;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * String helpers of the system module: joining and splitting comma separated lists, and cutting
 * text to a byte length.
 */
public final class BaseStringUtil {

    private BaseStringUtil() {
    }

    /** The items joined with the separator; "" for null or no items. */
    public static String join(Collection<?> items, String separator) {
        return items == null ? "" : StringUtils.join(items, separator);
    }

    /** The integers of a comma separated list (blank items left out). */
    public static List<Integer> stringToList(String str) {
        List<Integer> list = new ArrayList<Integer>();
        for (String item : strToList(str)) {
            list.add(Integer.valueOf(item));
        }
        return list;
    }

    /** The integers of a comma separated list, as an array. */
    public static Integer[] strToIntegerArray(String str) {
        return stringToList(str).toArray(new Integer[0]);
    }

    /** The items of a comma separated list, trimmed, blank ones left out. */
    public static List<String> strToList(String str) {
        List<String> list = new ArrayList<String>();
        if (str != null) {
            for (String item : str.split(",")) {
                if (StringUtils.isNotBlank(item)) {
                    list.add(item.trim());
                }
            }
        }
        return list;
    }

    /**
     * The longest start of str whose UTF-8 encoding has at most maxBytes bytes (no character is
     * cut in two); null stays null.
     */
    public static String substring(String str, int maxBytes) throws UnsupportedEncodingException {
        if (str == null || str.getBytes("UTF-8").length <= maxBytes) {
            return str;
        }
        int bytes = 0;
        int end = 0;
        while (end < str.length()) {
            int next = str.offsetByCodePoints(end, 1);
            int size = str.substring(end, next).getBytes("UTF-8").length;
            if (bytes + size > maxBytes) {
                break;
            }
            bytes += size;
            end = next;
        }
        return str.substring(0, end);
    }
}
