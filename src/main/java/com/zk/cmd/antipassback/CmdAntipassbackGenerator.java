package com.zk.cmd.antipassback;

import com.zk.cmd.protocol.CmdDigest;
import com.zk.cmd.protocol.CmdEgg;
import com.zk.cmd.protocol.CmdTextUtil;

/**
 * Builds the commands for a device's anti-passback rule (device parameter AntiPassback).
 */
public class CmdAntipassbackGenerator {

    public static final String ANTIPASSBACK = "AntiPassback";

    /**
     * Sets the anti-passback rule: a DevParameters row on devices with support function 21,
     * otherwise "SET OPTIONS AntiPassback=<mode>".
     */
    public CmdEgg setAntipassback(CmdDigest digest, int devId, short mode) {
        return new CmdEgg(digest).addCmd(CmdTextUtil.devParamCmd(digest, devId, ANTIPASSBACK, mode));
    }

    /**
     * Turns anti-passback off (rule 0).
     */
    public CmdEgg delAntipassback(CmdDigest digest, int devId) {
        return new CmdEgg(digest).addCmd(CmdTextUtil.devParamCmd(digest, devId, ANTIPASSBACK, 0));
    }
}
