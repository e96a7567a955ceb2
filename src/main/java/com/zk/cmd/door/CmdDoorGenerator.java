package com.zk.cmd.door;

import com.zk.cmd.protocol.CmdDigest;
import com.zk.cmd.protocol.CmdEgg;
import com.zk.cmd.protocol.CmdTextUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds door option commands for devices that keep door settings as options.
 */
public class CmdDoorGenerator {

    /**
     * Clears the mask flag of each door: "SET OPTIONS Door1MaskFlag=0,Door2MaskFlag=0"; no doors
     * give no command.
     */
    public CmdEgg setDoorMaskFlagClose(CmdDigest digest, List<Short> doorNos) {
        List<String> options = new ArrayList<String>();
        for (Short doorNo : doorNos) {
            options.add(String.format("Door%dMaskFlag=0", doorNo));
        }
        return new CmdEgg(digest, CmdTextUtil.optionCmds(options));
    }
}
