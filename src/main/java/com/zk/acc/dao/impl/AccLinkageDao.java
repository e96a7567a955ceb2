package com.zk.acc.dao.impl;

import com.zk.acc.dao.IAccLinkageDao;
import com.zk.acc.entity.AccLinkage;
import com.zk.common.dao.generic.BaseDao;

import org.springframework.stereotype.Repository;

/**
 * Hibernate access to the linkages of devices.
 */
@Repository
public class AccLinkageDao extends BaseDao<AccLinkage> implements IAccLinkageDao {
}
