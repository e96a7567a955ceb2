package com.zk.cmd.user;

/**
 * A user's passage authority, the SuperAuthorize field of the user table: an ordinary user (0)
 * passes by level, an administrator (15) passes every door.
 */
public enum CmdPassageAuthType {

    ORDINARY((short) 0),

    ADMINISTRATOR((short) 15);

    private final short value;

    private CmdPassageAuthType(short value) {
        this.value = value;
    }

    public short value() {
        return value;
    }

    /**
     * Returns the type with the given value, or null for an unknown value.
     */
    public static CmdPassageAuthType getPassageAuthTypeByValue(short value) {
        for (CmdPassageAuthType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
