package com.zk.cmd.protocol;

/**
 * How the server reaches a device, as stored in the device's commType column: 1 TCP/IP, 2 RS485
 * (both polled by the server), 3 HTTP (the device pushes).
 */
public enum CmdCommType {

    TCPIP((short) 1),

    RS485((short) 2),

    HTTP((short) 3);

    private final short value;

    private CmdCommType(short value) {
        this.value = value;
    }

    public short value() {
        return value;
    }

    /**
     * Returns the type stored as the given value, or null for an unknown value.
     */
    public static CmdCommType getCommTypeByValue(short value) {
        for (CmdCommType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
