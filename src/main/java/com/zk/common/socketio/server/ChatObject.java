package com.zk.common.socketio.server;

import java.io.Serializable;

/**
 * Payload of a socket.io event between the app and the server: the sending user and a message
 * (a JSON text).
 */
public class ChatObject implements Serializable {

    private static final long serialVersionUID = 1L;

    private String userName;

    private String message;

    public ChatObject() {
    }

    public ChatObject(String userName, String message) {
        this.userName = userName;
        this.message = message;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
