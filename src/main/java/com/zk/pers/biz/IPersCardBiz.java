package com.zk.pers.biz;

import java.util.List;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.pers.entity.PersCard;

/**
 * Services of the cards of the personnel module.
 */
public interface IPersCardBiz extends IBaseBiz<PersCard> {

    /** The valid main card of the person with this pin; null when it has none. */
    PersCard getMainCardByPin(String pin);

    /** A valid card of the person, its main card first; null when it has none. */
    PersCard getValidCardByPersonId(Integer personId);

    /**
     * Numbers of the cards in the given state (e.g. 3, lost) of the persons whose ids are listed,
     * comma separated, in personIdScope.
     */
    List<String> getLossCardByPersonIdScope(short cardState, String personIdScope);
}
