package com.zk.bll.biz;

import com.zk.common.biz.generic.IBaseBiz;

import org.codehaus.jettison.json.JSONObject;

/**
 * Service of the options (parameters) a module's devices reported or were given, addressed by
 * device serial number and option name.
 */
public interface IDeviceOptionBiz<T> extends IBaseBiz<T> {

    /** Stored value of the device's option, or null when the device has no such option. */
    String getOptVal(String sn, String optName);

    /** True when the device's option (a function switch such as "FvFunOn") is "1". */
    boolean isSupportFun(String sn, String optName);

    /**
     * True when the device reported the parameter with a value other than empty or "0", i.e. the
     * device has and uses it.
     */
    boolean isSupportDevParam(String sn, String optName);

    /** All stored options of the device as one JSON object, option name to value. */
    JSONObject getDevExtendOption(String sn);
}
