package com.zk.cmd.biotemplate;

/**
 * Kind of biometric template, by the type number devices use: 1 fingerprint, 2 face, 7 finger
 * vein, 8 palm print.
 */
public enum CmdBiotemplateType {

    FINGERPRINT((short) 1),

    FACE((short) 2),

    VEIN((short) 7),

    PALMPRINT((short) 8);

    private final short value;

    private CmdBiotemplateType(short value) {
        this.value = value;
    }

    public short value() {
        return value;
    }

    /**
     * Returns the type with the given number, or null for null or an unknown number.
     */
    public static CmdBiotemplateType getFaceTypeByValue(Short value) {
        if (value != null) {
            for (CmdBiotemplateType type : values()) {
                if (type.value == value.shortValue()) {
                    return type;
                }
            }
        }
        return null;
    }
}
