package com.zk.bll.web;

import com.zk.bll.biz.ITimeSegBiz;
import com.zk.common.web.CrudAction;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Struts action over a module's weekly time segments. A time segment holds, for each week day
 * and each of the three holiday types, up to three intervals "HH:mm-HH:mm" joined by ";"
 * ("00:00-00:00" is an unused interval).
 */
public class TimeSegAction<T, B extends ITimeSegBiz<T>> extends CrudAction<T, B> {

    private static final long serialVersionUID = 1L;

    /** The interval properties of a time segment. */
    private static final String[] INTERVAL_FIELDS = { "sunday", "monday", "tuesday", "wednesday", "thursday", "friday",
            "saturday", "holidayType1", "holidayType2", "holidayType3" };

    /** Most intervals one day holds. */
    private static final int MAX_INTERVALS = 3;

    /** Id of the time segment the system creates first (always accessible); it cannot be changed. */
    private static final String INIT_TIME_SEG_ID = "1";

    /**
     * Stores the posted time segment through the module's service (which sends a changed one to
     * the module's devices) and replies with the result.
     */
    public String edit(T timeSeg, String module) {
        biz.editTimeSeg(timeSeg, module);
        writerRetResult(retStr, msgStr);
        return null;
    }

    /**
     * Row filter of the list: the row's operations are shown unless it is the initial time
     * segment (first row value: the id).
     */
    public boolean filterOperateByTimeSeg(Object[] value) {
        return value != null && value.length > 0 && value[0] != null && !INIT_TIME_SEG_ID.equals(value[0].toString().trim());
    }

    /**
     * Replies true when every interval of the posted time segment is well formed, starts no later
     * than it ends and does not overlap the other intervals of its day.
     */
    public String dataValid(T timeSeg) {
        writerRetResult(isValidTimeSeg(timeSeg));
        return null;
    }

    private boolean isValidTimeSeg(T timeSeg) {
        if (timeSeg == null) {
            return false;
        }
        for (String field : INTERVAL_FIELDS) {
            if (!PropertyUtils.isReadable(timeSeg, field)) {
                continue;
            }
            Object intervals;
            try {
                intervals = PropertyUtils.getProperty(timeSeg, field);
            } catch (Exception e) {
                logger.error("time segment field " + field, e);
                return false;
            }
            if (intervals != null && !isValidDay(intervals.toString())) {
                return false;
            }
        }
        return true;
    }

    /**
     * Checks the intervals of one day; unused intervals ("00:00-00:00") are left out of the
     * overlap check.
     */
    private boolean isValidDay(String intervals) {
        if (StringUtils.isBlank(intervals)) {
            return true;
        }
        String[] parts = intervals.split(";");
        if (parts.length > MAX_INTERVALS) {
            return false;
        }
        int[][] used = new int[parts.length][];
        int count = 0;
        for (String part : parts) {
            String[] bounds = part.trim().split("-");
            if (bounds.length != 2) {
                return false;
            }
            int start = toMinutes(bounds[0]);
            int end = toMinutes(bounds[1]);
            if (start < 0 || end < 0 || start > end) {
                return false;
            }
            if (start == 0 && end == 0) {
                continue;
            }
            for (int i = 0; i < count; i++) {
                if (start <= used[i][1] && end >= used[i][0]) {
                    return false;
                }
            }
            used[count++] = new int[] { start, end };
        }
        return true;
    }

    /** Minutes of a day of "HH:mm" ("23:59" at most), or -1 when it is no such time. */
    private int toMinutes(String time) {
        String text = time.trim();
        if (!text.matches("\\d{1,2}:\\d{2}")) {
            return -1;
        }
        int hour = Integer.parseInt(text.substring(0, text.indexOf(':')));
        int minute = Integer.parseInt(text.substring(text.indexOf(':') + 1));
        return hour > 23 || minute > 59 ? -1 : hour * 60 + minute;
    }
}
