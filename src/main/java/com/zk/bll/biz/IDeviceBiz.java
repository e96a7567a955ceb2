package com.zk.bll.biz;

import com.zk.common.biz.generic.IBaseBiz;

/**
 * Service of a module's devices.
 */
public interface IDeviceBiz<T> extends IBaseBiz<T> {

    /**
     * Drops the device from the Hibernate caches, so the next read sees what the device service
     * wrote meanwhile (options, state).
     */
    void evit(T dev);

    /** Enables or disables a device, in the database and on the device communication service. */
    void enableOrDisableDev(boolean isEnable, Integer id);
}
