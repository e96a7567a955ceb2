/*
 * Turns each input setting into one tab-separated DATA UPDATE row for the InputIOSetting table,
 * with the setting's time segment written under the TimezoneId key.
 */
package com.zk.cmd.inputiosetting;

import com.zk.cmd.protocol.CmdDigest;
import com.zk.cmd.protocol.CmdEgg;
import com.zk.cmd.protocol.CmdRow;
import com.zk.cmd.protocol.CmdTextUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the commands for the device's InputIOSetting table.
 */
public class CmdInputIOSettingGenerator {

    public static final String INPUTIOSETTING = "InputIOSetting";

    /**
     * DATA UPDATE InputIOSetting, "Number\tInType\tTimezoneId\tDevID" per setting.
     */
    public CmdEgg setInputIOSetting(CmdDigest digest, List<CmdInputIOSetting> settings) {
        List<String> rows = new ArrayList<String>();
        for (CmdInputIOSetting setting : settings) {
            rows.add(new CmdRow().put("Number", setting.getNumber())
                    .put("InType", setting.getInType())
                    .put("TimezoneId", setting.getTimeSegId())
                    .put("DevID", setting.getDevId()).toString());
        }
        // tableCmds starts a new command after 2000 rows or once the text passes 40 KB, so an
        // empty settings list yields an egg with no commands.
        return new CmdEgg(digest, CmdTextUtil.tableCmds(CmdTextUtil.DATA_UPDATE, INPUTIOSETTING, rows));
    }
}
