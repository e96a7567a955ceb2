package com.zk.bll.biz;

import com.zk.bll.entity.Device;
import com.zk.common.biz.generic.IBaseBiz;

/**
 * Service of a module's weekly time segments.
 */
public interface ITimeSegBiz<T> extends IBaseBiz<T> {

    /**
     * Sends all time segments to the device, after clearing its time segment table when isClear
     * is true.
     */
    void syncTimeSegToDev(String module, Device<?, ?, ?> dev, boolean isClear);

    /**
     * Stores a time segment posted by the edit form; a changed existing one is sent again to the
     * module's devices that hold it.
     */
    void editTimeSeg(T timeSeg, String module);
}
