/*
 * Reads global interlock data from id text: the lock ids of one group, and the doors of every
 * group of the given locks.
 */
package com.zk.acc.dao.impl;

import com.zk.acc.dao.IAccGlobalInterlockGroupDao;
import com.zk.acc.entity.AccGlobalInterlockGroup;
import com.zk.common.dao.generic.BaseDao;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Repository;

/**
 * Hibernate access to the door groups of global interlocks.
 */
@Repository
public class AccGlobalInterlockGroupDao extends BaseDao<AccGlobalInterlockGroup> implements IAccGlobalInterlockGroupDao {

    @Override
    public List<String> getLockIdByGroupId(String groupId) {
        List<String> lockIds = new ArrayList<String>();
        for (Object lockId : find("select g.globalInterlock.id from AccGlobalInterlockGroup g where g.id = ?",
                Integer.valueOf(groupId.trim()))) {
            if (lockId != null) {
                lockIds.add(lockId.toString());
            }
        }
        return lockIds;
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<Integer> getDoorIdByLockId(String lockIds) {
        List<Integer> ids = new ArrayList<Integer>();
        // lockIds must not be null. Empty and blank tokens are dropped, so "3, ,5" gives [3, 5].
        for (String id : StringUtils.split(lockIds, ",")) {
            if (StringUtils.isNotBlank(id)) {
                ids.add(Integer.valueOf(id.trim()));
            }
        }
        // When no id is left, the query is skipped and an empty list is returned.
        if (ids.isEmpty()) {
            return new ArrayList<Integer>();
        }
        return find("select d.id from AccGlobalInterlockGroup g join g.accGlobalInterlockDoorSet d"
                + " where g.globalInterlock.id in (?)", ids);
    }
}
