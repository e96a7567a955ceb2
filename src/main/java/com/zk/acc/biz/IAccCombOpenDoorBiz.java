package com.zk.acc.biz;

import com.zk.acc.entity.AccCombOpenDoor;
import com.zk.common.biz.generic.IBaseBiz;

import java.util.List;

/**
 * Combination (multi-person) opening rules of doors.
 */
public interface IAccCombOpenDoorBiz extends IBaseBiz<AccCombOpenDoor> {

    /** Rules of the doors as rows [name, id]. */
    List<Object[]> getCombOpenNameByDoorId(List<Integer> doorIdList);
}
