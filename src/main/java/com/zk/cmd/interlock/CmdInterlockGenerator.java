package com.zk.cmd.interlock;

import com.zk.cmd.protocol.CmdDigest;
import com.zk.cmd.protocol.CmdEgg;
import com.zk.cmd.protocol.CmdTextUtil;

/**
 * Builds the commands for a device's interlock rule (device parameter InterLock).
 */
public class CmdInterlockGenerator {

    public static final String INTERLOCK = "InterLock";

    /**
     * Sets the interlock rule: a DevParameters row on devices with support function 21, otherwise
     * "SET OPTIONS InterLock=<mode>".
     */
    public CmdEgg setInterlock(CmdDigest digest, int devId, short mode) {
        return new CmdEgg(digest).addCmd(CmdTextUtil.devParamCmd(digest, devId, INTERLOCK, mode));
    }

    /**
     * Turns interlock off (rule 0).
     */
    public CmdEgg delInterlock(CmdDigest digest, int devId) {
        return new CmdEgg(digest).addCmd(CmdTextUtil.devParamCmd(digest, devId, INTERLOCK, 0));
    }
}
