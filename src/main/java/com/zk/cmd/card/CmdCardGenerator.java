package com.zk.cmd.card;

import com.zk.cmd.protocol.CmdDigest;
import com.zk.cmd.protocol.CmdEgg;
import com.zk.cmd.protocol.CmdTextUtil;

/**
 * Builds the card-related device option commands.
 */
public class CmdCardGenerator {

    /**
     * Turns the multi-card user function on or off: "SET OPTIONS MulCardUserFunOn=1|0". While on,
     * cards go to the mulcarduser table instead of the user row.
     */
    public CmdEgg setUserWithMulCardFunOn(CmdDigest digest, Boolean isOpen) {
        return new CmdEgg(digest).addCmd(CmdTextUtil.optionCmd("MulCardUserFunOn=" + (Boolean.TRUE.equals(isOpen) ? 1 : 0)));
    }
}
