package com.zk.common.util;

import java.util.Collection;
import java.util.Iterator;

/**
 * Turns collections into the comma separated texts that queries and commands take.
 */
public final class ConverterUtil {

    private ConverterUtil() {
    }

    /**
     * "a,b,c" from the items of a collection (empty text for null or empty).
     */
    public static String collConvertStr(Collection<?> coll) {
        return join(coll, ",", false);
    }

    /**
     * List of SQL values from a collection, joined with the separator: numbers as they are,
     * other values quoted as SQL literals ('a','b').
     */
    public static String getSqlParamFromList(Collection<?> coll, String separator) {
        return join(coll, separator, true);
    }

    private static String join(Collection<?> coll, String separator, boolean sqlLiteral) {
        if (coll == null || coll.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Iterator<?> it = coll.iterator(); it.hasNext();) {
            Object item = it.next();
            if (sqlLiteral && !(item instanceof Number)) {
                sb.append('\'').append(String.valueOf(item).replace("'", "''")).append('\'');
            } else {
                sb.append(item);
            }
            if (it.hasNext()) {
                sb.append(separator);
            }
        }
        return sb.toString();
    }
}
