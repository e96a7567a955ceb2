/*
 * Answers the accRTMonitorListener socket event. It reads clientId, userName and userPwd from the
 * incoming JSON message and fetches real-time monitoring data for them. It then sends the result
 * back on the same event name inside the received ChatObject.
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
 * 事件监控
 */
@SocketIoEvntListener(name = "accRTMonitorListener")
public class AccRTMonitorListener implements DataListener<ChatObject> {

    @Override
    public void onData(SocketIOClient client, ChatObject data, AckRequest ackSender) throws Exception {
        // As in the alarm listener, the service is resolved by bean name from the application
        // context on each event.
        AccAppBiz accAppBiz = (AccAppBiz) ApplicationContextUtil.getContext().getBean("accAppBiz");

        String message = data.getMessage();
        net.sf.json.JSONObject json = net.sf.json.JSONObject.fromObject(message);
        net.sf.json.JSONObject retJson = new net.sf.json.JSONObject();

        JSONArray retJsonArr = accAppBiz.getRTMonitorData(json.getString("clientId"), json.getString("userName"), json.getString("userPwd"));

        retJson.put("ret", "OK");
        // The array is stored as its string form, so clients parse "data" separately from the
        // outer reply.
        retJson.put("data", retJsonArr.toString());

        data.setMessage(retJson.toString());
        client.sendEvent("accRTMonitorListener", data);

    }

}
