package com.zk.bll.biz.impl;

import com.zk.acc.resources.AccCmdRouter;
import com.zk.base.util.BaseConstUtil;
import com.zk.bll.bean.BllCmdDigest;
import com.zk.bll.biz.IDevCmdBiz;
import com.zk.bll.biz.IDeviceOptionBiz;
import com.zk.bll.entity.Device;
import com.zk.bll.util.BllDataUtil;
import com.zk.cmd.device.CmdDeviceGenerator;
import com.zk.cmd.protocol.CmdCommType;
import com.zk.cmd.protocol.CmdDigest;
import com.zk.cmd.protocol.CmdEgg;
import com.zk.cmd.protocol.CmdTextUtil;
import com.zk.common.util.PropertiesUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONObject;

/**
 * Builds the device commands every module shares (restart, clock, network, password, firmware)
 * and hands command lists to the device service. The module's subclass sets deviceOptionBiz,
 * which the command digests read the device options through.
 */
public class DevCmdBiz implements IDevCmdBiz {

    private static Logger logger = Logger.getLogger(DevCmdBiz.class);

    /** Id returned when the device service took the commands but gave no id. */
    public static final int NO_CMD_ID = -2;

    /** CONTROL DEVICE operation that restarts the device. */
    private static final int CONTROL_REBOOT = 3;

    /** Seconds a firmware upgrade may take. */
    private static final short UPGRADE_TIMEOUT = 1800;

    protected IDeviceOptionBiz<?> deviceOptionBiz;

    /**
     * Hands all commands of the egg to the device service as one list. Returns a one-element
     * list: the id the service gave, NO_CMD_ID when it gave none, or BaseConstUtil.FAILED for an
     * egg without commands or a failed hand-over (logged).
     */
    @Override
    public List<Integer> sendDevCmd(CmdEgg cmdEgg) {
        List<Integer> retList = new ArrayList<Integer>();
        if (cmdEgg == null || cmdEgg.getCmdList().isEmpty()) {
            retList.add(BaseConstUtil.FAILED);
            return retList;
        }
        try {
            JSONObject cmdJson = new JSONObject();
            cmdJson.put("module", cmdEgg.getModule());
            cmdJson.put("sn", cmdEgg.getSn());
            cmdJson.put("cmdType", cmdEgg.isImme());
            if (cmdEgg.getCommType() != null) {
                cmdJson.put("commType", cmdEgg.getCommType().value());
            }
            cmdJson.put("cmd", new ArrayList<String>(cmdEgg.getCmdList()));
            if (cmdEgg.isImme() && cmdEgg.getTimeout() != null) {
                cmdJson.put("timeout", cmdEgg.getTimeout().intValue());
            }
            String ret = new AccCmdRouter().setCmdList(cmdJson);
            retList.add(ret == null ? NO_CMD_ID : Integer.parseInt(ret.trim()));
        } catch (Exception e) {
            logger.error("sendDevCmd " + cmdEgg.getSn(), e);
            retList.add(BaseConstUtil.FAILED);
        }
        return retList;
    }

    @Override
    public int reboot(String module, Device<?, ?, ?> dev) {
        return reboot(module, dev, false);
    }

    @Override
    public int reboot(String module, Device<?, ?, ?> dev, boolean isImme) {
        return send(getCmdDigest(module, dev, isImme), CmdTextUtil.controlCmd(CONTROL_REBOOT, 0, 0, 0));
    }

    /**
     * Queued like the other settings; the time goes in the devices' clock encoding.
     */
    @Override
    public int setTime(String module, Device<?, ?, ?> dev, Date date) {
        return send(getCmdDigest(module, dev, false), CmdTextUtil.optionCmd("DateTime=" + BllDataUtil.encodeTime(date)));
    }

