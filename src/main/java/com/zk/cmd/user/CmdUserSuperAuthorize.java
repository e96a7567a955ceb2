package com.zk.cmd.user;

/**
 * A user that may pass every door of the given device (a row of the superauthorize table).
 */
public class CmdUserSuperAuthorize {

    private String pin;

    private int devId;

    public CmdUserSuperAuthorize(String pin, int devId) {
        this.pin = pin;
        this.devId = devId;
    }

    public String getPin() {
        return pin;
    }

    public int getDevId() {
        return devId;
    }
}
