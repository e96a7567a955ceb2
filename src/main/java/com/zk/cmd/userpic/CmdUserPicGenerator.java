package com.zk.cmd.userpic;

import com.zk.cmd.protocol.CmdRow;
import com.zk.cmd.protocol.CmdTextUtil;

/**
 * Builds the command for the device's userpic table.
 */
public class CmdUserPicGenerator {

    public static final String USERPIC = "userpic";

    /**
     * The command text "DATA UPDATE userpic Pin=..\tSize=..\tContent=..\r\n" for one photo.
     */
    public String setUserPics(CmdUserPic userPic) {
        CmdRow row = new CmdRow().put("Pin", userPic.getPin()).put("Size", userPic.getSize()).put("Content", userPic.getContent());
        return CmdTextUtil.tableCmd(CmdTextUtil.DATA_UPDATE, USERPIC, row.toString());
    }
}
