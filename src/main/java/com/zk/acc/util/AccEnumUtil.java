package com.zk.acc.util;

/**
 * Enumerations of the access-control module.
 */
public class AccEnumUtil {

    /**
     * Door alarms as a device reports them in the alarm field of its real-time state: a bit mask
     * with one bit per alarm kind. The code of each kind is its bit value; the same codes are the
     * alarm types of event 7 (cancel alarm), see {@link AccConstUtil#CANCEL_ALARM_VALUE}.
     * Devices that report their relay state (option ~RelayStateFunOn) put it in bit 7 (128) of
     * the same field; that bit is no alarm.
     */
    public enum Alarm {
        /** Tamper (anti-dismantle) alarm. */
        TAMPER(1),
        /** Duress password or duress fingerprint opened the door. */
        DURESS(2),
        /** Door opened accidentally (forced open). */
        FORCED_OPEN(4),
        /** Door left open too long. */
        OPEN_TIMEOUT(8),
        /** Battery low (wireless locks). */
        LOW_BATTERY(16),
        /** Door lock or sensor fault. */
        LOCK_FAULT(32);

        /** Bit of the relay state in the alarm field of devices with ~RelayStateFunOn. */
        public static final int RELAY_STATE_BIT = 128;

        private final int code;

        private Alarm(int code) {
            this.code = code;
        }

        public int getCode() {
            return code;
        }

        /**
         * Returns the code of the alarm a door's alarm field shows, 0 when it shows none. When
         * several bits are set, the first kind in declaration order wins.
         *
         * @param relayStateFlag {@link AccConstUtil#ENABLE} when the device reports its relay state
         * @param alarm the door's alarm field
         */
        public static int getAlarmType(short relayStateFlag, int alarm) {
            int value = alarm;
            if (relayStateFlag == AccConstUtil.ENABLE.shortValue()) {
                value &= ~RELAY_STATE_BIT;
            }
            for (Alarm type : values()) {
                if ((value & type.code) != 0) {
                    return type.code;
                }
            }
            return 0;
        }
    }
}
