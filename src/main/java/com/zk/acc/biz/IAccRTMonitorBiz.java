package com.zk.acc.biz;

import com.zk.acc.entity.AccTransaction;
import com.zk.auth.entity.AuthUser;
import com.zk.common.biz.generic.IBaseBiz;

import org.codehaus.jettison.json.JSONObject;

/**
 * Live monitoring and remote control: the states of doors and auxiliary points, the new events
 * each monitor client has not seen yet, and the door and auxiliary output commands.
 */
public interface IAccRTMonitorBiz extends IBaseBiz<AccTransaction> {

    /** States of the doors, aux inputs and aux outputs the user may see. */
    JSONObject getDevStateData(String clientId);

    /**
     * Runs the door operation (openDoor, closeDoor, normalOpenDoor, enableNormalOpenDoor,
     * disableNormalOpenDoor, cancelAlarm, lockDoor, unLockDoor) on the comma-separated doors;
     * returns the message for the user.
     */
    String operateDoor(String opType, String interval, String ids);

    /** Runs the aux output operation (openAuxOut, closeAuxOut, auxOutNormalOpen); returns the message. */
    String operateAuxOut(String opType, String interval, String ids);

    /** The new events of the client the user may see: {"rows": [{"id", "data": [...], "userdata"}]}. */
    JSONObject getEventData(String clientId, String userImage, AuthUser authUser);

    /** Hands a new event to every monitor client. */
    void addRTEventToClient(AccTransaction accTransaction, String module);
}
