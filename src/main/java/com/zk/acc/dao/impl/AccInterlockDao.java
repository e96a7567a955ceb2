package com.zk.acc.dao.impl;

import com.zk.acc.dao.IAccInterlockDao;
import com.zk.acc.entity.AccInterlock;
import com.zk.common.dao.generic.BaseDao;

import org.springframework.stereotype.Repository;

/**
 * Hibernate access to the interlock rules of devices.
 */
@Repository
public class AccInterlockDao extends BaseDao<AccInterlock> implements IAccInterlockDao {
}
