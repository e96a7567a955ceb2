package com.zk.cmd.device;

import com.zk.cmd.protocol.CmdDigest;
import com.zk.cmd.protocol.CmdEgg;
import com.zk.cmd.protocol.CmdTextUtil;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;

/**
 * Builds device-wide commands: feature switches, server addresses, RS485 master/slave role, state
 * query and firmware upgrade.
 */
public class CmdDeviceGenerator {

    /**
     * "SET OPTIONS WGFmtWithSitecodeOn=1|0": whether Wiegand formats carry a site code.
     */
    public CmdEgg setWGFmtWithSitecodeOn(CmdDigest digest, Boolean isOpen) {
        return new CmdEgg(digest).addCmd(CmdTextUtil.optionCmd("WGFmtWithSitecodeOn=" + (Boolean.TRUE.equals(isOpen) ? 1 : 0)));
    }

    /**
     * Interval after which the device removes expired temporary users (parameter
     * CleanTempUserTime).
     */
    public CmdEgg setCleanTempUserTime(CmdDigest digest, int devId, Integer intervalTime) {
        return new CmdEgg(digest).addCmd(CmdTextUtil.devParamCmd(digest, devId, "CleanTempUserTime", intervalTime));
    }

    /**
     * Switches the removal of expired temporary users (parameter CleanTempUserFunOn).
     */
    public CmdEgg setCleanTempUserOn(CmdDigest digest, int devId, boolean isOpen) {
        return new CmdEgg(digest).addCmd(CmdTextUtil.devParamCmd(digest, devId, "CleanTempUserFunOn", isOpen ? 1 : 0));
    }

    /**
     * Points the device at the server directly: "SET OPTIONS WebServerURL=<url>,SubControlOn=0|1",
     * with ",Reboot=1" when isReboot.
     */
    public CmdEgg setWebServerURL(CmdDigest digest, boolean isReboot, boolean isSubControl, String webServerURL) {
        return new CmdEgg(digest).addCmd(serverCmd("WebServerURL", webServerURL, isReboot, isSubControl));
    }

    /**
     * Points the device at a parent device's server address (e.g. "ws://ip:port"):
     * "SET OPTIONS BestSvrAddress=<address>,SubControlOn=0|1", with ",Reboot=1" when isReboot.
     */
    public CmdEgg setBestSvrAddress(CmdDigest digest, boolean isReboot, boolean isSubControl, String bestSvrAddress) {
        return new CmdEgg(digest).addCmd(serverCmd("BestSvrAddress", bestSvrAddress, isReboot, isSubControl));
    }

    private String serverCmd(String name, String address, boolean isReboot, boolean isSubControl) {
        String subControl = "SubControlOn=" + (isSubControl ? 1 : 0);
        if (isReboot) {
            return CmdTextUtil.optionCmd(name + "=" + address, subControl, "Reboot=1");
        }
        return CmdTextUtil.optionCmd(name + "=" + address, subControl);
    }

    /**
     * Puts a door's ID card reader into registration mode for timeout seconds (mode 1) or back to
     * verification (mode 0).
     */
    public CmdEgg setIdCardRegistrationMode(CmdDigest digest, int mode, int doorNo, int timeout) {
        return new CmdEgg(digest).addCmd(CmdTextUtil.optionCmd("IdentityCardRegisterMode=" + mode,
                "IdentityCardRegisterDoor=" + doorNo, "IdentityCardRegisterTimeout=" + timeout));
    }

    /**
     * Asks the device to report its real-time state (doors, relays, alarms) as rtstate data.
     */
    public CmdEgg getDevRTState(CmdDigest digest) {
        return new CmdEgg(digest).addCmd(String.format("%s tablename=rtstate,fielddesc=*,filter=*\r\n", CmdTextUtil.DATA_QUERY));
    }

    /**
     * Removes the RS485 master/slave role: PC485AsInbio485=0, MasterInbio485=0.
     */
    public CmdEgg delDeviceMasterSlaveSettings(CmdDigest digest) {
        return new CmdEgg(digest).addCmd(CmdTextUtil.optionCmd("PC485AsInbio485=0", "MasterInbio485=0"));
    }

    /**
     * Makes the device the RS485 master at 115200 baud.
     */
    public CmdEgg setDeviceAsMaster(CmdDigest digest) {
        return new CmdEgg(digest).addCmd(CmdTextUtil.optionCmd("PC485AsInbio485=1", "MasterInbio485=1", "RS232BaudRate=115200"));
    }

    /**
     * Makes the device an RS485 slave at 115200 baud.
     */
    public CmdEgg setDeviceAsSlave(CmdDigest digest) {
        return new CmdEgg(digest).addCmd(CmdTextUtil.optionCmd("PC485AsInbio485=1", "MasterInbio485=0", "RS232BaudRate=115200"));
    }

    /**
     * "UPGRADE checksum=<md5>,size=<bytes>,url=http://host:port/upgrade?file=<path>", with ",sn=<sn>"
     * when the file is meant for a child device reached through this one. The device fetches the
     * file from the communication service at host:port, which reads it from path.
     */
    public CmdEgg upgradeFirmware(CmdDigest digest, File file, String host, short port, String sn)
            throws IOException, NoSuchAlgorithmException {
        byte[] content = FileUtils.readFileToByteArray(file);
        StringBuilder checksum = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(content)) {
            checksum.append(String.format("%02x", b & 0xFF));
        }
        String url = String.format("http://%s:%d/upgrade?file=%s", host, port,
                URLEncoder.encode(file.getAbsolutePath(), "UTF-8"));
        String cmd = String.format("UPGRADE checksum=%s,size=%d,url=%s", checksum, content.length, url);
        if (StringUtils.isNotBlank(sn)) {
            cmd += ",sn=" + sn;
        }
        return new CmdEgg(digest).addCmd(cmd + "\r\n");
    }
}
