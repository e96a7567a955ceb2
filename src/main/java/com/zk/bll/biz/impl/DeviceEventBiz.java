package com.zk.bll.biz.impl;

import com.zk.bll.biz.IDeviceEventBiz;
import com.zk.common.biz.generic.BaseBiz;
import com.zk.common.dao.generic.IBaseDao;

/**
 * Service of the event types a module's devices report, over the module's event type DAO.
 */
public class DeviceEventBiz<T, D extends IBaseDao<T>> extends BaseBiz<T, D> implements IDeviceEventBiz<T> {
}
