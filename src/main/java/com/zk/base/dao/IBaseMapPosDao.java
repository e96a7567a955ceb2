package com.zk.base.dao;

import com.zk.base.entity.BaseMapPos;
import com.zk.common.dao.generic.IBaseDao;

/**
 * Data access of the places on the electronic maps of the system module.
 */
public interface IBaseMapPosDao extends IBaseDao<BaseMapPos> {
}
