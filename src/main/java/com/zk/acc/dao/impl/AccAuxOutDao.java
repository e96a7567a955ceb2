package com.zk.acc.dao.impl;

import com.zk.acc.dao.IAccAuxOutDao;
import com.zk.acc.entity.AccAuxOut;
import com.zk.common.dao.generic.BaseDao;

import org.springframework.stereotype.Repository;

/**
 * Hibernate access to the auxiliary outputs of devices.
 */
@Repository
public class AccAuxOutDao extends BaseDao<AccAuxOut> implements IAccAuxOutDao {
}
