package com.zk.acc.dao.impl;

import com.zk.acc.dao.IAccTimeSegDao;
import com.zk.acc.entity.AccTimeSeg;
import com.zk.common.dao.generic.BaseDao;

import org.springframework.stereotype.Repository;

/**
 * Hibernate access to the access time segments.
 */
@Repository
public class AccTimeSegDao extends BaseDao<AccTimeSeg> implements IAccTimeSegDao {
}
