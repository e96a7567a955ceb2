package com.zk.acc.util;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Constants of the access-control module: event numbers and their catalogues, verify modes,
 * machine types, device option names and the other fixed values the acc code compares with.
 * <p>
 * Event numbers follow the level bands the code relies on: 0-19 and 200-499 are normal events,
 * 20-99 are warnings (but 28, door open timeout, is an alarm), 100-199 are alarms, 500-599 are
 * the software's own advanced-validation events. Every event and verify mode name is a message
 * key: {@code ${acc_eventNo_N}} and {@code ${acc_verifyMode_N}}.
 * <p>
 * Machine types: 31/32/34 C3 pull panels, 51/52/54 C5 panels, 61/62/64 InBio panels,
 * 71/72/74 InBio5 panels (1, 2 and 4 doors), 2 a single-door panel without extended RS485
 * reader, 40 finger-vein offline device, 101 all-in-one access control device, 103 multi-card
 * device, 104 device whose access control is an option, 301 wireless lock.
 */
public class AccConstUtil {

    /** Enabled / disabled flag, also the "1" / "0" value of device options. */
    public static final Short ENABLE = 1;
    public static final Short DISABLE = 0;

    /** Panel type (acpanelType) of an all-in-one access control device, apart from 1/2/4 doors. */
    public static final Short ACCESS_CONTROL_DEVICE = 5;

    /** Id that matches no row, used as filter when there is nothing to filter. */
    public static final Integer FILTER_PERSON_IDS = -1;

    /** Value of a log field the device does not report (linkid, alarmtype). */
    public static final int FUNCTION_UNSUPPORT = -1;

    /** Message shown when a device lacks a feature. */
    public static final String DEV_NOT_SUPPORT_FEATURE = "${acc_dev_devNotSupportFunction}";

    /** Name of an event number that no catalogue knows. */
    public static final String EVENT_NO_UNDEFINED = "${acc_eventNo_undefined}";

    /** Format of biometric photos sent by URL instead of content. */
    public static final String URLTYPR = "1";

    /** Reader names and states created with a door. */
    public static final String READER_IN_NAME = "In";
    public static final String READER_OUT_NAME = "Out";
    public static final Short STATE_IN = 0;
    public static final Short STATE_OUT = 1;

    /** Event point types of a transaction. */
    public static final Integer EVENT_POINT_TYPE_NONE = -1;
    public static final Integer EVENT_POINT_TYPE_DOOR = 0;
    public static final Integer EVENT_POINT_TYPE_AUX_IN = 1;
    public static final Integer EVENT_POINT_TYPE_AUX_OUT = 2;

    /** Linkage triggered: the verify type field carries the trigger, cardno/linkid the linkage index. */
    public static final Integer EVENT_LINKCONTROL = 6;
    /** Alarm cancelled: the verify type (or alarmtype) field carries the alarm type. */
    public static final Integer CANCEL_ALARM = 7;
    /** Identity card verified: the card number keys the identity card data in Redis. */
    public static final Integer EVENT_IDENTITY_CARD_PASS = 218;
    /** Global linkage triggered (a record the software writes). */
    public static final Integer EVENT_GLOBAL_LINKAGE = 300;

    /** Verify mode "others", used for events that are no verification. */
    public static final Integer VERIFY_MODE_OTHERS = 200;

    /** Kinds of data counted by sendCmdAndGetDataCount: user, fingerprint, face, finger vein, palm. */
    public static final short DEV_TYPE_ZERO = 0;
    public static final short DEV_TYPE_FIRST = 1;
    public static final short DEV_TYPE_SECOND = 2;
    public static final short DEV_TYPE_THIRD = 3;
    public static final short DEV_TYPE_FORTH = 4;

    /** Mail text of an event: time, area, device, event point, event, card, person, reader, verify mode. */
    public static final String MAIL_CONTENT_FORMAT = "Time: %s<br/>Area: %s<br/>Device: %s<br/>Event point: %s<br/>"
            + "Event: %s<br/>Card number: %s<br/>Person: %s<br/>Reader: %s<br/>Verification mode: %s";

    /** Machine types. */
    public static final Short DEVICE_CONTROL = 0;
    public static final List<Short> DEVICE_C3_MACHINE_TYPE = shorts(31, 32, 34);
    public static final List<Short> DEVICE_C5_MACHINE_TYPE = shorts(51, 52, 54);
    public static final List<Short> DEVICE_INBIO_MACHINE_TYPE = shorts(61, 62, 64);
    public static final List<Short> DEVICE_INBIO5_MACHINE_TYPE = shorts(71, 72, 74);
    /** Stand-alone devices with their own Wiegand input/output settings. */
    public static final List<Short> DEVICE_ACCESS_MACHINE_TYPE = shorts(101, 104);
    /** Panels whose RS485 address the software may change. */
    public static final List<Short> DEVICE_SUPPORT_MODIFY_RS485_ADDRESS = shorts(51, 52, 54, 71, 72, 74);

