/*
 * Tests the live push of real-time events and alarms. The test stands in for socket.io clients and
 * websocket sessions with dynamic proxies, which add what they are sent to the shared sent list.
 * An event is posted through handleRTLog, and then either the websocket's static broadcast or a
 * listener's answer to an ask is checked. ask clears sent first and expects exactly one send. The
 * alarm tests acknowledge the alarms they read.
 */
package com.zk.acc.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.lang.reflect.Proxy;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.websocket.RemoteEndpoint;
import javax.websocket.Session;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import com.corundumstudio.socketio.SocketIOClient;
import com.zk.acc.AccTestSupport;
import com.zk.acc.app.controller.AccAppController;
import com.zk.acc.app.controller.AccRTMonitorAlarmListener;
import com.zk.acc.app.controller.AccRTMonitorListener;
import com.zk.acc.biz.IAccAlarmMonitorBiz;
import com.zk.acc.biz.IAccTransactionBiz;
import com.zk.common.socketio.server.ChatObject;

/**
 * Live monitoring push. A panel's real-time event reaches the websocket clients and the app,
 * whose socket.io listeners answer its requests with the events and alarms of its client id.
 */
public class AccRTMonitorPushTest extends AccTestSupport {

    /** What a fake socket.io client or websocket session was sent: event name / text, payload. */
    private final List<Object[]> sent = new ArrayList<Object[]>();

    @Before
    public void setUp() throws Exception {
        // Every test needs the panel SIMP7200001, whose serial number rtlog posts under.
        putDevice("SIMP7200001");
    }

