package com.zk.cmd.auxout;

import com.zk.cmd.protocol.CmdDigest;
import com.zk.cmd.protocol.CmdEgg;
import com.zk.cmd.protocol.CmdRow;
import com.zk.cmd.protocol.CmdTextUtil;

/**
 * Builds the commands that drive an auxiliary output and clear its timed-open settings
 * (outrelaysetting table).
 */
public class CmdAuxoutGenerator {

    public static final String OUTRELAYSETTING = "outrelaysetting";

    /** CONTROL DEVICE operation: drive an output. */
    private static final int OP_OUTPUT = 1;

    /** Output address type of an auxiliary output (1 would be a door's lock). */
    private static final int TYPE_AUXOUT = 2;

    /** Output duration meaning "stay open". */
    private static final int NORMAL_OPEN = 255;

    /**
     * Opens the output for interval seconds.
     */
    public CmdEgg open(CmdDigest digest, int auxNo, int interval) {
        return new CmdEgg(digest).addCmd(CmdTextUtil.controlCmd(OP_OUTPUT, auxNo, TYPE_AUXOUT, interval));
    }

    /**
     * Keeps the output open until closed.
     */
    public CmdEgg normalOpen(CmdDigest digest, int auxNo) {
        return new CmdEgg(digest).addCmd(CmdTextUtil.controlCmd(OP_OUTPUT, auxNo, TYPE_AUXOUT, NORMAL_OPEN));
    }

    /**
     * Closes the output (duration 0).
     */
    public CmdEgg close(CmdDigest digest, int auxNo) {
        return new CmdEgg(digest).addCmd(CmdTextUtil.controlCmd(OP_OUTPUT, auxNo, TYPE_AUXOUT, 0));
    }

    /**
     * Deletes every timed-open setting.
     */
    public CmdEgg delAllSettingsOfAuxoutOpenByTimeseg(CmdDigest digest) {
        return new CmdEgg(digest).addCmd(CmdTextUtil.deleteAllCmd(OUTRELAYSETTING));
    }

    /**
     * Deletes the timed-open setting of one output, by its number (Num).
     */
    public CmdEgg delSettingsOfAuxoutOpenByTimeseg(CmdDigest digest, int auxNo) {
        return new CmdEgg(digest).addCmd(CmdTextUtil.tableCmd(CmdTextUtil.DATA_DELETE, OUTRELAYSETTING,
                new CmdRow().put("Num", auxNo).toString()));
    }
}
