/*
 * Carries one access-control person's data for queries. It is built either empty and filled
 * through setters, or from a positional Object[] row read by fixed index. The array constructor
 * turns missing text columns into empty strings, joins first and last name into one display name,
 * and converts two columns into "0"/"1" flag strings. verifyStyle is never set by either
 * constructor.
 */
package com.zk.acc.bean;

import com.zk.common.util.Validator;

import java.io.Serializable;
import java.util.Date;

/*******************************************************************************
 * Description:<br>
 * 人员查询条件类
 ******************************************************************************/
public class AccPersonOptBean implements Serializable{

	private static final long serialVersionUID = 1L;
	private String id;
	private String pin;
	private String name;
	private String lastName;
	private String personPwd;
	private String idCard;
	private String cardNo;
	private Date startTime;
	private Date endTime;
	private Short superAuth;
	private Integer groupId;
	private Boolean disabled;
	private Short privilege;
	private String delayPassage;
	private Boolean verifyStyle;
	private Short cardType;
	private String tempUser;
	private Short cardState;
	private String photoPath;

	/**
	 * Leaves every field null, including groupId and the flag strings that the array constructor
	 * would default.
	 */
	public AccPersonOptBean() {

	}

	/**
	 * The row must have at least 18 elements (indexes 0 to 17). Columns 9, 11, 12, 14, 16 and 17
	 * are cast directly, so a null there stays null but a value of another type throws
	 * ClassCastException. Column 15 is unboxed, so it must be a non-null Short.
	 */
	public AccPersonOptBean(Object[] personObj) {
		// Text columns that fail Validator.isNotNull become empty strings rather than null.
		this.id = Validator.isNotNull(personObj[0]) ? personObj[0].toString() : "";
		this.pin = Validator.isNotNull(personObj[1]) ? personObj[1].toString() : "";
		this.name = Validator.isNotNull(personObj[2]) ? personObj[2].toString() : "";
		// The name becomes first and last name joined by '#': "Ann" and "Lee" give "Ann#Lee", a
		// missing first name with "Lee" gives "#Lee", and a missing last name leaves "Ann".
		this.name += Validator.isNotNull(personObj[3]) ? "#" + personObj[3].toString() : "";
		// trim strips only whitespace at the ends; a '#' added above stays in place.
		this.name = this.name.trim();
		// Column 3 is also kept on its own, so lastName holds it even though name already includes
		// it.
		this.lastName = Validator.isNotNull(personObj[3]) ? personObj[3].toString() : "";
		this.personPwd = Validator.isNotNull(personObj[4]) ? personObj[4].toString() : "";
		this.idCard = Validator.isNotNull(personObj[5]) ? personObj[5].toString() : "";
		this.cardNo = Validator.isNotNull(personObj[6]) ? personObj[6].toString() : "";
		// The Date casts run only when the value passes the check, so a null column gives a null
		// time.
		this.startTime = Validator.isNotNull(personObj[7]) ? (Date) personObj[7] : null;
		this.endTime = Validator.isNotNull(personObj[8]) ? (Date) personObj[8] : null;
		this.superAuth = (Short) personObj[9];
		// A missing group id defaults to 0 instead of null.
		this.groupId = Validator.isNotNull(personObj[10]) ? (Integer) personObj[10] : 0;
		this.disabled = (Boolean) personObj[11];
		this.privilege = (Short) personObj[12];
		// Gives "1" only when column 13's string form is exactly "true": Boolean.TRUE gives "1",
		// "TRUE" or false gives "0", and a missing value gives "0".
		this.delayPassage = Validator.isNotNull(personObj[13]) ? ("true".equals(personObj[13].toString()) ? "1" : "0") : "0";
		this.cardType = (Short) personObj[14];
		// Any non-zero Short maps to "1": 0 gives "0", while 1 or 2 both give "1".
		this.tempUser = (Short) personObj[15] == 0 ? "0" : "1";
		this.cardState = (Short) personObj[16];
		this.photoPath = (String) personObj[17];
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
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

	public String getPersonPwd() {
		return personPwd;
	}

	public void setPersonPwd(String personPwd) {
		this.personPwd = personPwd;
	}

	public String getCardNo() {
		return cardNo;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public Short getSuperAuth() {
		return superAuth;
	}

	public void setSuperAuth(Short superAuth) {
		this.superAuth = superAuth;
	}


	public Integer getGroupId() {
		return groupId;
	}



	public void setGroupId(Integer groupId) {
		this.groupId = groupId;
	}

	public Boolean getDisabled() {
		return disabled;
	}

	public void setDisabled(Boolean disabled) {
		this.disabled = disabled;
	}

	public Short getPrivilege() {
		return privilege;
	}

	public void setPrivilege(Short privilege) {
		this.privilege = privilege;
	}

	public String getDelayPassage() {
		return delayPassage;
	}

	public void setDelayPassage(String delayPassage) {
		this.delayPassage = delayPassage;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String lastName) {
		this.lastName = lastName;
	}

	public Boolean getVerifyStyle() {
		return verifyStyle;
	}

	public void setVerifyStyle(Boolean verifyStyle) {
		this.verifyStyle = verifyStyle;
	}

	public Short getCardType() {
		return cardType;
	}

	public void setCardType(Short cardType) {
		this.cardType = cardType;
	}

	public String getTempUser() {
		return tempUser;
	}

	public void setTempUser(String tempUser) {
		this.tempUser = tempUser;
	}

	public Short getCardState() {
		return cardState;
	}

	public void setCardState(Short cardState) {
		this.cardState = cardState;
	}

	public String getIdCard() {
		return idCard;
	}

	public void setIdCard(String idCard) {
		this.idCard = idCard;
	}

	public String getPhotoPath() {
		return photoPath;
	}

	public void setPhotoPath(String photoPath) {
		this.photoPath = photoPath;
	}

}
