package com.zk.acc.dao;

import com.zk.acc.entity.AccTimeSeg;
import com.zk.common.dao.generic.IBaseDao;

/**
 * Data access of the access time segments.
 */
public interface IAccTimeSegDao extends IBaseDao<AccTimeSeg> {
}
