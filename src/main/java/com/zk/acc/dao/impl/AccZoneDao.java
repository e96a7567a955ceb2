package com.zk.acc.dao.impl;

import com.zk.acc.dao.IAccZoneDao;
import com.zk.acc.entity.AccZone;
import com.zk.common.dao.generic.BaseDao;

import org.springframework.stereotype.Repository;

/**
 * Hibernate access to the zones.
 */
@Repository
public class AccZoneDao extends BaseDao<AccZone> implements IAccZoneDao {
}
