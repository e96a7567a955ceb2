package com.zk.cmd.user;

/**
 * A user's authority on the device's own menu, the Privilege field of the user table: common
 * user 0, enroller 2, administrator 6, super administrator 14.
 */
public enum CmdManageAuthType {

    COMMON_USER((short) 0),

    ENROLLER((short) 2),

    ADMINISTRATOR((short) 6),

    SUPER_ADMINISTRATOR((short) 14);

    private final short value;

    private CmdManageAuthType(short value) {
        this.value = value;
    }

    public short value() {
        return value;
    }

    /**
     * Returns the type with the given value, or null for a value the device does not know.
     */
    public static CmdManageAuthType getManageAuthTypeByValue(short value) {
        for (CmdManageAuthType type : values()) {
            if (type.value == value) {
                return type;
            }
        }
        return null;
    }
}
