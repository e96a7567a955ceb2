package com.zk.acc.biz;

import com.zk.acc.entity.AccAntiPassback;
import com.zk.common.biz.generic.IBaseBiz;

/**
 * Anti-passback rules of devices.
 */
public interface IAccAntiPassbackBiz extends IBaseBiz<AccAntiPassback> {

    /** Text of the rule of the anti-passback row of the given id. */
    String convertAntiPassbackRule(Integer id);

    /** True when the device has no anti-passback rule of its own, so global anti-passback may be set on it. */
    boolean validGlobalApb(int devId);
}
