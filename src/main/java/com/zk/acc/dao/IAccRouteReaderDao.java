package com.zk.acc.dao;

import com.zk.acc.entity.AccRouteReader;
import com.zk.common.dao.generic.IBaseDao;

/**
 * Data access of the readers of routes.
 */
public interface IAccRouteReaderDao extends IBaseDao<AccRouteReader> {
}
