package com.zk.acc.dao;

import com.zk.acc.entity.AccGlobalInterlockGroup;
import com.zk.common.dao.generic.IBaseDao;

import java.util.List;

/**
 * Data access of the door groups of global interlocks.
 */
public interface IAccGlobalInterlockGroupDao extends IBaseDao<AccGlobalInterlockGroup> {

    /** Id (as text) of the global interlock the group belongs to. */
    List<String> getLockIdByGroupId(String groupId);

    /** Doors of every group of the given global interlocks (ids separated by commas). */
    List<Integer> getDoorIdByLockId(String lockIds);
}
