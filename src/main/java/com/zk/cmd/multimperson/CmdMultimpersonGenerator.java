package com.zk.cmd.multimperson;

import com.zk.cmd.protocol.CmdDigest;
import com.zk.cmd.protocol.CmdEgg;
import com.zk.cmd.protocol.CmdRow;
import com.zk.cmd.protocol.CmdTextUtil;

/**
 * Builds the commands for the device's multimcard table and the door's MultiCardOpenDoor flag.
 */
public class CmdMultimpersonGenerator {

    public static final String MULTIMCARD = "multimcard";

    /** Groups one rule can name. */
    private static final int MAX_GROUPS = 5;

    /**
     * Writes the rule as "Index\tDoorID\tGroup1..Group5" (unused groups 0, plus DevID on devices
     * with support function 26), then turns on the door's MultiCardOpenDoor flag.
     */
    public CmdEgg setMultimpersonOpen(CmdDigest digest, CmdMultimperson multimperson) {
        CmdRow row = new CmdRow().put("Index", multimperson.getIndex()).put("DoorID", multimperson.getDoorNo());
        for (int i = 0; i < MAX_GROUPS; i++) {
            row.put("Group" + (i + 1), i < multimperson.getGroups().size() ? multimperson.getGroups().get(i) : 0);
        }
        row.putDevId(digest, multimperson.getDevId());
        return new CmdEgg(digest).addCmd(CmdTextUtil.tableCmd(CmdTextUtil.DATA_UPDATE, MULTIMCARD, row.toString()))
                .addCmd(CmdTextUtil.doorFlagCmd(digest, multimperson.getDevId(), multimperson.getDoorNo(), "MultiCardOpenDoor", 1));
    }
}
