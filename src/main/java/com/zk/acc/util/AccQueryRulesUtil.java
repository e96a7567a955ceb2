package com.zk.acc.util;

import java.util.List;

/**
 * Text helpers of the device rule query (which rules a device's doors take part in).
 */
public class AccQueryRulesUtil {

    /** Separator after each rule name; the rule display drops the last one (three characters). */
    public static final String NAME_SEPARATOR = " | ";

    /**
     * Joins rule names, each followed by " | " (["A", "B"] gives "A | B | "). Null entries are
     * skipped; an empty list gives "".
     */
    public static String nameListToString(List<String> nameList) {
        StringBuilder names = new StringBuilder();
        for (String name : nameList) {
            if (name != null) {
                names.append(name).append(NAME_SEPARATOR);
            }
        }
        return names.toString();
    }
}
