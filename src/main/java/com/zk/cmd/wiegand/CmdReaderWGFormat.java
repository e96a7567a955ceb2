package com.zk.cmd.wiegand;

/**
 * The Wiegand format binding of one door's readers on a device (ReaderWGFormat rows).
 */
public class CmdReaderWGFormat {

    private int devId;

    private short doorNo;

    public CmdReaderWGFormat(int devId, short doorNo) {
        this.devId = devId;
        this.doorNo = doorNo;
    }

    public int getDevId() {
        return devId;
    }

    public short getDoorNo() {
        return doorNo;
    }
}
