package com.zk.bll.dao;

import com.zk.common.dao.generic.IBaseDao;

/**
 * Data access of a module's access levels.
 */
public interface ILevelDao<T> extends IBaseDao<T> {
}
