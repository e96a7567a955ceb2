package com.zk.acc.dao.impl;

import com.zk.acc.dao.IAccAntiPassbackDao;
import com.zk.acc.entity.AccAntiPassback;
import com.zk.common.dao.generic.BaseDao;

import org.springframework.stereotype.Repository;

/**
 * Hibernate access to the anti-passback rules of devices.
 */
@Repository
public class AccAntiPassbackDao extends BaseDao<AccAntiPassback> implements IAccAntiPassbackDao {
}
