/*
 * Holds one person as a serializable bean: identity and contact strings, a boxed type code, a link
 * to its PersDepartment object and the set of its PersCard objects. Every field is boxed or an
 * object, so any of them may be null; the card set is the one field that starts non-null.
 */
package com.zk.pers.entity;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * A person of the personnel module: number (pin), names, password, photo, contact and
 * department, and the cards issued to it.
 */
public class PersPerson implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer id;

    /**
     * Person number. PersPersonUtil.isPersonPin accepts only alphanumeric text of at most
     * PersConstUtil.PIN_MAX_LENGTH (23) characters, but this setter checks nothing.
     */
    private String pin;

    private String name;

    private String lastName;

    private String gender;

    /**
     * Stored exactly as given; nothing in this class hashes or checks it.
     */
    private String personPwd;

    private String idCard;

    private String email;

    /**
     * Boxed Boolean, so null is distinct from false, and unboxing a null in a condition throws
     * NullPointerException.
     */
    private Boolean isSendMail;

    private String mobilePhone;

    private String photoPath;

    private Short personType;

    private PersDepartment dept;

    /**
     * Starts as an empty HashSet, so getPersCardSet returns a set that can be added to without a
     * null check, unless setPersCardSet was given null. Membership depends on PersCard's equals
     * and hashCode.
     */
    private Set<PersCard> persCardSet = new HashSet<PersCard>();

    public PersPerson() {
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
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

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getPersonPwd() {
        return personPwd;
    }

    public void setPersonPwd(String personPwd) {
        this.personPwd = personPwd;
    }

    public String getIdCard() {
        return idCard;
    }

    public void setIdCard(String idCard) {
        this.idCard = idCard;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public Boolean getIsSendMail() {
        return isSendMail;
    }

    public void setIsSendMail(Boolean isSendMail) {
        this.isSendMail = isSendMail;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public void setMobilePhone(String mobilePhone) {
        this.mobilePhone = mobilePhone;
    }

    public String getPhotoPath() {
        return photoPath;
    }

    public void setPhotoPath(String photoPath) {
        this.photoPath = photoPath;
    }

    public Short getPersonType() {
        return personType;
    }

    public void setPersonType(Short personType) {
        this.personType = personType;
    }

    public PersDepartment getDept() {
        return dept;
    }

    public void setDept(PersDepartment dept) {
        this.dept = dept;
    }

    public Set<PersCard> getPersCardSet() {
        return persCardSet;
    }

    /**
     * Stores the caller's set itself, so later changes made through either reference are shared.
     */
    public void setPersCardSet(Set<PersCard> persCardSet) {
        this.persCardSet = persCardSet;
    }
}
