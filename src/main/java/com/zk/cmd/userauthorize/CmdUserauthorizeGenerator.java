package com.zk.cmd.userauthorize;

import com.zk.cmd.protocol.CmdDigest;
import com.zk.cmd.protocol.CmdEgg;
import com.zk.cmd.protocol.CmdRow;
import com.zk.cmd.protocol.CmdTextUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Builds the commands for the device's userauthorize table.
 */
public class CmdUserauthorizeGenerator {

    public static final String USERAUTHORIZE = "userauthorize";

    /**
     * DATA UPDATE userauthorize, "Pin\tAuthorizeTimezoneId\tAuthorizeDoorId" per right, plus DevID
     * on devices with support function 26. AuthorizeDoorId is the door mask: bit n-1 for door n,
     * e.g. doors 1 and 3 give 5. No rights give no command.
     */
    public CmdEgg setUserauthorizes(CmdDigest digest, Collection<CmdUserauthorize> userauthorizes) {
        List<String> rows = new ArrayList<String>();
        for (CmdUserauthorize auth : userauthorizes) {
            int doorMask = 0;
            for (Short doorNo : auth.getDoorNos()) {
                doorMask |= 1 << (doorNo - 1);
            }
            CmdRow row = new CmdRow().put("Pin", auth.getPin())
                    .put("AuthorizeTimezoneId", auth.getTimeSegId())
                    .put("AuthorizeDoorId", doorMask)
                    .putDevId(digest, auth.getDevId());
            rows.add(row.toString());
        }
        return new CmdEgg(digest, CmdTextUtil.tableCmds(CmdTextUtil.DATA_UPDATE, USERAUTHORIZE, rows));
    }
}
