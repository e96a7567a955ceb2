package com.zk.acc.biz;

import com.zk.acc.entity.AccGlobalInterlock;
import com.zk.common.biz.generic.IBaseBiz;

import java.util.List;

/**
 * Global interlocks across devices.
 */
public interface IAccGlobalInterlockBiz extends IBaseBiz<AccGlobalInterlock> {

    /** Names of the global interlocks the doors belong to. */
    List<String> getGInterlockNameByDoorId(List<Integer> doorIdList);
}
