/*
 * Records what a push device reported about itself while it waits to be accepted: identity,
 * network and serial settings, firmware, time zone and raw JSON info. It also keeps a flag for
 * whether it has been authorized and two timestamps. All members are plain accessors with no
 * checks, so every field may be null until it is filled in.
 */
package com.zk.acc.entity;

import java.io.Serializable;
import java.util.Date;

/**
 * Push device that announced itself and waits for (or got) authorization to be added. devInfo holds
 * the device's JSON info as reported.
 */
public class AccDeviceAuthorize implements Serializable {
    private static final long serialVersionUID = 1L;

    private Integer id;
    /**
     * Serial number as the device reported it; nothing in this class enforces uniqueness or a
     * format.
     */
    private String sn;
    private String alias;
    private String deviceName;
    /**
     * The type codes in machineType, commType and acpanelType are stored as raw shorts; their
     * meanings are not defined in this class.
     */
    private Short machineType;
    private Short commType;
    private Short acpanelType;
    /**
     * Network settings are kept as text and a port number without parsing or range checks, so an
     * ipPort outside 0 to 65535 is stored unchanged.
     */
    private String ipAddress;
    private Integer ipPort;
    private String subnetMask;
    private String gateway;
    /**
     * comPort, comAddress and baudrate are stored as reported, with no check against the network
     * fields above.
     */
    private Short comPort;
    private Short comAddress;
    private Integer baudrate;
    /**
     * Stored as a plain String and returned unchanged by its getter.
     */
    private String commPwd;
    private String fwVersion;
    private String timeZone;
    /**
     * Boolean wrappers here and in isAuthorization have three states, so callers that unbox a null
     * value get a NullPointerException.
     */
    private Boolean enabled;
    /**
     * Raw JSON text as received; it is not parsed or validated in this class.
     */
    private String devInfo;
    /**
     * Getter and setter use the names getIsAuthorization and setIsAuthorization, which bean tools
     * map to a property called isAuthorization.
     */
    private Boolean isAuthorization;
    /**
     * java.util.Date is mutable and the getters return the stored reference, so changing a
     * returned Date changes this entity's timestamp.
     */
    private Date createTime;
    private Date updateTime;

    public AccDeviceAuthorize() {
    }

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

    public Short getAcpanelType() {
        return acpanelType;
    }

    public void setAcpanelType(Short acpanelType) {
        this.acpanelType = acpanelType;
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

    public String getCommPwd() {
        return commPwd;
    }

    public void setCommPwd(String commPwd) {
        this.commPwd = commPwd;
    }

    public String getFwVersion() {
        return fwVersion;
    }

    public void setFwVersion(String fwVersion) {
        this.fwVersion = fwVersion;
    }

    public String getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(String timeZone) {
        this.timeZone = timeZone;
    }

    public Boolean getEnabled() {
        return enabled;
    }

    public void setEnabled(Boolean enabled) {
        this.enabled = enabled;
    }

    public String getDevInfo() {
        return devInfo;
    }

    public void setDevInfo(String devInfo) {
        this.devInfo = devInfo;
    }

    public Boolean getIsAuthorization() {
        return isAuthorization;
    }

    public void setIsAuthorization(Boolean isAuthorization) {
        this.isAuthorization = isAuthorization;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public Date getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(Date updateTime) {
        this.updateTime = updateTime;
    }
}
