/*
 * Entity of one queued mail, kept as a plain serializable bean. The full constructor fills
 * everything but the id when a mail is queued; the setters fill or change single fields later. No
 * field is checked or defaulted, so any of them may be null until it is set.
 */
package com.zk.base.entity;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * A mail to send: receiver, subject, content, attachment paths (separated by "|"), when it was
 * queued and sent, and its state (see BaseConstUtil.SEND_*).
 */
public class BaseMail implements Serializable {

    /**
     * A fixed version number keeps earlier serialized instances readable as long as the fields
     * stay compatible.
     */
    private static final long serialVersionUID = 1L;

    private Integer id;

    private String receiver;

    private String subject;

    private String content;

    private String attachments;

    private Timestamp createTime;

    private Timestamp sendTime;

    /**
     * Holds BaseConstUtil.SEND_WAIT (0), SEND_SUCCESS (1) or SEND_FAILED (2). It is a boxed Short,
     * so it is null until set.
     */
    private Short status;

    public BaseMail() {
    }

    /**
     * The id is not a parameter and stays null here; only setId gives it a value.
     */
    public BaseMail(String receiver, String subject, String content, String attachments, Timestamp createTime,
            Timestamp sendTime, Short status) {
        this.receiver = receiver;
        this.subject = subject;
        this.content = content;
        this.attachments = attachments;
        this.createTime = createTime;
        this.sendTime = sendTime;
        this.status = status;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getReceiver() {
        return receiver;
    }

    public void setReceiver(String receiver) {
        this.receiver = receiver;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getAttachments() {
        return attachments;
    }

    public void setAttachments(String attachments) {
        this.attachments = attachments;
    }

    public Timestamp getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Timestamp createTime) {
        this.createTime = createTime;
    }

    public Timestamp getSendTime() {
        return sendTime;
    }

    public void setSendTime(Timestamp sendTime) {
        this.sendTime = sendTime;
    }

    public Short getStatus() {
        return status;
    }

    public void setStatus(Short status) {
        this.status = status;
    }
}
