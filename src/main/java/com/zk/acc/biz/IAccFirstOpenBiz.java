package com.zk.acc.biz;

import com.zk.acc.bean.AccPersonOptBean;
import com.zk.acc.entity.AccFirstOpen;
import com.zk.common.biz.generic.IBaseBiz;

import java.util.List;

/**
 * First-person-opens rules of doors.
 */
public interface IAccFirstOpenBiz extends IBaseBiz<AccFirstOpen> {

    /** Removes the persons from the first-open rows of the devices of their rules. */
    void delFirstOpenFromDev(List<AccPersonOptBean> personInfoList);

    /** Rules of the doors as rows [doorId, timeSegId]. */
    List<Object[]> getFirstOpenIdByDoorId(List<Integer> doorIdList);
}
