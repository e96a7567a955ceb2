/*
 * Answers the accRTMonitorAlarmListener socket event. It parses the incoming message as JSON and
 * fetches alarm event data for the given client and credentials, the same call as the
 * getRTMonitorAlarmData HTTP endpoint. It then replies on the same event name by rewriting the
 * received ChatObject's message.
 */
package com.zk.acc.app.controller;

import com.corundumstudio.socketio.AckRequest;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.listener.DataListener;
import com.zk.acc.app.biz.impl.AccAppBiz;
import com.zk.common.aop.annotation.SocketIoEvntListener;
import com.zk.common.socketio.server.ChatObject;
import com.zk.common.util.ApplicationContextUtil;

import net.sf.json.JSONObject;

import org.codehaus.jettison.json.JSONArray;

/**
 * 报警监控
 */
@SocketIoEvntListener(name = "accRTMonitorAlarmListener")
public class AccRTMonitorAlarmListener implements DataListener<ChatObject> {

    @Override
    public void onData(SocketIOClient client, ChatObject data, AckRequest ackSender) throws Exception {

        // The service is fetched by bean name from the application context on every event and cast
        // to the concrete AccAppBiz, rather than held in a field.
        AccAppBiz accAppBiz = (AccAppBiz) ApplicationContextUtil.getContext().getBean("accAppBiz");

        String message = data.getMessage();
        net.sf.json.JSONObject json = net.sf.json.JSONObject.fromObject(message);
        net.sf.json.JSONObject retJson = new net.sf.json.JSONObject();

        // eventNos is optional and becomes an empty string when absent. clientId, userName and
        // userPwd are read without a presence check.
        String eventNos = json.containsKey("eventNos") ? json.getString("eventNos") : "";
        String clientId = json.getString("clientId");
        String userName = json.getString("userName");
        String userPwd = json.getString("userPwd");

        JSONArray retJsonArr = accAppBiz.getAlarmEventData(clientId, userName, userPwd, eventNos);

        retJson.put("ret", "OK");
        // "data" carries the array serialized as a string, so the receiver must parse it a second
        // time.
        retJson.put("data", retJsonArr.toString());

        data.setMessage(retJson.toString());
        client.sendEvent("accRTMonitorAlarmListener", data);

    }
}
