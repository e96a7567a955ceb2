package com.zk.acc.bean;

import java.io.Serializable;

import org.apache.commons.lang.StringUtils;
import org.codehaus.jettison.json.JSONObject;

/**
 * Background verification request of a device, as the device service posts it: the device serial
 * number and the fields of the verification record ("pin", "cardno", "eventaddr" = door number,
 * "inoutstate" = reader in/out state, "verifytype", "time"). Missing fields stay null.
 */
public class AccGlobalVerifyBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String sn;
    private String pin;
    private String cardNo;
    private Short eventAddr;
    private Short readerState;
    private Short verifyType;
    private String eventTime;

    public AccGlobalVerifyBean() {
    }

    /**
     * Reads the request fields from the posted JSON; the serial number is taken from "sn" or "SN".
     * A number field that is present but not numeric throws NumberFormatException.
     */
    public AccGlobalVerifyBean(JSONObject rtMsg) {
        this.sn = text(rtMsg, rtMsg.has("sn") ? "sn" : "SN");
        this.pin = text(rtMsg, "pin");
        this.cardNo = text(rtMsg, "cardno");
        this.eventAddr = number(rtMsg, "eventaddr");
        this.readerState = number(rtMsg, "inoutstate");
        this.verifyType = number(rtMsg, "verifytype");
        this.eventTime = text(rtMsg, "time");
    }

    private static String text(JSONObject json, String key) {
        String value = json.optString(key, null);
        return StringUtils.isBlank(value) ? null : value.trim();
    }

    private static Short number(JSONObject json, String key) {
        String value = text(json, key);
        return value == null ? null : Short.valueOf(value);
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getCardNo() {
        return cardNo;
    }

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public Short getEventAddr() {
        return eventAddr;
    }

    public void setEventAddr(Short eventAddr) {
        this.eventAddr = eventAddr;
    }

    public Short getReaderState() {
        return readerState;
    }

    public void setReaderState(Short readerState) {
        this.readerState = readerState;
    }

    public Short getVerifyType() {
        return verifyType;
    }

    public void setVerifyType(Short verifyType) {
        this.verifyType = verifyType;
    }

    public String getEventTime() {
        return eventTime;
    }

    public void setEventTime(String eventTime) {
        this.eventTime = eventTime;
    }
}