    /** A socket.io client of the server that keeps what it is sent. */
    private SocketIOClient client() {
        return (SocketIOClient) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { SocketIOClient.class },
                (proxy, method, args) -> {
                    if ("sendEvent".equals(method.getName())) {
                        // sendEvent takes its data as varargs, so the payload is the first element
                        // of the last argument's array.
                        sent.add(new Object[] { args[0], ((Object[]) args[args.length - 1])[0] });
                    }
                    return null;
                });
    }

    /** A websocket session whose sends are kept, or fail when broken. */
    private Session session(final boolean broken) {
        final RemoteEndpoint.Basic remote = (RemoteEndpoint.Basic) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { RemoteEndpoint.Basic.class }, (proxy, method, args) -> {
                    if ("sendText".equals(method.getName())) {
                        if (broken) {
                            // A broken session fails every sendText with an IOException, as a
                            // reset connection would.
                            throw new IOException("connection reset");
                        }
                        sent.add(new Object[] { "text", args[0] });
                    }
                    return null;
                });
        return (Session) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { Session.class },
                (proxy, method, args) -> "getBasicRemote".equals(method.getName()) ? remote : null);
    }

    /** The panel reports an event as the device service posts it. */
    private void rtlog(String pin, int event) throws Exception {
        // index is always 1, and the time is taken from now.
        String line = "time=" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "\tpin=" + pin
                + "\tcardno=0\teventaddr=1\tevent=" + event + "\tinoutstatus=0\tverifytype=4\tindex=1\r\n";
        context.getBean(IAccTransactionBiz.class).handleRTLog(new JSONObject().put("SIMP7200001", line));
    }

    /** The answer the listener sent for this request. */
    private JSONObject ask(Object listener, String message) throws Exception {
        sent.clear();
        ChatObject request = new ChatObject("admin", message);
        // The two listener types share no type here, so the call is cast to whichever one was
        // passed.
        if (listener instanceof AccRTMonitorListener) {
            ((AccRTMonitorListener) listener).onData(client(), request, null);
        } else {
            ((AccRTMonitorAlarmListener) listener).onData(client(), request, null);
        }
        // Exactly one send per ask is expected. Its payload is a ChatObject whose message is the
        // JSON answer.
        assertEquals(1, sent.size());
        return new JSONObject(((ChatObject) sent.get(0)[1]).getMessage());
    }

    @Test
    public void eventReachesWebSocketAndAppClient() throws Exception {
        AccRTMonitorListener listener = context.getBean(AccRTMonitorListener.class);
        String request = "{\"clientId\": \"push1" + RUN + "\", \"userName\": \"admin\", \"userPwd\": \"admin\"}";
        ask(listener, request);  // the first request registers the client
        AccRTMonitorWebSocket socket = new AccRTMonitorWebSocket();
        // Opening adds the socket to the static client list, which the event then reaches.
        socket.onOpen("dev" + RUN, "event" + RUN, session(false));
        sent.clear();
        try {
            rtlog("2401" + RUN, 0);
            assertEquals(1, sent.size());
            assertTrue(sent.get(0)[1].toString(), sent.get(0)[1].toString().contains("2401" + RUN));
        } finally {
            // Closing in finally keeps the fake session from lingering in the static list for
            // other tests.
            socket.onClose();
        }
        // The same client id asked again gets the events since it registered, including the one
        // just posted.
        JSONObject answer = ask(listener, request);
        assertEquals("accRTMonitorListener", sent.get(0)[0]);
        assertEquals("OK", answer.getString("ret"));
        assertTrue(answer.toString(), answer.getString("data").contains("2401" + RUN));
    }

    @Test
    public void alarmListenerGivesTheAskedAlarmsOnce() throws Exception {
        AccRTMonitorAlarmListener listener = context.getBean(AccRTMonitorAlarmListener.class);
        // eventNos "28" asks for event 28 only, the event rtlog posts next.
        String request = "{\"clientId\": \"push2" + RUN + "\", \"userName\": \"admin\", \"userPwd\": \"admin\", \"eventNos\": \"28\"}";
        rtlog("2402" + RUN, 28);
        JSONObject answer = ask(listener, request);
        assertEquals("accRTMonitorAlarmListener", sent.get(0)[0]);
        assertTrue(answer.toString(), answer.getString("data").contains("2402" + RUN));
        // Asked again, the alarm is gone, so an alarm is given to a client id only once.
        assertFalse(ask(listener, request).getString("data").contains("2402" + RUN));
        JSONArray alarms = new JSONArray(answer.getString("data"));
        for (int i = 0; i < alarms.length(); i++) {
            // Each returned alarm is acknowledged by its uniqueKey.
            context.getBean(IAccAlarmMonitorBiz.class).ackAlarm(alarms.getJSONObject(i).getString("uniqueKey"));
        }
    }

    @Test
    public void brokenWebSocketClientIsDropped() throws Exception {
        AccRTMonitorWebSocket socket = new AccRTMonitorWebSocket();
        socket.onOpen("dev" + RUN, "event" + RUN, session(true));
        // The broken session throws on send, and the socket is dropped from onlineClients.
        AccRTMonitorWebSocket.sendMessage("{}");
        assertFalse(AccRTMonitorWebSocket.onlineClients.contains(socket));
    }

    @Test
    public void alarmReachesAppAndAlarmListenerWithoutAnEventFilter() throws Exception {
        String card = "2403" + RUN;
        rtEvent("SIMP7200001", card, 28, 0);
        // The controller may not be a bean of the context, in which case it is created and
        // autowired here.
        AccAppController controller = context.getBeansOfType(AccAppController.class).isEmpty()
                ? context.getAutowireCapableBeanFactory().createBean(AccAppController.class) : context.getBean(AccAppController.class);
        Map<String, String> body = new HashMap<String, String>();
        body.put("clientId", "push3" + RUN);
        body.put("userName", "admin");
        body.put("userPwd", "admin");
        // The app gets the alarm without naming any event numbers.
        JSONArray app = new JSONObject(controller.getRTMonitorAlarmData(body)).getJSONArray("data");
        assertTrue(app.toString(), app.toString().contains(card));
        JSONObject answer = ask(context.getBean(AccRTMonitorAlarmListener.class),
                "{\"clientId\": \"push4" + RUN + "\", \"userName\": \"admin\", \"userPwd\": \"admin\"}");
        assertTrue(answer.toString(), answer.getString("data").contains(card));
        for (int i = 0; i < app.length(); i++) {
            context.getBean(IAccAlarmMonitorBiz.class).ackAlarm(app.getJSONObject(i).getString("uniqueKey"));
        }
    }
}
