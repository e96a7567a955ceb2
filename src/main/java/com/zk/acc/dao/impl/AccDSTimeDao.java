package com.zk.acc.dao.impl;

import com.zk.acc.dao.IAccDSTimeDao;
import com.zk.acc.entity.AccDSTime;
import com.zk.common.dao.generic.BaseDao;

import org.springframework.stereotype.Repository;

/**
 * Hibernate access to the daylight saving time settings.
 */
@Repository
public class AccDSTimeDao extends BaseDao<AccDSTime> implements IAccDSTimeDao {
}
