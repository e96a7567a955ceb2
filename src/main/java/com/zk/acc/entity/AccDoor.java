/*
 * Holds one door's configuration as a serializable bean: its number and name, the device that owns
 * it, references to three AccTimeSeg records, lock and sensor timing, passwords, Wiegand input and
 * output formats, and the readers and rule sets linked to it. The only logic is compareTo, which
 * orders doors by doorNo so a sorted collection of doors follows door numbering. All collections
 * start empty, and every setter replaces the stored reference as given.
 */
package com.zk.acc.entity;

import com.zk.pers.entity.PersWiegandFmt;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AccDoor implements Serializable, Comparable<AccDoor> {

	private static final long serialVersionUID = 1L;

	/**
	 * Stays null until assigned; compareTo does not use it, so doors are ordered by doorNo only.
	 */
	private Integer id;

	/**
	 * Sort key for compareTo; it must be non-null on both doors being compared, since compareTo
	 * calls a method on it.
	 */
	private Short doorNo;

	private String name;

	/**
	 * Back-reference to the owning device; setDevice does not touch that device's doorList, so
	 * adding the door to the list is a separate step.
	 */
	private AccDevice device;

	// Many-to-one
	private AccTimeSeg activeTimeSeg;

	private AccTimeSeg passModeTimeSeg;

	private Short lockDelay;

	private Short actionInterval;

	private Short doorSensorStatus;

	private Short sensorDelay;

	/**
	 * backLock, isDisableAudio and enabled are boxed Booleans, so an unset door reports null, not
	 * false; callers unboxing them must handle that.
	 */
	private Boolean backLock;

	/**
	 * Stored as a plain Short code; this class does not check it against any set of allowed modes.
	 */
	private Short verifyMode;

	private String forcePwd;

	private String supperPwd;

	private Short inApbDuration;

	// Latch settings
	private Short latchDoorType;
	/**
	 * latchDoorType, latchTimeOut and latchTimeSeg are stored independently; no setter checks them
	 * against each other.
	 */
	private Short latchTimeOut;
	private AccTimeSeg latchTimeSeg;
	
	private Short readerType;

	private Short delayOpenTime;
	
	private Short extDelayDrivertime;
	
	private Boolean isDisableAudio;

	private Boolean enabled;
	
	/**
	 * The format object and wgInputType are set through separate setters, so the bean does not
	 * keep them consistent; the same pairing holds for wgOutputFmt and wgOutputType.
	 */
	private PersWiegandFmt wgInputFmt;
	
	private Short wgInputType;
	
	private PersWiegandFmt wgOutputFmt;
	
	private Short wgOutputType;
	
	private Short hostStatus;
	
	private Short combOpenInterval;
	
	private Short wgReversed;
		

	/**
	 * Collections start empty so their getters return an empty set rather than null until a setter
	 * stores something else.
	 */
	private Set<AccLevel> accLevelSet = new HashSet<AccLevel>();

	private Set<AccFirstOpen> accFirstOpenSet = new HashSet<AccFirstOpen>();

	private Set<AccCombOpenDoor> accCombOpenDoorSet = new HashSet<AccCombOpenDoor>();

	// One-to-many
	private List<AccReader> accReaderList = new ArrayList<AccReader>();

	private Set<AccGlobalInterlockGroup> accGlobalInterlockGroupSet = new HashSet<AccGlobalInterlockGroup>();
	
	/**
	 * Like the other sets, replaced wholesale by its setter, so code still holding the previous
	 * set no longer sees changes made through the door.
	 */
	private Set<AccVerifyModeRule> accVerifyModeRuleSet = new HashSet<AccVerifyModeRule>();

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public AccTimeSeg getActiveTimeSeg() {
		return activeTimeSeg;
	}

	public void setActiveTimeSeg(AccTimeSeg activeTimeSeg) {
		this.activeTimeSeg = activeTimeSeg;
	}

	public AccTimeSeg getPassModeTimeSeg() {
		return passModeTimeSeg;
	}

	public void setPassModeTimeSeg(AccTimeSeg passModeTimeSeg) {
		this.passModeTimeSeg = passModeTimeSeg;
	}

	public AccDevice getDevice() {
		return device;
	}

	public void setDevice(AccDevice device) {
		this.device = device;
	}

	
	
	public PersWiegandFmt getWgInputFmt() {
		return wgInputFmt;
	}

	public void setWgInputFmt(PersWiegandFmt wgInputFmt) {
		this.wgInputFmt = wgInputFmt;
	}

	public PersWiegandFmt getWgOutputFmt() {
		return wgOutputFmt;
	}

	public void setWgOutputFmt(PersWiegandFmt wgOutputFmt) {
		this.wgOutputFmt = wgOutputFmt;
	}

	public Short getWgInputType() {
		return wgInputType;
	}

	public void setWgInputType(Short wgInputType) {
		this.wgInputType = wgInputType;
	}

	public Short getWgOutputType() {
		return wgOutputType;
	}

	public void setWgOutputType(Short wgOutputType) {
		this.wgOutputType = wgOutputType;
	}

	public Short getDoorNo() {
		return doorNo;
	}

	public void setDoorNo(Short doorNo) {
		this.doorNo = doorNo;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Short getLockDelay() {
		return lockDelay;
	}

	public void setLockDelay(Short lockDelay) {
		this.lockDelay = lockDelay;
	}

	public Short getActionInterval() {
		return actionInterval;
	}

	public void setActionInterval(Short actionInterval) {
		this.actionInterval = actionInterval;
	}

	public Short getDoorSensorStatus() {
		return doorSensorStatus;
	}

	public void setDoorSensorStatus(Short doorSensorStatus) {
		this.doorSensorStatus = doorSensorStatus;
	}

	public Short getSensorDelay() {
		return sensorDelay;
	}

	public void setSensorDelay(Short sensorDelay) {
		this.sensorDelay = sensorDelay;
	}

	public Boolean getBackLock() {
		return backLock;
	}

	public void setBackLock(Boolean backLock) {
		this.backLock = backLock;
	}

	public Short getVerifyMode() {
		return verifyMode;
	}

	public void setVerifyMode(Short verifyMode) {
		this.verifyMode = verifyMode;
	}

	public String getForcePwd() {
		return forcePwd;
	}

	public void setForcePwd(String forcePwd) {
		this.forcePwd = forcePwd;
	}

	public String getSupperPwd() {
		return supperPwd;
	}

	public void setSupperPwd(String supperPwd) {
		this.supperPwd = supperPwd;
	}

	public Short getInApbDuration() {
		return inApbDuration;
	}

	public void setInApbDuration(Short inApbDuration) {
		this.inApbDuration = inApbDuration;
	}

	public Short getLatchDoorType() {
		return this.latchDoorType;
	}

	public void setLatchDoorType(Short latchDoorType) {
		this.latchDoorType = latchDoorType;
	}

	public Short getLatchTimeOut() {
		return this.latchTimeOut;
	}

	public void setLatchTimeOut(Short latchTimeOut) {
		this.latchTimeOut = latchTimeOut;
	}

	public Short getDelayOpenTime() {
		return delayOpenTime;
	}

	public void setDelayOpenTime(Short delayOpenTime) {
		this.delayOpenTime = delayOpenTime;
	}

	public Short getExtDelayDrivertime() {
		return this.extDelayDrivertime;
	}

	public void setExtDelayDrivertime(Short extDelayDrivertime) {
		this.extDelayDrivertime = extDelayDrivertime;
	}

	public Set<AccLevel> getAccLevelSet() {
		return accLevelSet;
	}

	public void setAccLevelSet(Set<AccLevel> accLevelSet) {
		this.accLevelSet = accLevelSet;
	}

	public Set<AccFirstOpen> getAccFirstOpenSet() {
		return accFirstOpenSet;
	}

	public void setAccFirstOpenSet(Set<AccFirstOpen> accFirstOpenSet) {
		this.accFirstOpenSet = accFirstOpenSet;
	}

	public Set<AccCombOpenDoor> getAccCombOpenDoorSet() {
		return accCombOpenDoorSet;
	}

	public void setAccCombOpenDoorSet(Set<AccCombOpenDoor> accCombOpenDoorSet) {
		this.accCombOpenDoorSet = accCombOpenDoorSet;
	}

	public List<AccReader> getAccReaderList() {
		return accReaderList;
	}

	/**
	 * Replaces the whole reader list with the given reference; the list keeps whatever order it is
	 * given, and AccReader's compareTo orders readers by id if a sort is needed.
	 */
	public void setAccReaderList(List<AccReader> accReaderSet) {
		this.accReaderList = accReaderSet;
	}

	public Short getHostStatus() {
		return hostStatus;
	}

	public void setHostStatus(Short hostStatus) {
		this.hostStatus = hostStatus;
	}

	public Short getReaderType() {
		return readerType;
	}

	public void setReaderType(Short readerType) {
		this.readerType = readerType;
	}

	public Set<AccGlobalInterlockGroup> getAccGlobalInterlockGroupSet() {
		return accGlobalInterlockGroupSet;
	}

	public void setAccGlobalInterlockGroupSet(
			Set<AccGlobalInterlockGroup> accGlobalInterlockGroupSet) {
		this.accGlobalInterlockGroupSet = accGlobalInterlockGroupSet;
	}

	public Boolean getIsDisableAudio() {
		return isDisableAudio;
	}

	public void setIsDisableAudio(Boolean isDisableAudio) {
		this.isDisableAudio = isDisableAudio;
	}

	public Short getCombOpenInterval() {
		return combOpenInterval;
	}

	public void setCombOpenInterval(Short combOpenInterval) {
		this.combOpenInterval = combOpenInterval;
	}

	public Boolean getEnabled() {
		return enabled;
	}
	
	public void setEnabled(Boolean enabled) {
		this.enabled = enabled;
	}

	public AccTimeSeg getLatchTimeSeg() {
		return latchTimeSeg;
	}

	public void setLatchTimeSeg(AccTimeSeg latchTimeSeg) {
		this.latchTimeSeg = latchTimeSeg;
	}

	public Set<AccVerifyModeRule> getAccVerifyModeRuleSet() {
		return accVerifyModeRuleSet;
	}

	public void setAccVerifyModeRuleSet(Set<AccVerifyModeRule> accVerifyModeRuleSet) {
		this.accVerifyModeRuleSet = accVerifyModeRuleSet;
	}

	public Short getWgReversed() {
		return wgReversed;
	}

	public void setWgReversed(Short wgReversed) {
		this.wgReversed = wgReversed;
	}

	/**
	 * Delegates to Short.compareTo, which returns the difference of the two numbers: door 1
	 * against door 3 gives -2, so door 1 sorts first; a null doorNo on either side throws
	 * NullPointerException.
	 */
	@Override
	public int compareTo(AccDoor door) {
		return  this.getDoorNo().compareTo(door.getDoorNo());
	}
}
