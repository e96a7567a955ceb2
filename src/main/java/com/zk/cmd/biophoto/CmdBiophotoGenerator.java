package com.zk.cmd.biophoto;

import com.zk.cmd.protocol.CmdDigest;
import com.zk.cmd.protocol.CmdEgg;
import com.zk.cmd.protocol.CmdRow;
import com.zk.cmd.protocol.CmdTextUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the commands for the device's biophoto table.
 */
public class CmdBiophotoGenerator {

    public static final String BIOPHOTO = "biophoto";

    /**
     * DATA UPDATE biophoto, "Pin\tType\tSize\tContent" per photo, plus "Format\tUrl" for photos that
     * carry a format; photos are large, so the 40 KB limit usually puts each in its own command.
     * isChild marks the egg for a device reached through its parent.
     */
    public CmdEgg setBiophotos(CmdDigest digest, List<CmdBiophoto> biophotos, boolean isChild) {
        List<String> rows = new ArrayList<String>();
        for (CmdBiophoto photo : biophotos) {
            CmdRow row = new CmdRow().put("Pin", photo.getPin())
                    .put("Type", photo.getType())
                    .put("Size", photo.getSize())
                    .put("Content", photo.getContent());
            if (photo.getFormat() != null) {
                row.put("Format", photo.getFormat()).put("Url", photo.getUrl());
            }
            rows.add(row.toString());
        }
        CmdEgg egg = new CmdEgg(digest, CmdTextUtil.tableCmds(CmdTextUtil.DATA_UPDATE, BIOPHOTO, rows));
        egg.setChild(isChild);
        return egg;
    }
}
