package com.zk.cmd.multimperson;

import java.util.List;

/**
 * A multi-person (combination) opening rule of one door: the door opens once a person of each
 * listed group has verified, in order. index is the rule's id on the device.
 */
public class CmdMultimperson {

    private int index;

    private int devId;

    private short doorNo;

    private List<Integer> groups;

    public CmdMultimperson(int index, int devId, short doorNo, List<Integer> groups) {
        this.index = index;
        this.devId = devId;
        this.doorNo = doorNo;
        this.groups = groups;
    }

    public int getIndex() {
        return index;
    }

    public int getDevId() {
        return devId;
    }

    public short getDoorNo() {
        return doorNo;
    }

    public List<Integer> getGroups() {
        return groups;
    }
}
