package com.zk.bll.util;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Helpers of the device modules for id lists: parsing comma-separated ids and cutting long lists
 * into pieces small enough for one SQL "in (...)" clause.
 */
public final class BllCommonUtil {

    /** Most values put in one "in (...)" clause. */
    public static final int IN_CLAUSE_SIZE = 1000;

    private BllCommonUtil() {
    }

    /**
     * Integer ids of a comma-separated list, blanks skipped; "1, 2,,3" gives [1, 2, 3]. A part
     * that is no number throws NumberFormatException.
     */
    public static List<Integer> stringToList(String ids) {
        List<Integer> idList = new ArrayList<Integer>();
        for (String id : StringUtils.split(StringUtils.defaultString(ids), ",")) {
            if (StringUtils.isNotBlank(id)) {
                idList.add(Integer.valueOf(id.trim()));
            }
        }
        return idList;
    }

    /**
     * The same ids as stringToList, as an array.
     */
    public static Integer[] strToIntegerArray(String ids) {
        List<Integer> idList = stringToList(ids);
        return idList.toArray(new Integer[idList.size()]);
    }

    /**
     * The values joined by commas in pieces of at most IN_CLAUSE_SIZE, e.g. [1, 2, 3] gives
     * ["1,2,3"]; null values are skipped. No values give an empty list.
     */
    public static <T> List<String> getPersonPropertyList(List<T> values) {
        return getPersonPropertyList(values, "");
    }

    /**
     * As getPersonPropertyList(values), each value put between quote, e.g. ["a", "b"] with "'"
     * gives ["'a','b'"]; a quote character inside a value is doubled.
     */
    public static <T> List<String> getPersonPropertyList(List<T> values, String quote) {
        String q = StringUtils.defaultString(quote);
        List<String> pieces = new ArrayList<String>();
        StringBuilder piece = new StringBuilder();
        int count = 0;
        if (values == null) {
            return pieces;
        }
        for (T value : values) {
            if (value == null) {
                continue;
            }
            String text = value.toString().trim();
            if (q.length() > 0) {
                text = text.replace(q, q + q);
            }
            if (count > 0) {
                piece.append(',');
            }
            piece.append(q).append(text).append(q);
            if (++count == IN_CLAUSE_SIZE) {
                pieces.add(piece.toString());
                piece = new StringBuilder();
                count = 0;
            }
        }
        if (count > 0) {
            pieces.add(piece.toString());
        }
        return pieces;
    }
}
