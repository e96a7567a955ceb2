package com.zk.bll.entity;

import com.zk.base.entity.BaseArea;

import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

/**
 * Device shared by the device modules: identity, connection settings and the collections every
 * kind of panel has. A is the aux-input type, O the device-option type, V the verify-mode type.
 */
public class Device<A, O, V> implements Serializable {
    private static final long serialVersionUID = 1L;

    protected Integer id;
    /** Serial number, unique per device. */
    protected String sn;
    /** Name given to the device by the user. */
    protected String alias;
    /** Model name the device reports (~DeviceName). */
    protected String deviceName;
    /** Device family code the device reports. */
    protected Short machineType;
    /** Communication type: 1 TCP/IP, 2 RS485, 3 push. */
    protected Short commType;
    protected String ipAddress;
    protected Integer ipPort;
    protected String subnetMask;
    protected String gateway;
    /** Communication password of the device. */
    protected String commPwd;
    /** Serial port number (RS485 devices). */
    protected Short comPort;
    /** RS485 address (RS485 devices). */
    protected Short comAddress;
    /** Serial baud rate (RS485 devices). */
    protected Integer baudrate;
    /** Firmware version the device reports. */
    protected String fwVersion;
    protected Boolean enabled;
    /** Area the device belongs to. */
    protected BaseArea baseArea;
    /** Auxiliary inputs of the device. */
    protected Set<A> auxInSet = new HashSet<A>();
    /** Parameters (options) the device reported or was given. */
    protected Set<O> optionSet = new HashSet<O>();
    /** Verification modes the device supports. */
    protected Set<V> verifyModeSet = new HashSet<V>();

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getSn() {
        return sn;
    }

    public void setSn(String sn) {
        this.sn = sn;
    }

    public String getAlias() {
        return alias;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public Short getMachineType() {
        return machineType;
    }

    public void setMachineType(Short machineType) {
        this.machineType = machineType;
    }

    public Short getCommType() {
        return commType;
    }

    public void setCommType(Short commType) {
        this.commType = commType;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public Integer getIpPort() {
        return ipPort;
    }

    public void setIpPort(Integer ipPort) {
        this.ipPort = ipPort;
    }

    public String getSubnetMask() {
        return subnetMask;
    }

    public void setSubnetMask(String subnetMask) {
        this.subnetMask = subnetMask;
    }

    public String getGateway() {
        return gateway;
    }

    public void setGateway(String gateway) {
        this.gateway = gateway;
    }

    public String getCommPwd() {
        return commPwd;
    }

    public void setCommPwd(String commPwd) {
        this.commPwd = commPwd;
    }

    public Short getComPort() {
        return comPort;
    }

    public void setComPort(Short comPort) {
        this.comPort = comPort;
    }

    public Short getComAddress() {
        return comAddress;
    }

    public void setComAddress(Short comAddress) {
        this.comAddress = comAddress;
    }

    public Integer getBaudrate() {
        return baudrate;
    }

    public void setBaudrate(Integer baudrate) {
        this.baudrate = baudrate;
    }

    public String getFwVersion() {
        return fwVersion;
    }

    public void setFwVersion(String fwVersion) {
        this.fwVersion = fwVersion;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public BaseArea getBaseArea() {
        return baseArea;
    }

    public void setBaseArea(BaseArea baseArea) {
        this.baseArea = baseArea;
    }

    public Set<A> getAuxInSet() {
        return auxInSet;
    }

    public void setAuxInSet(Set<A> auxInSet) {
        this.auxInSet = auxInSet;
    }

    public Set<O> getOptionSet() {
        return optionSet;
    }

    public void setOptionSet(Set<O> optionSet) {
        this.optionSet = optionSet;
    }

    public Set<V> getVerifyModeSet() {
        return verifyModeSet;
    }

    public void setVerifyModeSet(Set<V> verifyModeSet) {
        this.verifyModeSet = verifyModeSet;
    }


}
