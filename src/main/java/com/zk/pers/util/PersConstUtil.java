package com.zk.pers.util;

/**
 * Constants of the personnel module.
 */
public final class PersConstUtil {

    /** Id of the Wiegand format "automatic matching" (the device recognises the format itself). */
    public static final int AUTO_WG_FORMAT = 1;

    /** Id of the default department, where the persons the program creates go. */
    public static final Integer DEFAULT_DEPT_ID = 1;

    /** Card type: main card. */
    public static final Short CARD_TYPE_MAIN = 0;

    /** Card state: valid. */
    public static final Short CARD_STATE_VALID = 1;

    /** Biometric template type: face. */
    public static final short BIO_TYPE_FACE = 2;

    /** Biometric template type: finger vein. */
    public static final short BIO_TYPE_VEIN = 7;

    /** Template validity flag: valid (not duress). */
    public static final Short BIO_VALID = 1;

    /** Longest person number (pin). */
    public static final int PIN_MAX_LENGTH = 23;

    /** How many ids one group of a long id list holds. */
    public static final int IDS_GROUP_SIZE = 500;

    private PersConstUtil() {
    }
}
