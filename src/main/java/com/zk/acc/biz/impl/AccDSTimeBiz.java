package com.zk.acc.biz.impl;

import com.zk.acc.biz.IAccDSTimeBiz;
import com.zk.acc.dao.IAccDSTimeDao;
import com.zk.acc.entity.AccDSTime;
import com.zk.common.biz.generic.BaseBiz;

import org.springframework.stereotype.Service;

/**
 * Daylight saving time settings.
 */
@Service
public class AccDSTimeBiz extends BaseBiz<AccDSTime, IAccDSTimeDao> implements IAccDSTimeBiz {
}
