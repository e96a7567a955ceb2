package com.zk.pers.dao.impl;

import org.springframework.stereotype.Repository;

import com.zk.common.dao.generic.BaseDao;
import com.zk.pers.dao.IPersCardDao;
import com.zk.pers.entity.PersCard;

/**
 * Hibernate data access of the cards of the personnel module.
 */
@Repository
public class PersCardDao extends BaseDao<PersCard> implements IPersCardDao {
}
