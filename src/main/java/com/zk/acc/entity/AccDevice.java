/*
 * Holds an access-control device's settings on top of the generic Device base, together with the
 * doors, auxiliary outputs, interlocks, linkages, anti-passback rules and events attached to it.
 * Devices form a tree through parentDevice and childDevices, which getParentNode and
 * getChildrenNode hand to TreeGridNode consumers. Besides plain accessors, a few methods derive
 * values from inherited fields: the network connect mode from the option set, an RS485 label from
 * the serial settings, and the connection state looked up by serial number.
 */
package com.zk.acc.entity;

import com.zk.acc.util.AccDeviceUtil;
import com.zk.bll.entity.Device;
import com.zk.common.bean.TreeGridNode;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AccDevice extends Device<AccAuxIn, AccDeviceOption, AccDeviceVerifyMode> implements Serializable,TreeGridNode{
	private static final long serialVersionUID = 1L;

	private Short acpanelType;
	
	private Boolean fourToTwo;
	
	private AccDSTime accDSTime;	
	
	private String timeZone;
	
	private Boolean isRegistrationDevice;
	
	private String macAddress;
	
	/**
	 * Upward link of the device tree; setParentDevice does not add this device to the parent's
	 * childDevices, so both sides are set separately.
	 */
	private AccDevice parentDevice;
	
	private Short iconType;
	
	private Integer wgReaderId;

	// One-to-many
	private List<AccDoor> doorList = new ArrayList<AccDoor>();

	
	private Set<AccAuxOut> accAuxOutSet = new HashSet<AccAuxOut>();
	
	private Set<AccInterlock> accInterlockSet = new HashSet<AccInterlock>();

	private Set<AccLinkage> accLinkageSet = new HashSet<AccLinkage>();
	
	private Set<AccAntiPassback> accAntiPassback = new HashSet<AccAntiPassback>();
	
	private Set<AccDeviceEvent> eventSet = new HashSet<AccDeviceEvent>();
	
	/**
	 * Unlike the other collections this one starts null, so callers must check it before
	 * iterating.
	 */
	private Set<AccLinkageIndex> linkageIndex;
	
	/**
	 * Children returned by getChildrenNode; a device with none yields this empty list rather than
	 * null unless a setter replaced it.
	 */
	private List<AccDevice> childDevices=new ArrayList<AccDevice>();
	
	
	public AccDevice() {
	}

	/**
	 * Sets only the serial number and communication type, both inherited from Device; every other
	 * field keeps its default.
	 */
	public AccDevice(String sn, Short commType) {
		this.sn = sn;
		this.commType = commType;
	}

	public Short getAcpanelType() {
		return acpanelType;
	}

	public void setAcpanelType(Short acpanelType) {
		this.acpanelType = acpanelType;
	}

	public Boolean getFourToTwo() {
		return fourToTwo;
	}

	public void setFourToTwo(Boolean fourToTwo) {
		this.fourToTwo = fourToTwo;
	}

	public List<AccDoor> getDoorList() {
		return doorList;
	}

	public void setDoorList(List<AccDoor> doorList) {
		this.doorList = doorList;
	}

	
	public Set<AccAuxOut> getAccAuxOutSet() {
		return accAuxOutSet;
	}

	public void setAccAuxOutSet(Set<AccAuxOut> accAuxOutSet) {
		this.accAuxOutSet = accAuxOutSet;
	}

	public Set<AccInterlock> getAccInterlockSet() {
		return accInterlockSet;
	}

	public void setAccInterlockSet(Set<AccInterlock> accInterlockSet) {
		this.accInterlockSet = accInterlockSet;
	}

	
	public Set<AccLinkage> getAccLinkageSet() {
		return accLinkageSet;
	}

	public void setAccLinkageSet(Set<AccLinkage> accLinkageSet) {
		this.accLinkageSet = accLinkageSet;
	}

	public Set<AccAntiPassback> getAccAntiPassback() {
		return accAntiPassback;
	}

	public void setAccAntiPassback(Set<AccAntiPassback> accAntiPassback) {
		this.accAntiPassback = accAntiPassback;
	}

	public Set<AccDeviceEvent> getEventSet() {
		return eventSet;
	}

	public void setEventSet(Set<AccDeviceEvent> eventSet) {
		this.eventSet = eventSet;
	}

	public AccDSTime getAccDSTime() {
		return accDSTime;
	}

	public void setAccDSTime(AccDSTime accDSTime) {
		this.accDSTime = accDSTime;
	}

	public Set<AccLinkageIndex> getLinkageIndex() {
		return linkageIndex;
	}

	public void setLinkageIndex(Set<AccLinkageIndex> linkageIndex) {
		this.linkageIndex = linkageIndex;
	}

	public String getTimeZone() {
		return timeZone;
	}

	public void setTimeZone(String timeZone) {
		this.timeZone = timeZone;
	}

	public Boolean getIsRegistrationDevice() {
		return isRegistrationDevice;
	}

	public void setIsRegistrationDevice(Boolean isRegistrationDevice) {
		this.isRegistrationDevice = isRegistrationDevice;
	}

	public AccDevice getParentDevice() {
		return parentDevice;
	}

	public void setParentDevice(AccDevice parentDevice) {
		this.parentDevice = parentDevice;
	}

	public String getMacAddress() {
		return macAddress;
	}

	public void setMacAddress(String macAddress) {
		this.macAddress = macAddress;
	}

	public List<AccDevice> getChildDevices() {
		return childDevices;
	}

	public void setChildDevices(List<AccDevice> childDevices) {
		this.childDevices = childDevices;
	}

	/**
	 * Returns the value of the first option named NetConnectMode parsed as an int, or 0 when no
	 * such option exists; a non-numeric value throws NumberFormatException from parseInt.
	 */
	public int getNetConnectMode(){
		for(AccDeviceOption option : optionSet){
			if("NetConnectMode".equals(option.getName())){
				return Integer.parseInt(option.getValue());
			}
		}
		
		return 0;
	}

	/**
	 * Builds a serial-line label only when port, address and baud rate are all set, otherwise
	 * returns an empty string; for example port 1, address 2 and 9600 give COM1(2) 9600.
	 */
	public String getRs485Param(){
		if(comPort == null || comAddress == null || baudrate == null){
			return "";
		}
		
		return String.format("COM%s(%s) %s", comPort,  comAddress , baudrate);
	}
	
	@Override
	public List<?> getChildrenNode() {
		return this.childDevices;
	}

	@Override
	public Object getParentNode() {
		return this.parentDevice;
	}
	
	/**
	 * The state is not stored on the entity: each call asks AccDeviceUtil using this device's
	 * serial number.
	 */
	public short getConnectState(){
		return AccDeviceUtil.getDevConnectState(this.sn);
	}

	public Short getIconType() {
		return this.iconType;
	}

	public void setIconType(Short iconType) {
		this.iconType = iconType;
	}

	public Integer getWgReaderId() {
		return wgReaderId;
	}

	public void setWgReaderId(Integer wgReaderId) {
		this.wgReaderId = wgReaderId;
	}

	
	
}
