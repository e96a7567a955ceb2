package com.zk.bll.dao;

import com.zk.common.dao.generic.IBaseDao;

/**
 * Data access of the options (parameters) a module's devices reported or were given.
 */
public interface IDeviceOptionDao<T> extends IBaseDao<T> {
}
