package com.zk.bll.bean;

import com.zk.cmd.biotemplate.CmdBiotemplateType;

/**
 * A person's biometric template as sent to or deleted from a device: the pin, the kind of
 * template, its number and index, the template data, its algorithm version and whether it is a
 * duress template. For deletes the pin may hold several pins joined by commas, and a null type
 * means every kind.
 */
public class BioTemplateBean {

    /** Valid type of a duress template (the devices' Valid=3). */
    public static final short VALID_TYPE_DURESS = 3;

    private Integer personId;

    private Integer templateId;

    private String pin;

    private CmdBiotemplateType type = CmdBiotemplateType.FINGERPRINT;

    private Short templateID;

    private Short templateIndex;

    private String template;

    private String version;

    private boolean duress;

    public BioTemplateBean() {
    }

    /**
     * Builds the bean from a row of the template query: [person id, pin, template row id, bio
     * type, template no, template no index, valid type, version, template].
     */
    public BioTemplateBean(Object[] row) {
        this.personId = row[0] == null ? null : Integer.valueOf(row[0].toString());
        this.pin = row[1] == null ? null : row[1].toString();
        this.templateId = row[2] == null ? null : Integer.valueOf(row[2].toString());
        if (row[3] != null) {
            CmdBiotemplateType rowType = CmdBiotemplateType.getFaceTypeByValue(Short.valueOf(row[3].toString()));
            this.type = rowType == null ? CmdBiotemplateType.FINGERPRINT : rowType;
        }
        this.templateID = row[4] == null ? null : Short.valueOf(row[4].toString());
        this.templateIndex = row[5] == null ? null : Short.valueOf(row[5].toString());
        this.duress = row[6] != null && Short.parseShort(row[6].toString()) == VALID_TYPE_DURESS;
        this.version = row[7] == null ? null : row[7].toString();
        this.template = row[8] == null ? null : row[8].toString();
    }

    public Integer getPersonId() {
        return personId;
    }

    public void setPersonId(Integer personId) {
        this.personId = personId;
    }

    /** Id of the stored template row, when the bean was read from one. */
    public Integer getTemplateId() {
        return templateId;
    }

    public void setTemplateId(Integer templateId) {
        this.templateId = templateId;
    }

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public CmdBiotemplateType getType() {
        return type;
    }

    public void setType(CmdBiotemplateType type) {
        this.type = type;
    }

    /** Template number (finger number for fingerprints and veins). */
    public Short getTemplateID() {
        return templateID;
    }

    public void setTemplateID(Short templateID) {
        this.templateID = templateID;
    }

    /** Index of the template within its number (several vein or face templates per number). */
    public Short getTemplateIndex() {
        return templateIndex;
    }

    public void setTemplateIndex(Short templateIndex) {
        this.templateIndex = templateIndex;
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public boolean isDuress() {
        return duress;
    }

    public void setDuress(boolean duress) {
        this.duress = duress;
    }
}
