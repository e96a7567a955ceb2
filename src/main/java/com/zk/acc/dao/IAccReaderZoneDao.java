package com.zk.acc.dao;

import com.zk.acc.entity.AccReaderZone;
import com.zk.common.dao.generic.IBaseDao;

/**
 * Data access of the zones readers lead from and into.
 */
public interface IAccReaderZoneDao extends IBaseDao<AccReaderZone> {
}
