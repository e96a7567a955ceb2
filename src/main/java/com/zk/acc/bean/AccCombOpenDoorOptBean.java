package com.zk.acc.bean;

import java.io.Serializable;

/**
 * Combined-open-door setting to remove from a device: its id (the device-side index), the door
 * number, and whether the door's combined-open option is switched off too.
 */
public class AccCombOpenDoorOptBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private Integer combOpenDoorId;
    private Short doorNo;
    private Boolean closeCombOpen;

    public AccCombOpenDoorOptBean() {
    }

    public Integer getCombOpenDoorId() {
        return combOpenDoorId;
    }

    public void setCombOpenDoorId(Integer combOpenDoorId) {
        this.combOpenDoorId = combOpenDoorId;
    }

    public Short getDoorNo() {
        return doorNo;
    }

    public void setDoorNo(Short doorNo) {
        this.doorNo = doorNo;
    }

    public Boolean getCloseCombOpen() {
        return closeCombOpen;
    }

    public void setCloseCombOpen(Boolean closeCombOpen) {
        this.closeCombOpen = closeCombOpen;
    }
}
