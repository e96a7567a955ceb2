package com.zk.cmd.protocol;

/**
 * One table row of a DATA UPDATE / DATA DELETE command: "Key=value" pairs joined by tabs and
 * ended by "\r\n", e.g. "Pin=1\tCardNo=123\r\n". A null value is written empty.
 */
public class CmdRow {

    private final StringBuilder buf = new StringBuilder();

    public CmdRow put(String key, Object value) {
        if (buf.length() > 0) {
            buf.append('\t');
        }
        buf.append(key).append('=').append(value == null ? "" : value);
        return this;
    }

    /**
     * Adds DevID for devices that keep rows per device (support function 26).
     */
    public CmdRow putDevId(CmdDigest digest, int devId) {
        if (digest.isSupportFunList(CmdTextUtil.FUN_DEV_ID)) {
            put("DevID", devId);
        }
        return this;
    }

    @Override
    public String toString() {
        return buf.toString() + "\r\n";
    }
}
