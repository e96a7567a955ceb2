package com.zk.acc.dao;

import com.zk.base.entity.BaseMap;
import com.zk.common.dao.generic.IBaseDao;

/**
 * Data access of the maps the access-control monitor shows.
 */
public interface IAccMapDao extends IBaseDao<BaseMap> {
}
