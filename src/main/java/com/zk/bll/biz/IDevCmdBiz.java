package com.zk.bll.biz;

import com.zk.bll.entity.Device;
import com.zk.cmd.protocol.CmdEgg;

import java.io.File;
import java.util.Date;
import java.util.List;

/**
 * Hands device commands to the device service. Every method that sends returns the id the
 * service gave the commands (its result is then read with IDevOpBiz.getCmdRet), or a negative
 * code when nothing was handed on.
 */
public interface IDevCmdBiz {

    /**
     * Sends the commands of a generator's output; the list holds the id of the command list.
     */
    List<Integer> sendDevCmd(CmdEgg cmdEgg);

    /** Queues a restart of the device behind the commands already queued for it. */
    int reboot(String module, Device<?, ?, ?> dev);

    /** Restarts the device, ahead of the queued commands when isImme is true. */
    int reboot(String module, Device<?, ?, ?> dev, boolean isImme);

    /** Sets the device clock to the given time. */
    int setTime(String module, Device<?, ?, ?> dev, Date date);

    /** Sets the device's IP address, gateway and subnet mask. */
    int setIP(String module, Device<?, ?, ?> dev, String ipAddress, String gateway, String subnetMask);

    /** Sets the fingerprint match threshold. */
    int setMThreshold(String module, Device<?, ?, ?> dev, int mThreshold);

    /** Sets the communication password. */
    int setPassword(String module, Device<?, ?, ?> dev, String commPwd);

    /** Gives the device Wi-Fi credentials to try in a network switch test. */
    int setTempWIFI(String module, Device<?, ?, ?> dev, String wirelessSSID, String wirelessKey);

    /**
     * Switches the network the device uses to reach the server (param: the NetConnectMode value);
     * the Wi-Fi credentials are sent when given.
     */
    int setNetConnectMode(String module, Device<?, ?, ?> dev, String param, String wirelessSSID, String wirelessKey);

    /**
     * Asks the device to test a network switch; param as CmdNetConnectMode.getSwitchNetWorkParam
     * gives it.
     */
    int switchNetWorkTest(String module, Device<?, ?, ?> dev, String param);

    /** Has the device fetch and install the firmware file from the device service. */
    Integer upgradeFirmware(String module, Device<?, ?, ?> dev, File file);
}
