package com.zk.bll.dao;

import com.zk.common.dao.generic.IBaseDao;

/**
 * Data access of a module's devices; the module DAO adds its own queries.
 */
public interface IDeviceDao<T> extends IBaseDao<T> {
}
