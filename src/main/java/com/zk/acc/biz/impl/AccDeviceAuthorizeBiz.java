/*
 * Keeps one authorization record per device serial number and fills it from the device's reported
 * parameters in JSON form. updateDevInfo loads the record by SN or creates one, copies network or
 * serial settings, type, firmware and the raw JSON into it, and merges it. If a Redis
 * authorization entry exists for the SN, that entry is removed and the device is pushed through
 * accDeviceBiz; otherwise "failed" is returned. grantAuthority sets the stored flag to true and
 * then writes the SN and the given temporary info to Redis.
 */
package com.zk.acc.biz.impl;

import com.zk.acc.biz.IAccDeviceAuthorizeBiz;
import com.zk.acc.biz.IAccDeviceBiz;
import com.zk.acc.dao.IAccDeviceAuthorizeDao;
import com.zk.acc.entity.AccDeviceAuthorize;
import com.zk.acc.util.AccConstUtil;
import com.zk.acc.util.AccRedisUtil;
import com.zk.common.biz.generic.BaseBiz;
import com.zk.common.exception.ZKBusinessException;

import java.sql.Timestamp;
import java.util.Date;
import java.util.Map;

import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AccDeviceAuthorizeBiz extends BaseBiz<AccDeviceAuthorize, IAccDeviceAuthorizeDao> implements
        IAccDeviceAuthorizeBiz {

    private final Logger logger = Logger.getLogger(getClass());

    @Autowired
    private IAccDeviceBiz accDeviceBiz;

    @Override
    public String updateDevInfo(JSONObject devInfo) {
        // Stays "failed" unless the Redis check below passes, so an unauthorized device is still
        // saved but the caller gets "failed" back.
        String result = "failed";
        try {

            String devInformation = devInfo.toString();
            // A missing "SN" key throws JSONException, which the catch below turns into a
            // ZKBusinessException.
            AccDeviceAuthorize deviceAuthorize = findUniqueBy("sn", devInfo.getString("SN"));
            // The creation time and the false authorization flag are set only for a new record; an
            // existing record keeps its own.
            if (deviceAuthorize == null) {
                deviceAuthorize = new AccDeviceAuthorize();
                deviceAuthorize.setCreateTime(new Timestamp(new Date().getTime()));
                deviceAuthorize.setIsAuthorization(false);
            }
            

            deviceAuthorize.setDevInfo(devInformation);
            // The int values are cast to short, so a number outside the short range wraps.
            short machineType = (short) devInfo.getInt("MachineType");
            short commType = (short) devInfo.getInt("CommType");
            deviceAuthorize.setMachineType(machineType);
            // A comm type of 2 takes the serial branch; any other value takes the network branch,
            // where the alias falls back to the IP address.
            if (commType != 2) {
                deviceAuthorize.setIpAddress(devInfo.getString("IPAddress"));
                if (devInfo.has("IpPort")) {
                    deviceAuthorize.setIpPort(devInfo.getInt("IpPort"));
                }
                deviceAuthorize.setAlias(devInfo.has("Alias") ? devInfo.getString("Alias") : devInfo
                    .getString("IPAddress"));
            }
            else {
                // Default serial alias, e.g. ComPort "1" and ComAddress "3" give "COM1_3"; a JSON
                // "Alias" takes precedence.
                String alias = String.format("COM%s_%s", devInfo.getString("ComPort"), devInfo.getString("ComAddress"));
                deviceAuthorize.setAlias(devInfo.has("Alias") ? devInfo.getString("Alias") : alias);
                deviceAuthorize.setComPort((short) devInfo.getInt("ComPort"));
                deviceAuthorize.setBaudrate(devInfo.getInt("Baudrate"));
                deviceAuthorize.setComAddress((short) devInfo.getInt("ComAddress"));
            }
            // A non-numeric LockCount throws NumberFormatException here; machine type 101 then
            // overwrites this value with a constant.
            deviceAuthorize.setAcpanelType(Short.parseShort(devInfo.getString("LockCount")));
            if (machineType == 101) {
                deviceAuthorize.setAcpanelType(AccConstUtil.ACCESS_CONTROL_DEVICE);
            }
            else if (machineType == 301) {
                // For machine type 301 the alias set above is replaced, falling back to the SN
                // instead of the IP or COM name.
                deviceAuthorize.setAlias(devInfo.has("Alias") ? devInfo.getString("Alias") : devInfo.getString("SN"));
            }
            deviceAuthorize.setSn(devInfo.getString("SN"));
            deviceAuthorize.setDeviceName(devInfo.getString("~DeviceName"));
            deviceAuthorize.setCommType(commType);
            // An absent CommPwd or TimeZone is stored as an empty string.
            String commPwd = devInfo.has("CommPwd") ? devInfo.getString("CommPwd") : "";
            deviceAuthorize.setCommPwd(commPwd);
            deviceAuthorize.setGateway(devInfo.getString("GATEIPAddress"));
            deviceAuthorize.setSubnetMask(devInfo.getString("NetMask"));
            deviceAuthorize.setFwVersion(devInfo.getString("FirmVer"));
            deviceAuthorize.setEnabled(true); // 默认启用
            deviceAuthorize.setTimeZone(devInfo.has("TimeZone") ? devInfo.getString("TimeZone") : "");
            // The Redis entry is deleted before the push, so only one update per authorization
            // reaches setPushDevice.
            if(AccRedisUtil.existsAuth(devInfo.getString("SN"))){
            	AccRedisUtil.delAuth(devInfo.getString("SN"));
            	result = accDeviceBiz.setPushDevice(devInfo);            
            }
            // The merge comes after the push, so a failing push leaves this update unsaved.
            deviceAuthorize.setUpdateTime(new Timestamp(new Date().getTime()));
            dao.merge(deviceAuthorize);
            return result;
        }
        catch (Exception e) {
            // Every failure is rethrown with the same message; the cause is kept only in the log.
            logger.error("acc authorieze Device add failed", e);
            throw new ZKBusinessException("acc authorieze Device add failed");
        }
    }

    @Override
    public void grantAuthority(Map<String, String> authDeviceTempInfo) {
        // The flag is merged before the Redis writes; a JSONException from those writes is wrapped
        // in a RuntimeException.
        try {
            String sn = authDeviceTempInfo.get("sn");
            AccDeviceAuthorize accDeviceAuthorize = dao.findUniqueBy("sn", sn);

            accDeviceAuthorize.setIsAuthorization(true);
            dao.merge(accDeviceAuthorize);
            AccRedisUtil.setAuthAccDevice(sn);
            AccRedisUtil.setAuthDeviceTempInfo(authDeviceTempInfo);
        }
        catch (JSONException e) {
            throw new RuntimeException(e);
        }

    }

}
