package com.zk.cmd.protocol;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Assembles device command texts: table commands ("DATA UPDATE user Pin=1\t...\r\n"), option
 * commands ("SET OPTIONS a=1,b=2\r\n") and control commands ("CONTROL DEVICE 01010205\r\n"), split
 * into batches the device accepts.
 */
public final class CmdTextUtil {

    public static final String DATA_UPDATE = "DATA UPDATE";

    public static final String DATA_DELETE = "DATA DELETE";

    public static final String DATA_QUERY = "DATA QUERY";

    public static final String SET_OPTIONS = "SET OPTIONS";

    public static final String CONTROL_DEVICE = "CONTROL DEVICE";

    /** Support function: door flags are DoorParameters / DevParameters rows, not options. */
    public static final int FUN_PARAM_TABLE = 21;

    /** Support function: rows carry the DevID of the device they belong to. */
    public static final int FUN_DEV_ID = 26;

    /** A table command holds at most this many rows ... */
    private static final int MAX_ROWS = 2000;

    /** ... and is closed once its rows pass 40 KB. */
    private static final int MAX_KB = 40;

    /** Most option names in one SET OPTIONS command. */
    private static final int MAX_OPTIONS = 30;

    private CmdTextUtil() {
    }

    /**
     * "operate table rows", e.g. tableCmd("DATA DELETE", "userauthorize", "Pin=1\r\n").
     */
    public static String tableCmd(String operate, String table, String rows) {
        return String.format("%s %s %s", operate, table, rows);
    }

    /**
     * Table commands for the rows, a new command after 2000 rows or once the rows pass 40 KB;
     * no rows give no command.
     */
    public static List<String> tableCmds(String operate, String table, Collection<?> rows) {
        List<String> cmds = new ArrayList<String>();
        StringBuilder buf = new StringBuilder();
        int count = 0;
        for (Object row : rows) {
            buf.append(row);
            ++count;
            if (count == MAX_ROWS || buf.length() / 1024 > MAX_KB) {
                cmds.add(tableCmd(operate, table, buf.toString()));
                buf = new StringBuilder();
                count = 0;
            }
        }
        if (count > 0) {
            cmds.add(tableCmd(operate, table, buf.toString()));
        }
        return cmds;
    }

    /**
     * Deletes every row of the table.
     */
    public static String deleteAllCmd(String table) {
        return String.format("%s %s *\r\n", DATA_DELETE, table);
    }

    /**
     * "SET OPTIONS" with the given "name=value" entries joined by commas.
     */
    public static String optionCmd(String... options) {
        StringBuilder buf = new StringBuilder();
        for (String opt : options) {
            if (buf.length() > 0) {
                buf.append(',');
            }
            buf.append(opt);
        }
        return String.format("%s %s\r\n", SET_OPTIONS, buf);
    }

    /**
     * SET OPTIONS commands of at most 30 entries each; no entries give no command.
     */
    public static List<String> optionCmds(List<String> options) {
        List<String> cmds = new ArrayList<String>();
        for (int from = 0; from < options.size(); from += MAX_OPTIONS) {
            List<String> part = options.subList(from, Math.min(from + MAX_OPTIONS, options.size()));
            cmds.add(optionCmd(part.toArray(new String[part.size()])));
        }
        return cmds;
    }

    /**
     * "CONTROL DEVICE" with the operation and its three parameters as two hex digits each, e.g.
     * operation 1 (output), aux output 2, type 2 (aux), 5 seconds: "CONTROL DEVICE 01020205".
     */
    public static String controlCmd(int operation, int param1, int param2, int param3) {
        return String.format("%s %02X%02X%02X%02X\r\n", CONTROL_DEVICE, operation & 0xFF, param1 & 0xFF,
                param2 & 0xFF, param3 & 0xFF);
    }

    /**
     * Sets a per-door flag: a DoorParameters row "ID=door\tName=Door<flag>\tValue=v\tDevID=id" on
     * devices with support function 21, otherwise the option "Door<n><flag>=v".
     */
    public static String doorFlagCmd(CmdDigest digest, int devId, short doorNo, String flag, Object value) {
        if (digest.isSupportFunList(FUN_PARAM_TABLE)) {
            CmdRow row = new CmdRow().put("ID", doorNo).put("Name", "Door" + flag).put("Value", value).put("DevID", devId);
            return tableCmd(DATA_UPDATE, "DoorParameters", row.toString());
        }
        return optionCmd(String.format("Door%d%s=%s", doorNo, flag, value));
    }

    /**
     * Sets a device-wide parameter: a DevParameters row "ID=devId\tName=n\tValue=v" on devices
     * with support function 21, otherwise the option "n=v".
     */
    public static String devParamCmd(CmdDigest digest, int devId, String name, Object value) {
        if (digest.isSupportFunList(FUN_PARAM_TABLE)) {
            CmdRow row = new CmdRow().put("ID", devId).put("Name", name).put("Value", value);
            return tableCmd(DATA_UPDATE, "DevParameters", row.toString());
        }
        return optionCmd(name + "=" + value);
    }
}
