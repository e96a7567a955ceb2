package com.zk.acc.util;

import com.zk.acc.entity.AccDeviceEvent;
import com.zk.bll.bean.DevRTStateBean;
import com.zk.common.util.ConstUtil;

import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONObject;

/**
 * Live monitoring helpers: the real-time state of a device as the device communication service
 * keeps it in Redis ("DEV_RTMONITOR_STATE_&lt;sn&gt;": {@code connect} 0 offline, 1 online,
 * 2 disabled; {@code alarm} the alarm field of each door, separated by commas), and the level of
 * an event (0 normal, 1 warning, 2 alarm).
 */
public class AccMonitorUtil {

    private static Logger logger = Logger.getLogger(AccMonitorUtil.class);

    /** Redis key prefix of the real-time state of a device. */
    public static final String RT_STATE_PREFIX = "DEV_RTMONITOR_STATE_";

    /**
     * The real-time state of a device; a device without a state in Redis (or an unreadable one)
     * is offline with no alarm.
     */
    public static DevRTStateBean getDevRTStateBeanBySn(String sn) {
        DevRTStateBean stateBean = null;
        try {
            JSONObject state = AccRedisUtil.getJson(RT_STATE_PREFIX + sn);
            if (state != null) {
                stateBean = new DevRTStateBean(state);
            }
        } catch (Exception e) {
            logger.error("real-time state of " + sn, e);
        }
        if (stateBean == null) {
            stateBean = new DevRTStateBean();
            stateBean.setConnect(0);
        }
        if (stateBean.getSn() == null) {
            stateBean.setSn(sn);
        }
        return stateBean;
    }

    /**
     * Level of an event: the level set on the device's event type when there is one, otherwise
     * the default of the event number (alarm events and system monitoring events 2, event
     * numbers 20-99 but 28 and the software's own events from 500 on 1, others 0).
     */
    public static int getEventLevel(AccDeviceEvent devEvent, short eventNo) {
        if (devEvent != null && devEvent.getEventLevel() != null) {
            return devEvent.getEventLevel();
        }
        int no = eventNo;
        if (AccConstUtil.ALARM_EVENT.contains(no) || ConstUtil.SYS_MONITOR_DEV_EVENT.containsKey(no)) {
            return 2;
        }
        if ((no >= 20 && no < 100) || no >= 500) {
            return 1;
        }
        return 0;
    }
}
