package com.zk.acc.biz;

import com.zk.acc.entity.AccDSTime;
import com.zk.common.biz.generic.IBaseBiz;

/**
 * Daylight saving time settings.
 */
public interface IAccDSTimeBiz extends IBaseBiz<AccDSTime> {
}
