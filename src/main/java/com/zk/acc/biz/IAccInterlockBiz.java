package com.zk.acc.biz;

import com.zk.acc.entity.AccInterlock;
import com.zk.common.biz.generic.IBaseBiz;

/**
 * Interlock rules of devices.
 */
public interface IAccInterlockBiz extends IBaseBiz<AccInterlock> {

    /** Text of the rule of the interlock row of the given id. */
    String convertInterlockRule(Integer id);
}
