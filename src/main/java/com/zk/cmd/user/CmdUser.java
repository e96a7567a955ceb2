/*
 * Holds one user's fields, set once by the constructor and read through getters when
 * CmdUserGenerator.setUsers builds a user row; setName is the only way to change a field
 * afterwards.
 */
package com.zk.cmd.user;

import java.util.Date;

/**
 * One row of the device's user table. name is the full name as the device shows it ("first#last"
 * when a last name is set); lastName, idCard and delayPassage travel with the person for the
 * generators that need them separately.
 */
public class CmdUser {

    private String pin;

    private String name;

    private String lastName;

    private String idCard;

    private String password;

    private String cardNo;

    /**
     * A null start or end time is sent as 0; otherwise setUsers encodes it as a seconds count or a
     * yyyyMMdd date, depending on whether the device reports DateFmtFunOn.
     */
    private Date startTime;

    private Date endTime;

    private CmdPassageAuthType superAuth;

    /**
     * Null is sent as Group 0, as are a null superAuth or privilege for their own columns.
     */
    private Integer groupId;

    /**
     * Only Boolean.TRUE gives Disable=1; null and false both give 0.
     */
    private Boolean disabled;

    private boolean delayPassage;

    private CmdManageAuthType privilege;

    public CmdUser(String pin, String name, String lastName, String idCard, String password, String cardNo,
            Date startTime, Date endTime, CmdPassageAuthType superAuth, Integer groupId, Boolean disabled,
            boolean delayPassage, CmdManageAuthType privilege) {
        this.pin = pin;
        this.name = name;
        this.lastName = lastName;
        this.idCard = idCard;
        this.password = password;
        this.cardNo = cardNo;
        this.startTime = startTime;
        this.endTime = endTime;
        this.superAuth = superAuth;
        this.groupId = groupId;
        this.disabled = disabled;
        this.delayPassage = delayPassage;
        this.privilege = privilege;
    }

    public String getPin() {
        return pin;
    }

    public String getName() {
        return name;
    }

    /**
     * setUsers reads the name when it builds the row, so a change must come before that call.
     */
    public void setName(String name) {
        this.name = name;
    }

    public String getLastName() {
        return lastName;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getPassword() {
        return password;
    }

    public String getCardNo() {
        return cardNo;
    }

    public Date getStartTime() {
        return startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public CmdPassageAuthType getSuperAuth() {
        return superAuth;
    }

    public Integer getGroupId() {
        return groupId;
    }

    public Boolean getDisabled() {
        return disabled;
    }

    public boolean isDelayPassage() {
        return delayPassage;
    }

    public CmdManageAuthType getPrivilege() {
        return privilege;
    }
}
