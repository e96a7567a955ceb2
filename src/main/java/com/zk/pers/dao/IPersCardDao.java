package com.zk.pers.dao;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.pers.entity.PersCard;

/**
 * Data access of the cards of the personnel module.
 */
public interface IPersCardDao extends IBaseDao<PersCard> {
}
