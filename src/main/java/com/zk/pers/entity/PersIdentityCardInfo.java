package com.zk.pers.entity;

import java.io.Serializable;
import java.sql.Timestamp;

/**
 * Identity card data read by a device's ID card reader: the card's physical number (SN_Num),
 * identity number (ID_Num), name, and every field the reader reported, as JSON.
 */
public class PersIdentityCardInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer id;

    private String physicalNo;

    private String idNum;

    private String name;

    private String fields;

    private Timestamp readTime;

    public PersIdentityCardInfo() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getPhysicalNo() {
        return physicalNo;
    }

    public void setPhysicalNo(String physicalNo) {
        this.physicalNo = physicalNo;
    }

    public String getIdNum() {
        return idNum;
    }

    public void setIdNum(String idNum) {
        this.idNum = idNum;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFields() {
        return fields;
    }

    public void setFields(String fields) {
        this.fields = fields;
    }

    public Timestamp getReadTime() {
        return readTime;
    }

    public void setReadTime(Timestamp readTime) {
        this.readTime = readTime;
    }
}
