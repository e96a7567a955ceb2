package com.zk.acc.biz;

import com.zk.acc.entity.AccGlobalInterlockGroup;
import com.zk.common.biz.generic.IBaseBiz;

/**
 * Door groups of global interlocks: their doors in the database and in the interlock store.
 */
public interface IAccGlobalInterlockGroupBiz extends IBaseBiz<AccGlobalInterlockGroup> {

    /** Mirrors the group-interlock flag of the group in the store. */
    void editGroup(int id);

    /** Deletes the groups of the comma-separated ids. */
    void delGroup(String groupIds);

    /** Removes the comma-separated doors from the group. */
    void delDoor(String groupId, String doorIds);

    /** Number of doors of the group of the given id, as text. */
    String getGroupDoorCount(Object value, String filterCondition);

    /** Adds the comma-separated doors to the group. */
    void addDoor(String groupId, String doors);

    /** False when a door may not join the group. */
    boolean isValidatorAddDoor(String groupId, String doors);

    /** Ids of the doors that cannot be chosen for the group, "-1" when none. */
    String getFilterDoorId(String id);

    /** Ids of the devices of the doors that do not verify in the background. */
    String checkDevIssueVerify(String doorIds);
}
