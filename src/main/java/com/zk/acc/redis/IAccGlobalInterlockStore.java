package com.zk.acc.redis;

import java.util.Set;

/**
 * Global interlock groups as the event handling reads them: the door lists of the groups
 * (entries "groupId#doorId,doorId,...") and the ids of the groups flagged as group interlock.
 */
public interface IAccGlobalInterlockStore {

    /** All door-list entries "groupId#doorId,doorId,...". */
    Set<String> getGlobalInterLockGroup();

    void addGlobalInterLockGroup(String groupEntry);

    void removeGlobalInterLockGroup(String groupEntry);

    /** Flags a group as group interlock. */
    void addIsGlobalInterLockGroup(String groupId);

    void removeIsGlobalInterLockGroup(String groupId);
}
