package com.zk.cmd.dstsetting;

import com.zk.cmd.protocol.CmdDigest;
import com.zk.cmd.protocol.CmdEgg;
import com.zk.cmd.protocol.CmdRow;
import com.zk.cmd.protocol.CmdTextUtil;

/**
 * Builds daylight saving time commands. Older firmware keeps the period in the DSTSetting table;
 * firmware with stand-alone DST (~DSTF) keeps it in the DaylightSavingTime / StandardTime options.
 * Both switch it with the DaylightSavingTimeOn option.
 */
public class CmdDstsettingGenerator {

    public static final String DSTSETTING = "DSTSetting";

    private static final String DST_ON = "DaylightSavingTimeOn";

    /**
     * DATA UPDATE DSTSetting StartTime=..\tEndTime=.. (times as the DST entry holds them).
     */
    public CmdEgg setDST(CmdDigest digest, String startTime, String endTime) {
        CmdRow row = new CmdRow().put("StartTime", startTime).put("EndTime", endTime);
        return new CmdEgg(digest).addCmd(CmdTextUtil.tableCmd(CmdTextUtil.DATA_UPDATE, DSTSETTING, row.toString()));
    }

    public CmdEgg enableDST(CmdDigest digest) {
        return new CmdEgg(digest).addCmd(CmdTextUtil.optionCmd(DST_ON + "=1"));
    }

    public CmdEgg disableDST(CmdDigest digest) {
        return new CmdEgg(digest).addCmd(CmdTextUtil.optionCmd(DST_ON + "=0"));
    }

    /**
     * Deletes the DSTSetting rows and switches DST off.
     */
    public CmdEgg delDST(CmdDigest digest) {
        return new CmdEgg(digest).addCmd(CmdTextUtil.deleteAllCmd(DSTSETTING))
                .addCmd(CmdTextUtil.optionCmd(DST_ON + "=0"));
    }

    /**
     * "SET OPTIONS DaylightSavingTime=<start>,StandardTime=<end>"; "00000000" for both clears it.
     */
    public CmdEgg setStandAloneDST(CmdDigest digest, String startTime, String endTime) {
        return new CmdEgg(digest).addCmd(CmdTextUtil.optionCmd("DaylightSavingTime=" + startTime, "StandardTime=" + endTime));
    }

    public CmdEgg enableStandAloneDST(CmdDigest digest) {
        return enableDST(digest);
    }

    public CmdEgg disableStandAloneDST(CmdDigest digest) {
        return disableDST(digest);
    }
}
