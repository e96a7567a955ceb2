package com.zk.acc.bean;

import com.zk.base.entity.BaseMediaFile;

import java.io.Serializable;

/**
 * Form data of a global linkage's media and video actions: mail addresses (separated by "," or ";"),
 * the audio file (uploaded, or chosen by fileId when fileOpType is "select") and the pop-up, record
 * and capture times (null when the action is not wanted).
 */
public class AccGlobalLinkageBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private String mailAddr;
    private BaseMediaFile baseMediaFile;
    private String fileOpType;
    private String fileId;
    private Integer popUpTime;
    private Integer recordTime;
    private Integer captureTime;

    public AccGlobalLinkageBean() {
    }

    public String getMailAddr() {
        return mailAddr;
    }

    public void setMailAddr(String mailAddr) {
        this.mailAddr = mailAddr;
    }

    public BaseMediaFile getBaseMediaFile() {
        return baseMediaFile;
    }

    public void setBaseMediaFile(BaseMediaFile baseMediaFile) {
        this.baseMediaFile = baseMediaFile;
    }

    public String getFileOpType() {
        return fileOpType;
    }

    public void setFileOpType(String fileOpType) {
        this.fileOpType = fileOpType;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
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

    public Integer getCaptureTime() {
        return captureTime;
    }

    public void setCaptureTime(Integer captureTime) {
        this.captureTime = captureTime;
    }
}
