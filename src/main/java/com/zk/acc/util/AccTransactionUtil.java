package com.zk.acc.util;

import com.zk.acc.entity.AccTransaction;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Builds the event records the software itself writes next to the events devices report.
 */
public class AccTransactionUtil {

    private static Logger logger = Logger.getLogger(AccTransactionUtil.class);

    /**
     * Adds the record of a triggered global linkage to the event list and returns the list. The
     * record copies the triggering event (device, event point, person, time) and becomes event
     * {@link AccConstUtil#EVENT_GLOBAL_LINKAGE}: its trigger condition is the triggering event
     * number, its description the linkage name(s) of {@code retMap} ("linkageName"), and it takes
     * the capture of the linkage when {@code retMap} has one ("vidLinkageHandle", "captureTime").
     *
     * @param accTransaction the event that triggered the global linkage
     * @param retMap result of the global linkage ("triggerGlobalLinkage" is "true")
     * @param accLogList the events being collected
     */
    public static List<AccTransaction> buildGLinkageRecord(AccTransaction accTransaction, Map<String, String> retMap,
            List<AccTransaction> accLogList) {
        AccTransaction record = new AccTransaction();
        try {
            PropertyUtils.copyProperties(record, accTransaction);
        } catch (Exception e) {
            logger.error("global linkage record of " + accTransaction.getUniqueKey(), e);
            return accLogList;
        }
        int eventNo = AccConstUtil.EVENT_GLOBAL_LINKAGE;
        record.setId(null);
        record.setEventNo((short) eventNo);
        record.setEventName(AccConstUtil.CUSTOM_EVENT_NORMAL.get(eventNo));
        record.setTriggerCond(accTransaction.getEventNo());
        record.setVerifyModeNo(AccConstUtil.VERIFY_MODE_OTHERS.shortValue());
        record.setVerifyModeName(AccConstUtil.VERIFY_MODE.get(AccConstUtil.VERIFY_MODE_OTHERS));
        record.setDescription(StringUtils.defaultString(retMap.get("linkageName")));
        record.setLogId(-1);
        record.setCreateTime(new Timestamp(System.currentTimeMillis()));
        record.setVidLinkageHandle(retMap.get("vidLinkageHandle"));
        if (StringUtils.isNotBlank(retMap.get("captureTime"))) {
            record.setCaptureTime(Integer.valueOf(retMap.get("captureTime").trim()));
        }
        record.setUniqueKey(accTransaction.getUniqueKey() + "_" + eventNo);
        accLogList.add(record);
        return accLogList;
    }
}
