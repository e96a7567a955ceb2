package com.zk.base.dao;

import com.zk.base.entity.BaseArea;
import com.zk.common.dao.generic.IBaseDao;

/**
 * Data access of the areas of the system module.
 */
public interface IBaseAreaDao extends IBaseDao<BaseArea> {
}
