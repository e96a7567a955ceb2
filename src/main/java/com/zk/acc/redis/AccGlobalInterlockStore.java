package com.zk.acc.redis;

import com.zk.common.util.Redis;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.springframework.stereotype.Component;

/**
 * Global interlock groups in Redis: the hash {@value #GROUP_KEY} has one field per door-list
 * entry "groupId#doorId,doorId,...", the hash {@value #IS_GROUP_KEY} one field per id of a group
 * flagged as group interlock (field values are unused).
 */
@Component
public class AccGlobalInterlockStore implements IAccGlobalInterlockStore {

    public static final String GROUP_KEY = "ACC_GLOBAL_INTERLOCK_GROUP";

    public static final String IS_GROUP_KEY = "ACC_IS_GLOBAL_INTERLOCK_GROUP";

    @Override
    public Set<String> getGlobalInterLockGroup() {
        Map<String, String> entries = Redis.getInstance().hgetAll(GROUP_KEY);
        return entries == null ? new HashSet<String>() : new HashSet<String>(entries.keySet());
    }

    @Override
    public void addGlobalInterLockGroup(String groupEntry) {
        Redis.getInstance().hset(GROUP_KEY, groupEntry, "1");
    }

    @Override
    public void removeGlobalInterLockGroup(String groupEntry) {
        Redis.getInstance().hdel(GROUP_KEY, groupEntry);
    }

    @Override
    public void addIsGlobalInterLockGroup(String groupId) {
        Redis.getInstance().hset(IS_GROUP_KEY, groupId, "1");
    }

    @Override
    public void removeIsGlobalInterLockGroup(String groupId) {
        Redis.getInstance().hdel(IS_GROUP_KEY, groupId);
    }
}
