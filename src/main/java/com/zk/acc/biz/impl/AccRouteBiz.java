package com.zk.acc.biz.impl;

import com.zk.acc.biz.IAccRouteBiz;
import com.zk.acc.dao.IAccRouteReaderDao;
import com.zk.acc.entity.AccRouteReader;
import com.zk.common.biz.generic.BaseBiz;

import org.springframework.stereotype.Service;

/**
 * Readers of routes.
 */
@Service
public class AccRouteBiz extends BaseBiz<AccRouteReader, IAccRouteReaderDao> implements IAccRouteBiz {
}
