package com.zk.acc.dao.impl;

import com.zk.acc.dao.IAccMapDao;
import com.zk.base.entity.BaseMap;
import com.zk.common.dao.generic.BaseDao;

import org.springframework.stereotype.Repository;

/**
 * Hibernate access to the maps the access-control monitor shows.
 */
@Repository
public class AccMapDao extends BaseDao<BaseMap> implements IAccMapDao {
}
