package com.zk.base.web;

import java.io.IOException;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.websocket.OnClose;
import javax.websocket.OnError;
import javax.websocket.OnOpen;
import javax.websocket.Session;
import javax.websocket.server.ServerEndpoint;

import org.apache.log4j.Logger;

/**
 * WebSocket endpoint of the system module at /baseWebSocket: every connected page gets the
 * messages the modules broadcast (e.g. the live events of the LCD monitor).
 */
@ServerEndpoint("/baseWebSocket")
public class BaseWebSocket {

    private static final Logger logger = Logger.getLogger(BaseWebSocket.class);

    /** Sessions of the connected clients. */
    private static final Set<Session> SESSIONS = new CopyOnWriteArraySet<Session>();

    @OnOpen
    public void onOpen(Session session) {
        SESSIONS.add(session);
    }

    @OnClose
    public void onClose(Session session) {
        SESSIONS.remove(session);
    }

    @OnError
    public void onError(Session session, Throwable error) {
        SESSIONS.remove(session);
        logger.warn("websocket error, client dropped: " + error.getMessage());
    }

    /** Sends the message to every connected client; returns to how many it was sent. */
    public static int sendAllMsg(String message) {
        int count = 0;
        for (Session session : SESSIONS) {
            if (!session.isOpen()) {
                SESSIONS.remove(session);
                continue;
            }
            try {
                synchronized (session) {
                    session.getBasicRemote().sendText(message);
                }
                count++;
            } catch (IOException e) {
                SESSIONS.remove(session);
                logger.warn("websocket client dropped: " + e.getMessage());
            }
        }
        return count;
    }
}
