package com.zk.pers.util;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Person helpers of the personnel module: card number radix conversion, person number check and
 * splitting of id lists.
 */
public final class PersPersonUtil {

    private PersPersonUtil() {
    }

    /**
     * The card number written in radix fromRadix, rewritten in radix toRadix (e.g. 10 to 16); a
     * blank or unreadable number is returned as given.
     */
    public static String convertCardNo(String cardNo, int fromRadix, int toRadix) {
        if (StringUtils.isBlank(cardNo)) {
            return cardNo;
        }
        try {
            return new BigInteger(cardNo.trim(), fromRadix).toString(toRadix);
        } catch (NumberFormatException e) {
            return cardNo;
        }
    }

    /** Whether the text can be a person number: letters and digits only, not longer than allowed. */
    public static boolean isPersonPin(String pin) {
        return StringUtils.isNotBlank(pin) && pin.length() <= PersConstUtil.PIN_MAX_LENGTH && StringUtils.isAlphanumeric(pin);
    }

    /**
     * Splits a comma separated id list into groups of at most {@link PersConstUtil#IDS_GROUP_SIZE}
     * ids, each again comma separated.
     */
    public static List<String> cutToArray(String ids) {
        List<String> idList = unquoteList(ids);
        List<String> groups = new ArrayList<String>();
        for (int i = 0; i < idList.size(); i += PersConstUtil.IDS_GROUP_SIZE) {
            groups.add(StringUtils.join(idList.subList(i, Math.min(i + PersConstUtil.IDS_GROUP_SIZE, idList.size())), ","));
        }
        return groups;
    }

    /**
     * The items of a comma separated list, trimmed, single quotes removed, blanks left out; e.g.
     * "'-1','1001'" gives [-1, 1001].
     */
    public static List<String> unquoteList(String list) {
        List<String> items = new ArrayList<String>();
        if (list != null) {
            for (String item : list.split(",")) {
                String value = StringUtils.remove(item, '\'').trim();
                if (value.length() > 0) {
                    items.add(value);
                }
            }
        }
        return items;
    }
}
