package com.zk.cmd.inputiosetting;

/**
 * A row of the device's InputIOSetting table: during time segment timeSegId the input of the
 * given number and type (0: a door's exit input) is honoured.
 */
public class CmdInputIOSetting {

    private short number;

    private short inType;

    private int timeSegId;

    private int devId;

    public CmdInputIOSetting(short number, short inType, int timeSegId, int devId) {
        this.number = number;
        this.inType = inType;
        this.timeSegId = timeSegId;
        this.devId = devId;
    }

    public short getNumber() {
        return number;
    }

    public short getInType() {
        return inType;
    }

    public int getTimeSegId() {
        return timeSegId;
    }

    public int getDevId() {
        return devId;
    }
}
