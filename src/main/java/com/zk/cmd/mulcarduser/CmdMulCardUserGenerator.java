package com.zk.cmd.mulcarduser;

import com.zk.cmd.protocol.CmdDigest;
import com.zk.cmd.protocol.CmdEgg;
import com.zk.cmd.protocol.CmdRow;
import com.zk.cmd.protocol.CmdTextUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Builds the commands for the device's mulcarduser table.
 */
public class CmdMulCardUserGenerator {

    public static final String MULCARDUSER = "mulcarduser";

    /**
     * DATA DELETE mulcarduser by pin, removing all cards of each person.
     */
    public CmdEgg delMulCard(CmdDigest digest, Collection<CmdMulCardUser> mulCardUsers) {
        List<String> rows = new ArrayList<String>();
        for (CmdMulCardUser user : mulCardUsers) {
            rows.add(new CmdRow().put("Pin", user.getPin()).toString());
        }
        return new CmdEgg(digest, CmdTextUtil.tableCmds(CmdTextUtil.DATA_DELETE, MULCARDUSER, rows));
    }
}
