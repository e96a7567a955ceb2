package com.zk.pers.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.pers.entity.PersIssueCard;

/**
 * Services of the card issue records of the personnel module.
 */
public interface IPersIssueCardBiz extends IBaseBiz<PersIssueCard> {
}
