package com.zk.cmd.protocol;

/**
 * Network a device uses to reach the server, as kept in its NetConnectMode option:
 * 0 wired, 1 4G, 2 Wi-Fi.
 */
public enum CmdNetConnectMode {

    ModeWired((byte) 0),

    Mode4G((byte) 1),

    ModeWIFI((byte) 2);

    private final byte value;

    private CmdNetConnectMode(byte value) {
        this.value = value;
    }

    public byte value() {
        return value;
    }

    /**
     * The text the device takes for this mode in its NetConnectMode option, e.g. "2" for Wi-Fi.
     */
    public String param() {
        return String.valueOf(value);
    }

    /**
     * Returns the mode stored as the given value, or null for an unknown value.
     */
    public static CmdNetConnectMode getNetConnectModeByValue(byte value) {
        for (CmdNetConnectMode mode : values()) {
            if (mode.value == value) {
                return mode;
            }
        }
        return null;
    }

    /**
     * Parameters of a network switch test from currentMode to targetMode, in the comma form of
     * device test commands, e.g. "CurNetConnectMode=0,NetConnectMode=2". An unknown current mode
     * (null) is left out.
     */
    public static String getSwitchNetWorkParam(CmdNetConnectMode currentMode, CmdNetConnectMode targetMode) {
        String param = "NetConnectMode=" + targetMode.param();
        if (currentMode != null) {
            param = "CurNetConnectMode=" + currentMode.param() + "," + param;
        }
        return param;
    }
}
