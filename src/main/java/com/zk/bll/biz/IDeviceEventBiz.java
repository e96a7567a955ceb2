package com.zk.bll.biz;

import com.zk.common.biz.generic.IBaseBiz;

/**
 * Service of the event types a module's devices report.
 */
public interface IDeviceEventBiz<T> extends IBaseBiz<T> {
}
