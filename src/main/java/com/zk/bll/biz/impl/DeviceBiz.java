package com.zk.bll.biz.impl;

import com.zk.bll.biz.IDeviceBiz;
import com.zk.bll.dao.IDeviceDao;
import com.zk.bll.entity.Device;
import com.zk.common.biz.generic.BaseBiz;

import org.hibernate.Session;

/**
 * Service of a module's devices, over the module's device DAO.
 */
public abstract class DeviceBiz<T, D extends IDeviceDao<T>> extends BaseBiz<T, D> implements IDeviceBiz<T> {

    /**
     * Detaches the device from the current session and drops its row from the second-level
     * cache.
     */
    @Override
    public void evit(T dev) {
        if (dev == null) {
            return;
        }
        Session session = dao.getSession();
        if (session.contains(dev)) {
            session.evict(dev);
        }
        if (dev instanceof Device && ((Device<?, ?, ?>) dev).getId() != null) {
            session.getSessionFactory().getCache().evictEntityData(dao.getEntityClass(), ((Device<?, ?, ?>) dev).getId());
        }
    }
}
