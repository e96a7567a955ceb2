package com.zk.bll.dao.impl;

import com.zk.common.dao.generic.BaseDao;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

/**
 * Hibernate data access of a module's persons, with the look-ups of the personnel cards the
 * module needs.
 */
public class PersonDao<T> extends BaseDao<T> {

    /**
     * [card number, pin] of every card with one of the given numbers, whatever its state.
     *
     * @param cardNos card numbers joined by commas, each optionally in single quotes (a quote
     *            inside doubled)
     */
    @SuppressWarnings("unchecked")
    public List<Object[]> getCardPinByCardNo(String cardNos) {
        List<String> cardNoList = new ArrayList<String>();
        for (String cardNo : StringUtils.split(StringUtils.defaultString(cardNos), ",")) {
            String value = cardNo.trim();
            if (value.length() > 1 && value.startsWith("'") && value.endsWith("'")) {
                value = value.substring(1, value.length() - 1).replace("''", "'");
            }
            if (StringUtils.isNotEmpty(value)) {
                cardNoList.add(value);
            }
        }
        if (cardNoList.isEmpty()) {
            return new ArrayList<Object[]>();
        }
        return findByNamedParams("select c.cardNo, c.person.pin from PersCard c where c.cardNo in (:cardNos)",
                "cardNos", cardNoList);
    }
}
