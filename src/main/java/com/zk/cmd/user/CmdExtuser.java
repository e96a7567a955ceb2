package com.zk.cmd.user;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One row of the device's extuser table: the pin, the FunSwitch bits (temporary user, delay
 * passage) and further named fields such as FirstName, LastName or Photo, kept in the order added.
 */
public class CmdExtuser {

    private String pin;

    private String funSwitch;

    private Map<String, String> extParams = new LinkedHashMap<String, String>();

    public CmdExtuser(String pin, String funSwitch) {
        this.pin = pin;
        this.funSwitch = funSwitch;
    }

    /**
     * Adds or replaces a named field of the row.
     */
    public void addExtParam(String name, String value) {
        extParams.put(name, value);
    }

    public String getPin() {
        return pin;
    }

    public String getFunSwitch() {
        return funSwitch;
    }

    public Map<String, String> getExtParams() {
        return extParams;
    }
}
