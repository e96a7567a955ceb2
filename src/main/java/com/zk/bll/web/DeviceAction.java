package com.zk.bll.web;

import com.zk.bll.biz.IDevCmdBiz;
import com.zk.bll.biz.IDevOpBiz;
import com.zk.bll.biz.IDeviceBiz;
import com.zk.common.web.CrudAction;

/**
 * Struts action over a module's devices. The module's subclass sets the operation and command
 * services it works with (devOpBiz, devCmdBiz).
 */
public class DeviceAction<T, B extends IDeviceBiz<T>> extends CrudAction<T, B> {

    private static final long serialVersionUID = 1L;

    protected IDevOpBiz<T> devOpBiz;

    protected IDevCmdBiz devCmdBiz;

    /** Enables the devices of "ids". */
    public String enable() {
        for (Integer devId : idsArr) {
            biz.enableOrDisableDev(true, devId);
        }
        writerRetResult(retStr, msgStr);
        return null;
    }

    /** Disables the devices of "ids". */
    public String disable() {
        for (Integer devId : idsArr) {
            biz.enableOrDisableDev(false, devId);
        }
        writerRetResult(retStr, msgStr);
        return null;
    }
}
