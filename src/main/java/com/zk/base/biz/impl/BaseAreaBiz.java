/*
 * Collects the ids of every area below a given one by querying its direct children and recursing
 * depth first, appending each id to the one buffer it is passed.
 */
package com.zk.base.biz.impl;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.zk.base.biz.IBaseAreaBiz;
import com.zk.base.dao.IBaseAreaDao;
import com.zk.base.entity.BaseArea;
import com.zk.common.biz.generic.BaseBiz;

/**
 * Services of the areas.
 */
@Service
@Transactional
public class BaseAreaBiz extends BaseBiz<BaseArea, IBaseAreaDao> implements IBaseAreaBiz {

    @Override
    @Transactional(readOnly = true)
    public StringBuffer getAllChildAreaIds(StringBuffer areaIds, BaseArea area) {
        // A null area, or one without an id, leaves the buffer unchanged.
        if (area != null && area.getId() != null) {
            for (BaseArea child : dao.findBy("parent.id", area.getId())) {
                // Each child is appended before its own children are visited. For area 1 with
                // children 2 (whose child is 4) and 3, the buffer gains ",2,4,3".
                areaIds.append(",").append(child.getId());
                getAllChildAreaIds(areaIds, child);
            }
        }
        return areaIds;
    }
}
