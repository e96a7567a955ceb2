package com.zk.bll.entity;

import com.zk.pers.entity.PersPerson;

import java.io.Serializable;
import java.sql.Timestamp;

import org.codehaus.jettison.json.JSONArray;

/**
 * Event record a device reported: when and where it happened, which event, and who and which
 * card caused it. Module event classes extend it with their own columns.
 */
public class Transaction implements Serializable {
    private static final long serialVersionUID = 1L;

    protected Integer id;
    /** Time the device recorded the event. */
    protected Timestamp eventTime;
    /** Time the event was stored. */
    protected Timestamp createTime;
    protected Integer devId;
    protected String devSn;
    protected String devAlias;
    /** Name of the area of the device. */
    protected String areaName;
    /** Event number the device reports. */
    protected Short eventNo;
    protected String eventName;
    /** Kind of point the event happened at (door, aux in, aux out...). */
    protected Short eventPointType;
    protected Integer eventPointId;
    protected String eventPointName;
    protected String readerName;
    protected Short verifyModeNo;
    protected String verifyModeName;
    /** Personnel number of the person, if any. */
    protected String pin;
    protected String name;
    protected String lastName;
    protected String deptName;
    protected String cardNo;
    /** Event number that triggered a linkage (linkage events only). */
    protected Short triggerCond;
    protected String description;
    /** Index of the record in the device log, -1 when the device has none. */
    protected Integer logId;
    /** Key that identifies the record, used to skip duplicates. */
    protected String uniqueKey;
    /** Name of the zone the reader leads into. */
    protected String accZone;
    /** Handle of the video linkage (capture/record) of the event. */
    protected String vidLinkageHandle;
    /** Capture time of a video linkage, in seconds. */
    protected Integer captureTime;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Timestamp getEventTime() {
        return eventTime;
    }

    public void setEventTime(Timestamp eventTime) {
        this.eventTime = eventTime;
    }

    public Timestamp getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Timestamp createTime) {
        this.createTime = createTime;
    }

    public Integer getDevId() {
        return devId;
    }

    public void setDevId(Integer devId) {
        this.devId = devId;
    }

    public String getDevSn() {
        return devSn;
    }

    public void setDevSn(String devSn) {
        this.devSn = devSn;
    }

    public String getDevAlias() {
        return devAlias;
    }

    public void setDevAlias(String devAlias) {
        this.devAlias = devAlias;
    }

    public String getAreaName() {
        return areaName;
    }

    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    public Short getEventNo() {
        return eventNo;
    }

    public void setEventNo(Short eventNo) {
        this.eventNo = eventNo;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public Short getEventPointType() {
        return eventPointType;
    }

    public void setEventPointType(Short eventPointType) {
        this.eventPointType = eventPointType;
    }

    public Integer getEventPointId() {
        return eventPointId;
    }

    public void setEventPointId(Integer eventPointId) {
        this.eventPointId = eventPointId;
    }

    public String getEventPointName() {
        return eventPointName;
    }

    public void setEventPointName(String eventPointName) {
        this.eventPointName = eventPointName;
    }

    public String getReaderName() {
        return readerName;
    }

    public void setReaderName(String readerName) {
        this.readerName = readerName;
    }

    public Short getVerifyModeNo() {
        return verifyModeNo;
    }

    public void setVerifyModeNo(Short verifyModeNo) {
        this.verifyModeNo = verifyModeNo;
    }

    public String getVerifyModeName() {
        return verifyModeName;
    }

    public void setVerifyModeName(String verifyModeName) {
        this.verifyModeName = verifyModeName;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getDeptName() {
        return deptName;
    }

    public void setDeptName(String deptName) {
        this.deptName = deptName;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public Short getTriggerCond() {
        return triggerCond;
    }

    public void setTriggerCond(Short triggerCond) {
        this.triggerCond = triggerCond;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Integer getLogId() {
        return logId;
    }

    public void setLogId(Integer logId) {
        this.logId = logId;
    }

    public String getUniqueKey() {
        return uniqueKey;
    }

    public void setUniqueKey(String uniqueKey) {
        this.uniqueKey = uniqueKey;
    }

    public String getAccZone() {
        return accZone;
    }

    public void setAccZone(String accZone) {
        this.accZone = accZone;
    }

    public String getVidLinkageHandle() {
        return vidLinkageHandle;
    }

    public void setVidLinkageHandle(String vidLinkageHandle) {
        this.vidLinkageHandle = vidLinkageHandle;
    }

    public Integer getCaptureTime() {
        return captureTime;
    }

    public void setCaptureTime(Integer captureTime) {
        this.captureTime = captureTime;
    }

    /** Video devices to pop up for this event; not stored. */
    protected transient JSONArray vidDevices;

    public JSONArray getVidDevices() {
        return vidDevices;
    }

    public void setVidDevices(JSONArray vidDevices) {
        this.vidDevices = vidDevices;
    }

    /**
     * Copies the person's number, names and department name onto the event; null leaves them.
     */
    public void setPerson(PersPerson person) {
        if (person == null) {
            return;
        }
        this.pin = person.getPin();
        this.name = person.getName();
        this.lastName = person.getLastName();
        if (person.getDept() != null) {
            this.deptName = person.getDept().getName();
        }
    }

    /**
     * Level from the event number: 0 normal (below 20 or from 200), 1 warning (20 to 99 but 28),
     * 2 alarm (28 and 100 to 199). Same ranges as the normal/warning/alarm filters of the queries.
     */
    public int getEventLevel() {
        if (eventNo == null) {
            return 0;
        }
        int no = eventNo.intValue();
        if (no == 28 || (no >= 100 && no < 200)) {
            return 2;
        }
        if (no >= 20 && no < 100) {
            return 1;
        }
        return 0;
    }

}
