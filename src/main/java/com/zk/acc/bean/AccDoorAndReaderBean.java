/*
 * Carries doors and readers as two separate lists with no logic tying a reader to its door. Both
 * lists start as empty ArrayLists, so the getters return a non-null list until a setter replaces
 * it.
 */
package com.zk.acc.bean;

import com.zk.acc.entity.AccDoor;
import com.zk.acc.entity.AccReader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Doors and readers built together from the info a new device reported.
 */
public class AccDoorAndReaderBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<AccDoor> accdoorList = new ArrayList<AccDoor>();
    private List<AccReader> accReaderList = new ArrayList<AccReader>();

    public AccDoorAndReaderBean() {
    }

    public List<AccDoor> getAccdoorList() {
        return accdoorList;
    }

    public void setAccdoorList(List<AccDoor> accdoorList) {
        this.accdoorList = accdoorList;
    }

    public List<AccReader> getAccReaderList() {
        return accReaderList;
    }

    /**
     * Stores the list object passed in, null included, so a later getter call returns that same
     * list.
     */
    public void setAccReaderList(List<AccReader> accReaderList) {
        this.accReaderList = accReaderList;
    }
}
