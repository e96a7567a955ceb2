package com.zk.pers.dao.impl;

import org.springframework.stereotype.Repository;

import com.zk.common.dao.generic.BaseDao;
import com.zk.pers.dao.IPersWiegandFmtDao;
import com.zk.pers.entity.PersWiegandFmt;

/**
 * Hibernate data access of the Wiegand format records of the personnel module.
 */
@Repository
public class PersWiegandFmtDao extends BaseDao<PersWiegandFmt> implements IPersWiegandFmtDao {
}
