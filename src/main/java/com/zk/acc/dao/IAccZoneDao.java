package com.zk.acc.dao;

import com.zk.acc.entity.AccZone;
import com.zk.common.dao.generic.IBaseDao;

/**
 * Data access of the zones.
 */
public interface IAccZoneDao extends IBaseDao<AccZone> {
}
