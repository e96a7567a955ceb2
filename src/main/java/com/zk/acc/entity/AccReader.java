/*
 * Describes one reader attached to a door: its number, communication settings (type, address, IP,
 * port, MAC, multicast), encryption flag, zone, and the route and option sets it belongs to.
 * compareTo orders readers by id, which lets a door's reader list be sorted.
 */
package com.zk.acc.entity;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

public class AccReader implements Serializable, Comparable<AccReader> {
	private static final long serialVersionUID = 1L;
	private Integer id;
	/**
	 * Back-reference to the owning door; setDoor does not add the reader to that door's
	 * accReaderList.
	 */
	private AccDoor door; // Many-to-one
	private String name;
	private Short readerNo;
	//用于获取读头门磁状态
	private Short readerState;
	
	private AccReaderZone accReaderZone;
	
	private Short commType;
	private Short commAddress;
	/**
	 * Network settings are kept as plain strings and are not validated here.
	 */
	private String ip;
	private Short port;
	private String mac;
	private String multicast;
	/**
	 * Boxed, so an unset reader reports null instead of false.
	 */
	private Boolean readerEncrypt;

	/**
	 * Both sets start empty so their getters return an empty set rather than null until a setter
	 * stores something else.
	 */
	private Set<AccRouteReader> accRouteReaderSet = new HashSet<AccRouteReader>();

	private Set<AccReaderOption> accReaderOptionSet = new HashSet<AccReaderOption>();

	public Integer getId() {
		return id;
	}

	public void setId(Integer id) {
		this.id = id;
	}

	public AccDoor getDoor() {
		return door;
	}

	public void setDoor(AccDoor door) {
		this.door = door;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public Short getReaderNo() {
		return readerNo;
	}

	public void setReaderNo(Short readerNo) {
		this.readerNo = readerNo;
	}

	public Short getReaderState() {
		return readerState;
	}

	public void setReaderState(Short readerState) {
		this.readerState = readerState;
	}

	public AccReaderZone getAccReaderZone() {
		return accReaderZone;
	}

	public void setAccReaderZone(AccReaderZone accReaderZone) {
		this.accReaderZone = accReaderZone;
	}

	public Set<AccRouteReader> getAccRouteReaderSet() {
		return accRouteReaderSet;
	}

	public void setAccRouteReaderSet(Set<AccRouteReader> accRouteReaderSet) {
		this.accRouteReaderSet = accRouteReaderSet;
	}

	public Short getCommType() {
		return commType;
	}

	public void setCommType(Short commType) {
		this.commType = commType;
	}

	public Short getCommAddress() {
		return commAddress;
	}

	public void setCommAddress(Short commAddress) {
		this.commAddress = commAddress;
	}

	public String getIp() {
		return ip;
	}

	public void setIp(String ip) {
		this.ip = ip;
	}

	public Short getPort() {
		return port;
	}

	public void setPort(Short port) {
		this.port = port;
	}

	public String getMac() {
		return mac;
	}

	public void setMac(String mac) {
		this.mac = mac;
	}

	public String getMulticast() {
		return multicast;
	}

	public void setMulticast(String multicast) {
		this.multicast = multicast;
	}

	/**
	 * Returns the difference of the two ids, so a negative result puts this reader first: id 4
	 * against id 9 gives -5; both ids must be set, since unboxing a null id throws
	 * NullPointerException.
	 */
	@Override
	public int compareTo(AccReader accReader) {
		return this.id - accReader.getId();
	}

	public Boolean getReaderEncrypt() {
		return readerEncrypt;
	}

	public void setReaderEncrypt(Boolean readerEncrypt) {
		this.readerEncrypt = readerEncrypt;
	}

	public Set<AccReaderOption> getAccReaderOptionSet() {
		return accReaderOptionSet;
	}

	public void setAccReaderOptionSet(Set<AccReaderOption> accReaderOptionSet) {
		this.accReaderOptionSet = accReaderOptionSet;
	}
	
}
