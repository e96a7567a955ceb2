package com.zk.acc.dao.impl;

import com.zk.acc.dao.IAccReaderZoneDao;
import com.zk.acc.entity.AccReaderZone;
import com.zk.common.dao.generic.BaseDao;

import org.springframework.stereotype.Repository;

/**
 * Hibernate access to the zones readers lead from and into.
 */
@Repository
public class AccReaderZoneDao extends BaseDao<AccReaderZone> implements IAccReaderZoneDao {
}
