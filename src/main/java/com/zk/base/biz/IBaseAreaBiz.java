package com.zk.base.biz;

import com.zk.base.entity.BaseArea;
import com.zk.common.biz.generic.IBaseBiz;

/**
 * Services of the areas.
 */
public interface IBaseAreaBiz extends IBaseBiz<BaseArea> {

    /**
     * Appends to areaIds ",id" for every area below the given one (children, their children...)
     * and returns areaIds.
     */
    StringBuffer getAllChildAreaIds(StringBuffer areaIds, BaseArea area);
}
