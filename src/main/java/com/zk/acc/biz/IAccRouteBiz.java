package com.zk.acc.biz;

import com.zk.acc.entity.AccRouteReader;
import com.zk.common.biz.generic.IBaseBiz;

/**
 * Readers of routes.
 */
public interface IAccRouteBiz extends IBaseBiz<AccRouteReader> {
}
