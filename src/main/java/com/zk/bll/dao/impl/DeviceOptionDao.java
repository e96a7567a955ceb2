package com.zk.bll.dao.impl;

import com.zk.bll.dao.IDeviceOptionDao;
import com.zk.common.dao.generic.BaseDao;

/**
 * Hibernate data access of a module's device options.
 */
public class DeviceOptionDao<T> extends BaseDao<T> implements IDeviceOptionDao<T> {
}