    /** Device class of a machine type for "sync by device type"; other types are controllers. */
    public static final Map<Short, String> MACHINETYPE_DEVTYPE = new HashMap<Short, String>();
    /** Message key of each device class. */
    public static final Map<String, String> DEV_NAME_MAP = new HashMap<String, String>();

    /** Functions offered when syncing data to a device class (values of syncDataToDev). */
    public static final List<String> DEVICE_CONTROL_FUNCTION = Collections.unmodifiableList(Arrays.asList("accLevel",
            "timeZoneAndHoliday", "doorOpt", "linkage", "antiPassback", "interlock", "firstPerson", "multiPerson"));
    public static final List<String> DEVICE_ACCESS_FUNCTION = Collections.unmodifiableList(Arrays.asList("accLevel",
            "timeZoneAndHoliday", "doorOpt", "antiPassback", "firstPerson", "multiPerson"));
    public static final List<String> DEVICE_WIRELESS_LOCK_FUNCTION = Collections.unmodifiableList(Arrays.asList(
            "accLevel", "timeZoneAndHoliday", "doorOpt"));

    /** Device options stored with type 1 (communication). */
    public static final List<String> DEV_COMM_KEY_PARAM_LIST = Collections.unmodifiableList(Arrays.asList("IPAddress",
            "IPAddress1", "GATEIPAddress", "GATEIPAddress1", "NetMask", "NetMask1", "MAC", "ComPort", "Baudrate",
            "ComAddress", "RS232BaudRate", "RS232BaudRateValue", "ServerCommIP", "ServerCommPort", "WebServerURL",
            "WebServerIP", "WebServerPort", "IPCLinkServerIP", "WirelessSSID", "NetConnectMode", "PC485AsInbio485",
            "MasterInbio485", "CommPwd"));
    /** Device options stored with type 2 (function switches and capacities). */
    public static final List<String> DEV_FUN_KEY_PARAM_LIST = Collections.unmodifiableList(Arrays.asList(
            "AccSupportFunList", "~IsOnlyRFMachine", "~ZKFPVersion", "~CardFormatFunOn", "~LossCardFunOn", "~DSTF",
            "~TimeAPBFunOn", "~REXInputFunOn", "~RelayStateFunOn", "~Ext485ReaderFunOn", "~MaxUserCount",
            "~MaxFingerCount", "~MaxFaceCount", "~MaxFvCount", "~MaxPvCount", "~MaxBioPhotoCount", "FingerFunOn",
            "FaceFunOn", "FvFunOn", "PvFunOn", "BioPhotoFun", "UserOpenDoorDelayFunOn", "OutRelaySetFunOn",
            "MultiCardInterTimeFunOn", "MachineTZFunOn", "LogIDFunOn", "DSTFunOn", "DelayOpenDoorFunOn",
            "DateFmtFunOn", "DelAllLossCardFunOn", "IPCLinkFunOn", "CameraOpen", "AccessControl", "DisableUserFunOn",
            "MultiBioDataSupport", "VerifyStyles", "EventTypes", "SimpleEventType", "LockCount", "ReaderCount",
            "AuxInCount", "AuxOutCount", "MaxSubCount", "MasterControlOn", "SupportReaderType", "AutoServerMode"));

    /** Catalogues of event numbers and names. */
    public static final Map<Integer, String> SIMPLE_EVENT = new LinkedHashMap<Integer, String>();
    public static final Map<Integer, String> OLD_EVENT = new LinkedHashMap<Integer, String>();
    public static final Map<Integer, String> OLD_FP_EVENT = new LinkedHashMap<Integer, String>();
    public static final Map<Integer, String> DEVICE_ACCESS_CONTROL_EVENT = new LinkedHashMap<Integer, String>();
    public static final Map<Integer, String> DEVICE_ACCESS_CONTROL_EVENT_NO_SUPPORT = new LinkedHashMap<Integer, String>();
    public static final Map<Integer, String> DEVICE_WIRELESS_LOCK_EVENT = new LinkedHashMap<Integer, String>();
    /** Extra normal events of push devices. */
    public static final Map<Integer, String> CUSTOM_EVENT_NORMAL = new LinkedHashMap<Integer, String>();
    /** Advanced validation events (global anti-passback, person limit, occupancy, global interlock...). */
    public static final Map<Integer, String> ACC_ADVANCE_VALID = new LinkedHashMap<Integer, String>();

    /** Events that default to alarm level. */
    public static final List<Integer> ALARM_EVENT = ints(28, 100, 101, 102, 103, 104, 105, 106);
    /** Events raised by an auxiliary input / concerning an auxiliary output. */
    public static final List<Integer> AUXIN_EVENT = ints(220, 221);
    public static final List<Integer> AUXOUT_EVENT = ints(12, 13);
    /** Events whose unique key leaves out the pin (no person of their own). */
    public static final List<Integer> CARD_PERSON_REPEATED_EVENT_FILTER = ints(6, 7, 27, 34);
    /** Events that never start the camera linkage of a device. */
    public static final List<Integer> LINKAGE_TRIGGER_FILTER = ints(6, 7, 8, 9, 10, 11, 12, 13, 205, 206);

