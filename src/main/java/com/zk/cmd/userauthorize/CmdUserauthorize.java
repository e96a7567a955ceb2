package com.zk.cmd.userauthorize;

import java.util.Set;

/**
 * A person's access right on one device: the pin may open the given doors during the given time
 * segment.
 */
public class CmdUserauthorize {

    private String pin;

    private int timeSegId;

    private int devId;

    private Set<Short> doorNos;

    public CmdUserauthorize(String pin, int timeSegId, int devId, Set<Short> doorNos) {
        this.pin = pin;
        this.timeSegId = timeSegId;
        this.devId = devId;
        this.doorNos = doorNos;
    }

    public String getPin() {
        return pin;
    }

    public int getTimeSegId() {
        return timeSegId;
    }

    public int getDevId() {
        return devId;
    }

    public Set<Short> getDoorNos() {
        return doorNos;
    }
}
