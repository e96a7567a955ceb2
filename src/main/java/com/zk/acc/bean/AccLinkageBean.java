/*
 * Holds the linkage edit form as plain fields, with no checks or logic. Every field starts null
 * and stays null until its setter runs. The array fields keep the form's multi-valued inputs
 * (input points, output points, trigger events and mail addresses) as separate strings.
 */
package com.zk.acc.bean;

import java.io.Serializable;

/**
 * Form data of a linkage edit: input and output points, trigger events, door and aux-output action
 * type and time, mail addresses and the video pop-up, record and capture settings.
 */
public class AccLinkageBean implements Serializable {
    /**
     * An explicit version id keeps serialized instances readable after compatible class changes;
     * without it the JVM would compute one from the class's shape.
     */
    private static final long serialVersionUID = 1L;

    /**
     * The array getters and setters hand over the same array object, so a change made through one
     * reference shows through every other reference.
     */
    private String[] inputsAddr;
    private String[] outputsAddr;
    private String[] triggerCondArray;
    /**
     * Action types and times are Short, so each can hold only values from -32768 to 32767.
     */
    private Short doorActionType;
    private Short doorActionTime;
    private Short auxoutActionType;
    private Short auxoutActionTime;
    /**
     * Unlike the global linkage form, which keeps all addresses in one separated string, the
     * addresses here arrive already split, one per element.
     */
    private String[] mailAddr;
    private Integer popUpTime;
    private Integer recordTime;
    /**
     * capture is kept as text while captureTime is a number; each has its own setter, and nothing
     * here ties one to the other.
     */
    private String capture;
    private Integer captureTime;

    public AccLinkageBean() {
    }

    public String[] getInputsAddr() {
        return inputsAddr;
    }

    public void setInputsAddr(String[] inputsAddr) {
        this.inputsAddr = inputsAddr;
    }

    public String[] getOutputsAddr() {
        return outputsAddr;
    }

    public void setOutputsAddr(String[] outputsAddr) {
        this.outputsAddr = outputsAddr;
    }

    public String[] getTriggerCondArray() {
        return triggerCondArray;
    }

    public void setTriggerCondArray(String[] triggerCondArray) {
        this.triggerCondArray = triggerCondArray;
    }

    public Short getDoorActionType() {
        return doorActionType;
    }

    public void setDoorActionType(Short doorActionType) {
        this.doorActionType = doorActionType;
    }

    public Short getDoorActionTime() {
        return doorActionTime;
    }

    public void setDoorActionTime(Short doorActionTime) {
        this.doorActionTime = doorActionTime;
    }

    public Short getAuxoutActionType() {
        return auxoutActionType;
    }

    public void setAuxoutActionType(Short auxoutActionType) {
        this.auxoutActionType = auxoutActionType;
    }

    public Short getAuxoutActionTime() {
        return auxoutActionTime;
    }

    public void setAuxoutActionTime(Short auxoutActionTime) {
        this.auxoutActionTime = auxoutActionTime;
    }

    public String[] getMailAddr() {
        return mailAddr;
    }

    public void setMailAddr(String[] mailAddr) {
        this.mailAddr = mailAddr;
    }

    public Integer getPopUpTime() {
        return popUpTime;
    }

    public void setPopUpTime(Integer popUpTime) {
        this.popUpTime = popUpTime;
    }

    public Integer getRecordTime() {
        return recordTime;
    }

    public void setRecordTime(Integer recordTime) {
        this.recordTime = recordTime;
    }

    public String getCapture() {
        return capture;
    }

    public void setCapture(String capture) {
        this.capture = capture;
    }

    public Integer getCaptureTime() {
        return captureTime;
    }

    public void setCaptureTime(Integer captureTime) {
        this.captureTime = captureTime;
    }
}
