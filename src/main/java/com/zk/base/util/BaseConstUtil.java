package com.zk.base.util;

/**
 * Constants of the system module: result codes of an operation, states of a queued mail and
 * the default area.
 */
public final class BaseConstUtil {

    /** Result of an operation: done. */
    public static final Integer SUCCESS = 0;

    /** Result of an operation: failed. */
    public static final Integer FAILED = -1;

    /** Mail state: waiting to be sent. */
    public static final Short SEND_WAIT = 0;

    /** Mail state: sent. */
    public static final Short SEND_SUCCESS = 1;

    /** Mail state: sending failed. */
    public static final Short SEND_FAILED = 2;

    /** Id of the default area, where devices go unless another area is given. */
    public static final Integer DEFAULT_AREA_ID = 1;

    private BaseConstUtil() {
    }
}
