package com.zk.acc.dao.impl;

import com.zk.acc.dao.IAccRouteReaderDao;
import com.zk.acc.entity.AccRouteReader;
import com.zk.common.dao.generic.BaseDao;

import org.springframework.stereotype.Repository;

/**
 * Hibernate access to the readers of routes.
 */
@Repository
public class AccRouteReaderDao extends BaseDao<AccRouteReader> implements IAccRouteReaderDao {
}
