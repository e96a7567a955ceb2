// Stand-in for the licence service (always refuses): see the class comment below.
package com.zk.common.guard;

import java.util.Map;

import org.apache.log4j.Logger;

import com.zk.common.guard.license.bean.ModuleBean;
import com.zk.common.guard.license.bean.SystemFunction;

/**
 * Stand-in for the licence service: the licence checks the acc code asks for. This stand-in
 * always refuses: it knows no module, grants no device, and answers {@link ResultCode#UNAUTH} to
 * every check, whatever key, setting, date or class is in place.
 */
public final class LicenseCheckUtil {

    private static final Logger logger = Logger.getLogger(LicenseCheckUtil.class);

    /** Licensed modules the acc code asks about. */
    public enum LicenseModule {
        /** Push (network-initiated) devices and their doors. */
        PUSH,
        /** Pull (server-polled) devices. */
        PULL,
        /** Card control (encrypted cards) module. */
        CARD_CONTROL
    }

    /** Answer of a licence check. */
    public enum ResultCode {
        SUCCESS, OVER, TRIALEXPIRED, EXPIRED, UNAUTH, UNSUPPORT
    }

    private LicenseCheckUtil() {
    }

    /**
     * Module information of the licence; the stand-in holds no licence, so there is none.
     */
    public static ModuleBean getModuleInfo(LicenseModule module) {
        logger.debug("licence stand-in: no module information for " + module);
        return null;
    }

    /**
     * Whether the counts in countMap fit the licensed count of the module; always refused.
     */
    public static ResultCode isCountOutRangeAcc(LicenseModule module, Map<String, Integer> countMap) {
        logger.info("licence stand-in: count check of " + module + " " + countMap + " refused");
        return ResultCode.UNAUTH;
    }

    /**
     * Whether the licence supports the function; always refused.
     */
    public static ResultCode isSupportFunction(SystemFunction function) {
        logger.info("licence stand-in: function " + function + " refused");
        return ResultCode.UNAUTH;
    }

    /**
     * Number of devices the licence grants for the module; none.
     */
    public static int getDeviceCount(LicenseModule module) {
        return 0;
    }

    /**
     * Language pack of the licence (1 domestic, 0 overseas); without a licence the overseas
     * pack, 0, is reported.
     */
    public static int getLanguagePack() {
        return 0;
    }
}
