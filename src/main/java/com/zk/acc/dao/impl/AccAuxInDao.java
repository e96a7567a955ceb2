package com.zk.acc.dao.impl;

import com.zk.acc.dao.IAccAuxInDao;
import com.zk.acc.entity.AccAuxIn;
import com.zk.common.dao.generic.BaseDao;

import org.springframework.stereotype.Repository;

/**
 * Hibernate access to the auxiliary inputs of devices.
 */
@Repository
public class AccAuxInDao extends BaseDao<AccAuxIn> implements IAccAuxInDao {
}
