package com.zk.bll.dao.impl;

import com.zk.bll.dao.IDeviceDao;
import com.zk.common.dao.generic.BaseDao;

/**
 * Hibernate data access of a module's devices.
 */
public class DeviceDao<T> extends BaseDao<T> implements IDeviceDao<T> {
}
