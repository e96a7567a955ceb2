package com.zk.cmd.protocol;

/**
 * What a command generator needs to know about the target device: module, serial number,
 * whether the commands are immediate, communication and machine type, an optional timeout, and
 * (through the subclass) the device's reported options, which decide the command form where
 * firmware differs.
 */
public abstract class CmdDigest {

    /** Option holding the device's support-function flags, one '0'/'1' character per function. */
    public static final String SUPPORT_FUN_LIST = "AccSupportFunList";

    private String module;

    private String sn;

    private boolean imme;

    private CmdCommType commType;

    private short machineType;

    private Short timeout;

    protected CmdDigest(String module, String sn, boolean isImme, CmdCommType commType, short machineType) {
        this.module = module;
        this.sn = sn;
        this.imme = isImme;
        this.commType = commType;
        this.machineType = machineType;
    }

    protected CmdDigest(String module, String sn, boolean isImme, CmdCommType commType, short machineType, short timeout) {
        this(module, sn, isImme, commType, machineType);
        this.timeout = timeout;
    }

    /**
     * Value of the named option as last reported by the device, or null when it has none.
     */
    public abstract String getOptVal(String optName);

    /**
     * True when the device reports the named option (e.g. "DateFmtFunOn") as "1".
     */
    public boolean isSupportFun(String optName) {
        String val = getOptVal(optName);
        return val != null && "1".equals(val.trim());
    }

    /**
     * True when position index of the AccSupportFunList option is '1'; positions beyond the
     * reported list count as unsupported.
     */
    public boolean isSupportFunList(int index) {
        String val = getOptVal(SUPPORT_FUN_LIST);
        return val != null && index >= 0 && index < val.length() && val.charAt(index) == '1';
    }

    public String getModule() {
        return module;
    }

    public String getSn() {
        return sn;
    }

    public boolean isImme() {
        return imme;
    }

    public CmdCommType getCommType() {
        return commType;
    }

    public short getMachineType() {
        return machineType;
    }

    /**
     * Timeout for the commands, or null for the sender's default.
     */
    public Short getTimeout() {
        return timeout;
    }
}
