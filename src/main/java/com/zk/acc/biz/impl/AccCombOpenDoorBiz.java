/*
 * Looks up the combination-opening rules that belong to given doors.
 */
package com.zk.acc.biz.impl;

import com.zk.acc.biz.IAccCombOpenDoorBiz;
import com.zk.acc.dao.IAccCombOpenDoorDao;
import com.zk.acc.entity.AccCombOpenDoor;
import com.zk.common.biz.generic.BaseBiz;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Combination opening rules of doors.
 */
@Service
@Transactional
public class AccCombOpenDoorBiz extends BaseBiz<AccCombOpenDoor, IAccCombOpenDoorDao> implements IAccCombOpenDoorBiz {

    @SuppressWarnings("unchecked")
    @Override
    @Transactional(readOnly = true)
    public List<Object[]> getCombOpenNameByDoorId(List<Integer> doorIdList) {
        // A null or empty door list returns a new empty list at once, so the query never runs with
        // an empty "in" list.
        if (doorIdList == null || doorIdList.isEmpty()) {
            return new ArrayList<Object[]>();
        }
        // The whole list is bound to the single "in (?)" parameter. Each row is [name, id] of one
        // rule, ordered by rule id.
        return dao.find("select c.name, c.id from AccCombOpenDoor c where c.accDoor.id in (?) order by c.id", doorIdList);
    }
}
