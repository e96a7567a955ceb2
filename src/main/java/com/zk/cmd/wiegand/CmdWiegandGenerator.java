package com.zk.cmd.wiegand;

import com.zk.cmd.protocol.CmdDigest;
import com.zk.cmd.protocol.CmdEgg;
import com.zk.cmd.protocol.CmdRow;
import com.zk.cmd.protocol.CmdTextUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Builds the commands for the device's Wiegand tables (WGFormat, DefaultWGFormat,
 * ReaderWGFormat) and the Wiegand test switch.
 */
public class CmdWiegandGenerator {

    public static final String WGFORMAT = "WGFormat";

    public static final String DEFAULTWGFORMAT = "DefaultWGFormat";

    public static final String READERWGFORMAT = "ReaderWGFormat";

    /**
     * DATA UPDATE WGFormat ID=..\tCardBit=..\tSiteCode=..\tFormatName=..\tCardFormat=..
     */
    public CmdEgg setCusWGFmt(CmdDigest digest, CmdWGFormat wgFormat) {
        CmdRow row = new CmdRow().put("ID", wgFormat.getId())
                .put("CardBit", wgFormat.getCardBit())
                .put("SiteCode", wgFormat.getSiteCode())
                .put("FormatName", wgFormat.getFormatName())
                .put("CardFormat", wgFormat.getCardFormat());
        return new CmdEgg(digest).addCmd(CmdTextUtil.tableCmd(CmdTextUtil.DATA_UPDATE, WGFORMAT, row.toString()));
    }

    /**
     * Removes a door's reader bindings: on devices with support function 26 by reader (door n
     * has readers 2n-1 and 2n) and DevID, otherwise by DoorID, which covers both directions.
     */
    public CmdEgg delReaderWGFormat(CmdDigest digest, CmdReaderWGFormat readerWGFormat) {
        int doorNo = readerWGFormat.getDoorNo();
        List<String> rows = new ArrayList<String>();
        if (digest.isSupportFunList(CmdTextUtil.FUN_DEV_ID)) {
            rows.add(new CmdRow().put("ReaderID", doorNo * 2 - 1).put("DevID", readerWGFormat.getDevId()).toString());
            rows.add(new CmdRow().put("ReaderID", doorNo * 2).put("DevID", readerWGFormat.getDevId()).toString());
        } else {
            rows.add(new CmdRow().put("DoorID", doorNo).toString());
        }
        return new CmdEgg(digest, CmdTextUtil.tableCmds(CmdTextUtil.DATA_DELETE, READERWGFORMAT, rows));
    }

    /**
     * DATA DELETE DefaultWGFormat, "ID\tCardBit" per format.
     */
    public CmdEgg delDefWGFormat(CmdDigest digest, Collection<CmdDefaultWGFormat> wgFormats) {
        List<String> rows = new ArrayList<String>();
        for (CmdDefaultWGFormat wgFormat : wgFormats) {
            rows.add(new CmdRow().put("ID", wgFormat.getId()).put("CardBit", wgFormat.getCardBit()).toString());
        }
        return new CmdEgg(digest, CmdTextUtil.tableCmds(CmdTextUtil.DATA_DELETE, DEFAULTWGFORMAT, rows));
    }

    /**
     * Starts or stops the Wiegand format test, in which the device reports the raw bits of each
     * card read: "SET OPTIONS WGFmtTestOn=1|0".
     */
    public CmdEgg ctrlWGTest(CmdDigest digest, boolean openOrClose) {
        return new CmdEgg(digest).addCmd(CmdTextUtil.optionCmd("WGFmtTestOn=" + (openOrClose ? 1 : 0)));
    }
}
