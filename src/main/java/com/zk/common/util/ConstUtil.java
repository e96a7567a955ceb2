package com.zk.common.util;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Constants shared by the modules. Names are message texts ("${key}") resolved when shown.
 */
public final class ConstUtil {

    /** Event the system itself records for a device it monitors: the device went offline. */
    public static final int EVENT_DEV_DISCONNECT = 700;

    /** Events the system records for monitored devices (event number to event name). */
    public static final Map<Integer, String> SYS_MONITOR_DEV_EVENT;

    /** Name of a verify mode the device reports without a name. */
    public static final String VERIFY_MODE_UNDEFINED = "${common_verifyMode_undefined}";

    static {
        Map<Integer, String> events = new LinkedHashMap<Integer, String>();
        events.put(EVENT_DEV_DISCONNECT, "${acc_eventNo_700}");
        SYS_MONITOR_DEV_EVENT = Collections.unmodifiableMap(events);
    }

    private ConstUtil() {
    }
}
