/*
 * Persistent holder of one biometric template row, with plain accessors and no logic of its own.
 */
package com.zk.pers.entity;

import java.io.Serializable;

/**
 * A biometric template of a person: type (1 fingerprint, 2 face, 7 finger vein...), template
 * number and index, validity or duress flag, algorithm version and template data.
 */
public class PersBioTemplate implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer id;

    /**
     * Owner of the template; the service looks templates up by person.pin through this
     * association.
     */
    private PersPerson person;

    private Short bioType;

    /**
     * Template number and index as the service stores them: blank device text becomes 0, and
     * biodata templates are stored at index 0.
     */
    private Short templateNo;

    private Short templateNoIndex;

    /**
     * BIO_VALID, or, for finger vein records, the numeric duress value the device sent.
     */
    private Short validType;

    /**
     * Null on the finger vein and face records the service stores; the biodata calls match on it.
     */
    private String version;

    private String template;

    public PersBioTemplate() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public PersPerson getPerson() {
        return person;
    }

    public void setPerson(PersPerson person) {
        this.person = person;
    }

    public Short getBioType() {
        return bioType;
    }

    public void setBioType(Short bioType) {
        this.bioType = bioType;
    }

    public Short getTemplateNo() {
        return templateNo;
    }

    public void setTemplateNo(Short templateNo) {
        this.templateNo = templateNo;
    }

    public Short getTemplateNoIndex() {
        return templateNoIndex;
    }

    public void setTemplateNoIndex(Short templateNoIndex) {
        this.templateNoIndex = templateNoIndex;
    }

    public Short getValidType() {
        return validType;
    }

    public void setValidType(Short validType) {
        this.validType = validType;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getTemplate() {
        return template;
    }

    public void setTemplate(String template) {
        this.template = template;
    }
}
