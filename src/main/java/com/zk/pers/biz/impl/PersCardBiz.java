/*
 * Answers card queries with property lookups and HQL on the inherited dao. A person's own card is
 * looked for only among valid cards, and lost-card lookups take a comma separated list of person
 * ids.
 */
package com.zk.pers.biz.impl;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.zk.common.biz.generic.BaseBiz;
import com.zk.pers.biz.IPersCardBiz;
import com.zk.pers.dao.IPersCardDao;
import com.zk.pers.entity.PersCard;
import com.zk.pers.util.PersConstUtil;
import com.zk.pers.util.PersPersonUtil;

/**
 * Services of the cards of the personnel module.
 */
@Service
@Transactional
public class PersCardBiz extends BaseBiz<PersCard, IPersCardDao> implements IPersCardBiz {

    @Override
    @Transactional(readOnly = true)
    public PersCard getMainCardByPin(String pin) {
        return dao.findUniqueByProperties(new String[] { "person.pin", "cardType", "cardState" },
                new Object[] { pin, PersConstUtil.CARD_TYPE_MAIN, PersConstUtil.CARD_STATE_VALID });
    }

    /**
     * Sorting by cardType puts a main card (0) before secondary ones (1), and sorting by id then
     * puts the oldest first. The first row wins, and no rows give null.
     */
    @Override
    @Transactional(readOnly = true)
    public PersCard getValidCardByPersonId(Integer personId) {
        List<PersCard> cards = dao.findEntity("from PersCard e where e.person.id = ? and e.cardState = ?"
                + " order by e.cardType asc, e.id asc", personId, PersConstUtil.CARD_STATE_VALID);
        return cards.isEmpty() ? null : cards.get(0);
    }

    @Override
    @Transactional(readOnly = true)
    @SuppressWarnings("unchecked")
    public List<String> getLossCardByPersonIdScope(short cardState, String personIdScope) {
        // A non-numeric id throws NumberFormatException here, before any query runs.
        List<Integer> personIds = new ArrayList<Integer>();
        for (String id : PersPersonUtil.unquoteList(personIdScope)) {
            personIds.add(Integer.valueOf(id));
        }
        List<String> cardNos = new ArrayList<String>();
        // Ids are bound in groups of PersConstUtil.IDS_GROUP_SIZE so that each in-list stays
        // bounded. Were the size 2, ids 4,5,6 would go as [4,5] and then [6], and the card numbers
        // of all groups are appended in that order.
        for (int i = 0; i < personIds.size(); i += PersConstUtil.IDS_GROUP_SIZE) {
            cardNos.addAll(dao.find("select e.cardNo from PersCard e where e.cardState = ? and e.person.id in (?)",
                    cardState, personIds.subList(i, Math.min(i + PersConstUtil.IDS_GROUP_SIZE, personIds.size()))));
        }
        return cardNos;
    }
}