    @Override
    public int setIP(String module, Device<?, ?, ?> dev, String ipAddress, String gateway, String subnetMask) {
        return send(getCmdDigest(module, dev, true), CmdTextUtil.optionCmd("IPAddress=" + ipAddress,
                "GATEIPAddress=" + gateway, "NetMask=" + subnetMask));
    }

    @Override
    public int setMThreshold(String module, Device<?, ?, ?> dev, int mThreshold) {
        return send(getCmdDigest(module, dev, true), CmdTextUtil.optionCmd("MThreshold=" + mThreshold));
    }

    @Override
    public int setPassword(String module, Device<?, ?, ?> dev, String commPwd) {
        return send(getCmdDigest(module, dev, true), CmdTextUtil.optionCmd("ComPwd=" + StringUtils.defaultString(commPwd)));
    }

    @Override
    public int setTempWIFI(String module, Device<?, ?, ?> dev, String wirelessSSID, String wirelessKey) {
        return send(getCmdDigest(module, dev, true), CmdTextUtil.optionCmd("TempWirelessSSID=" + StringUtils.defaultString(wirelessSSID),
                "TempWirelessKey=" + StringUtils.defaultString(wirelessKey)));
    }

    @Override
    public int setNetConnectMode(String module, Device<?, ?, ?> dev, String param, String wirelessSSID, String wirelessKey) {
        List<String> options = new ArrayList<String>();
        options.add("NetConnectMode=" + param);
        if (StringUtils.isNotBlank(wirelessSSID)) {
            options.add("WirelessSSID=" + wirelessSSID);
            options.add("WirelessKey=" + StringUtils.defaultString(wirelessKey));
        }
        return send(getCmdDigest(module, dev, true), CmdTextUtil.optionCmd(options.toArray(new String[options.size()])));
    }

    /**
     * "NETWORK TEST CurNetConnectMode=0,NetConnectMode=2": the device tries the target network
     * and reports the outcome as the command's result.
     */
    @Override
    public int switchNetWorkTest(String module, Device<?, ?, ?> dev, String param) {
        return send(getCmdDigest(module, dev, true), String.format("%s %s\r\n", "NETWORK TEST", param));
    }

    /**
     * The device fetches the file from the device service at the settings esb.host and esb.port
     * (esb.https.port when isSupportHttps is "true"). Returns BaseConstUtil.FAILED when the file
     * cannot be read.
     */
    @Override
    public Integer upgradeFirmware(String module, Device<?, ?, ?> dev, File file) {
        String host = PropertiesUtil.getValue("esb.host");
        String port = PropertiesUtil.getValue("esb.port");
        if ("true".equals(PropertiesUtil.getValue("isSupportHttps"))) {
            port = PropertiesUtil.getValue("esb.https.port");
        }
        CmdDigest cmdDigest = new BllCmdDigest(module, dev.getSn(), true, getCommType(dev), dev.getMachineType().shortValue(),
                UPGRADE_TIMEOUT, deviceOptionBiz);
        try {
            CmdEgg cmdEgg = new CmdDeviceGenerator().upgradeFirmware(cmdDigest, file, host, Short.parseShort(port), "");
            return sendDevCmd(cmdEgg).get(0);
        } catch (Exception e) {
            logger.error("upgradeFirmware " + dev.getSn(), e);
            return BaseConstUtil.FAILED;
        }
    }

    /**
     * Digest of a stored device for the module's commands.
     */
    protected CmdDigest getCmdDigest(String module, Device<?, ?, ?> dev, boolean isImme) {
        return new BllCmdDigest(module, dev.getSn(), isImme, getCommType(dev), dev.getMachineType().shortValue(), deviceOptionBiz);
    }

    private CmdCommType getCommType(Device<?, ?, ?> dev) {
        return dev.getCommType() == null ? null : CmdCommType.getCommTypeByValue(dev.getCommType().shortValue());
    }

    private int send(CmdDigest cmdDigest, String cmd) {
        return sendDevCmd(new CmdEgg(cmdDigest).addCmd(cmd)).get(0);
    }
}
