package com.zk.bll.bean;

import com.zk.bll.biz.IDeviceOptionBiz;
import com.zk.cmd.protocol.CmdCommType;
import com.zk.cmd.protocol.CmdDigest;

/**
 * Command digest of a stored device: the device's options, which decide the form of some
 * commands, are read through the module's device option service.
 */
public class BllCmdDigest extends CmdDigest {

    private IDeviceOptionBiz<?> deviceOptionBiz;

    public BllCmdDigest(String module, String sn, boolean isImme, CmdCommType commType, short machineType,
            IDeviceOptionBiz<?> deviceOptionBiz) {
        super(module, sn, isImme, commType, machineType);
        this.deviceOptionBiz = deviceOptionBiz;
    }

    public BllCmdDigest(String module, String sn, boolean isImme, CmdCommType commType, short machineType,
            short timeout, IDeviceOptionBiz<?> deviceOptionBiz) {
        super(module, sn, isImme, commType, machineType, timeout);
        this.deviceOptionBiz = deviceOptionBiz;
    }

    /**
     * The stored value of the device's option, or null when the device has none or no option
     * service was given.
     */
    @Override
    public String getOptVal(String optName) {
        if (deviceOptionBiz == null) {
            return null;
        }
        return deviceOptionBiz.getOptVal(getSn(), optName);
    }
}