    /** Alarm types that event 7 (cancel alarm) reports, and the description of each. */
    public static final List<Integer> CANCEL_ALARM_VALUE = ints(1, 2, 4, 8, 16, 32);
    public static final Map<Integer, String> CANCEL_ALARM_TYPE = new LinkedHashMap<Integer, String>();

    /** Verify modes and names. */
    public static final Map<Integer, String> VERIFY_MODE = new LinkedHashMap<Integer, String>();
    /** Verify modes that read a card. */
    public static final Map<Integer, String> VERIFY_MODE_CARD = new LinkedHashMap<Integer, String>();
    /** Default verify modes when a device reports none: all-in-one, fingerprint panel, RF-only panel. */
    public static final List<Integer> OLD_FP_VERIFY_MODE_ACD = ints(0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14);
    public static final List<Integer> OLD_FP_VERIFY_MODE_ACP = ints(1, 3, 4, 6, 7, 10, 11);
    public static final List<Integer> OLD_VERIFY_MODE = ints(3, 4, 7, 11);

    static {
        MACHINETYPE_DEVTYPE.put(DEVICE_CONTROL, "CONTROL");
        MACHINETYPE_DEVTYPE.put((short) 40, "FINGERVEIN");
        MACHINETYPE_DEVTYPE.put((short) 101, "ONEMACHINE");
        MACHINETYPE_DEVTYPE.put((short) 301, "WLOCK");
        DEV_NAME_MAP.put("CONTROL", "${acc_dev_typeControl}");
        DEV_NAME_MAP.put("FINGERVEIN", "${acc_dev_typeFingerVein}");
        DEV_NAME_MAP.put("ONEMACHINE", "${acc_dev_typeOneMachine}");
        DEV_NAME_MAP.put("WLOCK", "${acc_dev_typeWirelessLock}");

        putEvents(OLD_EVENT, 0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 20, 21, 22, 23, 24, 25, 26, 27, 28, 29,
                30, 36, 37, 38, 39, 100, 101, 102, 200, 201, 202, 204, 205, 206, 207, 208, 209, 220, 221);
        putEvents(OLD_FP_EVENT, 14, 15, 16, 17, 18, 19, 31, 32, 33, 34, 35, 103, 203);
        putEvents(DEVICE_ACCESS_CONTROL_EVENT, 40, 41, 42, 104, 215, 216, 218, 224);
        putEvents(DEVICE_ACCESS_CONTROL_EVENT_NO_SUPPORT, 12, 13, 220, 221);
        putEvents(DEVICE_WIRELESS_LOCK_EVENT, 47, 105);
        putEvents(CUSTOM_EVENT_NORMAL, EVENT_GLOBAL_LINKAGE);
        putEvents(ACC_ADVANCE_VALID, 500, 501, 502, 503, 504, 505);

        SIMPLE_EVENT.putAll(OLD_EVENT);
        SIMPLE_EVENT.putAll(OLD_FP_EVENT);
        SIMPLE_EVENT.putAll(DEVICE_ACCESS_CONTROL_EVENT);
        SIMPLE_EVENT.putAll(DEVICE_WIRELESS_LOCK_EVENT);
        putEvents(SIMPLE_EVENT, 43, 44, 45, 46, 48, 106, 210, 211, 212, 213, 214, 217, 222, 223, 225);

        for (Integer alarmType : CANCEL_ALARM_VALUE) {
            CANCEL_ALARM_TYPE.put(alarmType, "${acc_cancelAlarm_" + alarmType + "}");
        }

        for (int mode = 0; mode <= 29; mode++) {
            VERIFY_MODE.put(mode, "${acc_verifyMode_" + mode + "}");
        }
        VERIFY_MODE.put(VERIFY_MODE_OTHERS, "${acc_verifyMode_" + VERIFY_MODE_OTHERS + "}");
        for (int mode : new int[] { 0, 4, 6, 7, 10, 11, 12, 14, 18, 19, 23, 24, 26 }) {
            VERIFY_MODE_CARD.put(mode, VERIFY_MODE.get(mode));
        }
    }

    private static void putEvents(Map<Integer, String> map, int... eventNos) {
        for (int eventNo : eventNos) {
            map.put(eventNo, "${acc_eventNo_" + eventNo + "}");
        }
    }

    private static List<Integer> ints(Integer... values) {
        return Collections.unmodifiableList(Arrays.asList(values));
    }

    private static List<Short> shorts(int... values) {
        Short[] ret = new Short[values.length];
        for (int i = 0; i < values.length; i++) {
            ret[i] = (short) values[i];
        }
        return Collections.unmodifiableList(Arrays.asList(ret));
    }
}
