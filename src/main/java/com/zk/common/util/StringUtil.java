package com.zk.common.util;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Text helpers of the framework.
 */
public final class StringUtil {

    private StringUtil() {
    }

    /**
     * Splits a comma separated list of ids into Integers (blank items are skipped).
     */
    @SuppressWarnings("unchecked")
    public static <T> List<T> stringToList(String ids) {
        List<T> list = new ArrayList<T>();
        if (StringUtils.isBlank(ids)) {
            return list;
        }
        for (String id : ids.split(",")) {
            if (StringUtils.isNotBlank(id)) {
                list.add((T) Integer.valueOf(id.trim()));
            }
        }
        return list;
    }
}
