package com.zk.pers.dao;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.pers.entity.PersIssueCard;

/**
 * Data access of the card issue records of the personnel module.
 */
public interface IPersIssueCardDao extends IBaseDao<PersIssueCard> {
}
