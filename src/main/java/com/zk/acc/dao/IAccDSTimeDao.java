package com.zk.acc.dao;

import com.zk.acc.entity.AccDSTime;
import com.zk.common.dao.generic.IBaseDao;

/**
 * Data access of the daylight saving time settings.
 */
public interface IAccDSTimeDao extends IBaseDao<AccDSTime> {
}
