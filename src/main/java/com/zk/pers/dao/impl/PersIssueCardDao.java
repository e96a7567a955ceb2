package com.zk.pers.dao.impl;

import org.springframework.stereotype.Repository;

import com.zk.common.dao.generic.BaseDao;
import com.zk.pers.dao.IPersIssueCardDao;
import com.zk.pers.entity.PersIssueCard;

/**
 * Hibernate data access of the card issue records of the personnel module.
 */
@Repository
public class PersIssueCardDao extends BaseDao<PersIssueCard> implements IPersIssueCardDao {
}
