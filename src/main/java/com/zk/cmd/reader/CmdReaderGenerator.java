package com.zk.cmd.reader;

import com.zk.cmd.protocol.CmdDigest;
import com.zk.cmd.protocol.CmdEgg;
import com.zk.cmd.protocol.CmdTextUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds reader option commands for devices that keep reader settings as options.
 */
public class CmdReaderGenerator {

    /**
     * Sets "Reader<n>DisableType=<disableType>" for every listed reader when disableType is given,
     * and "IsSupportReaderEncrypt=1|0" for the device when readerEncrypt is given, in SET OPTIONS
     * batches; nothing given gives no command.
     */
    public CmdEgg setReaderOpt(CmdDigest digest, List<Short> readerNos, Short disableType, Boolean readerEncrypt) {
        List<String> options = new ArrayList<String>();
        if (disableType != null) {
            for (Short readerNo : readerNos) {
                options.add(String.format("Reader%dDisableType=%d", readerNo, disableType));
            }
        }
        if (readerEncrypt != null) {
            options.add("IsSupportReaderEncrypt=" + (readerEncrypt ? 1 : 0));
        }
        return new CmdEgg(digest, CmdTextUtil.optionCmds(options));
    }
}
