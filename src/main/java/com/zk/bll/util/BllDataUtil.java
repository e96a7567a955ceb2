package com.zk.bll.util;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Data conversions of the device modules: id arrays to query parameters and times to the
 * encoding the devices keep their clock in.
 */
public final class BllDataUtil {

    private BllDataUtil() {
    }

    /**
     * The values as query parameters: each trimmed, blanks skipped, whole numbers as Integer and
     * anything else as the text, e.g. {"1", " 2", "a"} gives [1, 2, "a"].
     */
    public static List<Object> arrayToList(String[] values) {
        List<Object> list = new ArrayList<Object>();
        if (values == null) {
            return list;
        }
        for (String value : values) {
            if (value == null || value.trim().length() == 0) {
                continue;
            }
            String text = value.trim();
            if (text.matches("-?\\d{1,9}")) {
                list.add(Integer.valueOf(text));
            } else {
                list.add(text);
            }
        }
        return list;
    }

    /**
     * Compares two times: negative when first is earlier, 0 when equal, positive when later. A
     * null time counts as later than any time, so the earlier of a time and null is the time.
     */
    public static int compareTime(Date first, Date second) {
        if (first == null) {
            return second == null ? 0 : 1;
        }
        if (second == null) {
            return -1;
        }
        return Long.compare(first.getTime(), second.getTime());
    }

    /**
     * The time as the devices encode their clock (option DateTime): seconds counted with every
     * month 31 days long from 2000-01-01 00:00, i.e.
     * ((((year - 2000) * 12 + month - 1) * 31 + day - 1) * 24 + hour) * 3600 + minute * 60 + second.
     * A null time stands for now.
     */
    public static int encodeTime(Date date) {
        Calendar cal = Calendar.getInstance();
        if (date != null) {
            cal.setTime(date);
        }
        int days = ((cal.get(Calendar.YEAR) - 2000) * 12 + cal.get(Calendar.MONTH)) * 31 + cal.get(Calendar.DAY_OF_MONTH) - 1;
        return (days * 24 + cal.get(Calendar.HOUR_OF_DAY)) * 3600 + cal.get(Calendar.MINUTE) * 60 + cal.get(Calendar.SECOND);
    }
}
