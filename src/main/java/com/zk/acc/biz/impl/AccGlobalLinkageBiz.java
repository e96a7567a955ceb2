/*
 * Uses the trigger hash in three ways. delDevOfGLinkFromCache removes every field of one device.
 * getGLinkageNameByParam scans all fields for the given points and resolves their linkage ids to
 * names. globalLinkage reads the one field of an event and runs each listed linkage: it formats
 * the event as mail content for the media service, which may return an audio path, and passes the
 * transaction to the video service, which may return a handle. The private toIds parser is shared
 * by the last two.
 */
package com.zk.acc.biz.impl;

import com.zk.acc.biz.IAccGlobalLinkageBiz;
import com.zk.acc.biz.IAccGlobalLinkageMediaBiz;
import com.zk.acc.biz.IAccGlobalLinkageVidBiz;
import com.zk.acc.dao.IAccGlobalLinkageDao;
import com.zk.acc.entity.AccAuxIn;
import com.zk.acc.entity.AccDevice;
import com.zk.acc.entity.AccGlobalLinkage;
import com.zk.acc.entity.AccGlobalLinkageMedia;
import com.zk.acc.entity.AccGlobalLinkageVid;
import com.zk.acc.entity.AccTransaction;
import com.zk.acc.util.AccConstUtil;
import com.zk.common.biz.generic.BaseBiz;
import com.zk.common.util.PageUtil;
import com.zk.common.util.Redis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Global linkages: mail, audio and video actions the server runs when an event of any device
 * happens at a point the linkage watches.
 * <p>
 * Which linkages watch which event at which point is read from the Redis hash
 * {@value #TRIGGER_KEY}: field "&lt;devId&gt;_&lt;pointType&gt;_&lt;pointId&gt;_&lt;eventNo&gt;"
 * (point type 0 door, 1 aux input, as AccConstUtil.EVENT_POINT_TYPE_*), value the comma-separated
 * ids of the global linkages. The actions themselves are the linkage's media and video rows.
 */
@Service
@Transactional
public class AccGlobalLinkageBiz extends BaseBiz<AccGlobalLinkage, IAccGlobalLinkageDao> implements IAccGlobalLinkageBiz {

    private static Logger logger = Logger.getLogger(AccGlobalLinkageBiz.class);

    public static final String TRIGGER_KEY = "ACC_GLOBAL_LINKAGE_TRIGGER";

    @Autowired
    private IAccGlobalLinkageMediaBiz accGlobalLinkageMediaBiz;
    @Autowired
    private IAccGlobalLinkageVidBiz accGlobalLinkageVidBiz;

    @Override
    public void delDevOfGLinkFromCache(AccDevice dev) {
        // The whole hash is read; a null result ends the method without changes.
        Map<String, String> triggers = Redis.getInstance().hgetAll(TRIGGER_KEY);
        if (triggers == null) {
            return;
        }
        List<String> fields = new ArrayList<String>();
        for (String field : triggers.keySet()) {
            // The trailing underscore keeps device 1 from matching fields of device 12; for
            // example, "12_0_3_8" does not start with "1_".
            if (field.startsWith(dev.getId() + "_")) {
                fields.add(field);
            }
        }
        if (!fields.isEmpty()) {
            // One hdel removes all matched fields; it is skipped when none match.
            Redis.getInstance().hdel(TRIGGER_KEY, fields.toArray(new String[fields.size()]));
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    @Transactional(readOnly = true)
    public List<String> getGLinkageNameByParam(List<Integer> ids, String entityName) {
        // Any entity name other than AccAuxIn's simple name is treated as a door.
        int pointType = AccAuxIn.class.getSimpleName().equals(entityName) ? AccConstUtil.EVENT_POINT_TYPE_AUX_IN
                : AccConstUtil.EVENT_POINT_TYPE_DOOR;
        // A LinkedHashSet merges linkage ids listed by several fields.
        Set<Integer> linkageIds = new LinkedHashSet<Integer>();
        Map<String, String> triggers = Redis.getInstance().hgetAll(TRIGGER_KEY);
        if (triggers != null && ids != null) {
            for (Map.Entry<String, String> trigger : triggers.entrySet()) {
                String[] parts = trigger.getKey().split("_");
                // Only four-part fields with the matching point type and a point id in ids count,
                // and the device part is not checked. For example, with ids [5] and doors, field
                // "3_0_5_7" with value "2,4" adds linkages 2 and 4.
                if (parts.length == 4 && parts[1].equals(String.valueOf(pointType)) && StringUtils.isNumeric(parts[2])
                        && ids.contains(Integer.valueOf(parts[2]))) {
                    linkageIds.addAll(toIds(trigger.getValue()));
                }
            }
        }
        if (linkageIds.isEmpty()) {
            return new ArrayList<String>();
        }
        // Names come sorted by the database, not in the set's order.
        return dao.find("select g.name from AccGlobalLinkage g where g.id in (?) order by g.name", linkageIds);
    }

    @Override
    public Map<String, String> globalLinkage(int eventPointId, int eventPointType, int eventNo, AccTransaction accTransaction) {
        Map<String, String> retMap = new HashMap<String, String>();
        // This is the default answer when no linkage runs.
        retMap.put("triggerGlobalLinkage", "false");
        // The field is built in the hash's own format; device 3, point type 0, point 5 and event 7
        // give "3_0_5_7".
        String field = accTransaction.getDevId() + "_" + eventPointType + "_" + eventPointId + "_" + eventNo;
        String value = Redis.getInstance().hget(TRIGGER_KEY, field);
        if (StringUtils.isBlank(value)) {
            return retMap;
        }
        List<String> names = new ArrayList<String>();
        for (Integer linkageId : toIds(value)) {
            // Ids whose linkage no longer exists are skipped and add no name.
            AccGlobalLinkage linkage = dao.get(linkageId);
            if (linkage == null) {
                continue;
            }
            // The name is recorded before the actions run, so a linkage whose actions throw is
            // still reported as triggered.
            names.add(linkage.getName());
            try {
                // The arguments must follow the placeholder order of MAIL_CONTENT_FORMAT; event
                // and verify mode names go through i18n.
                String content = String.format(AccConstUtil.MAIL_CONTENT_FORMAT, accTransaction.getEventTime(),
                        accTransaction.getAreaName(), accTransaction.getDevAlias(), accTransaction.getEventPointName(),
                        PageUtil.i18n(accTransaction.getEventName()), accTransaction.getCardNo(), accTransaction.getName(),
                        accTransaction.getReaderName(), PageUtil.i18n(accTransaction.getVerifyModeName()));
                String audio = accGlobalLinkageMediaBiz.executeMediaLinkage(
                        new ArrayList<AccGlobalLinkageMedia>(linkage.getAccGlobalLinkageMediaSet()), content, null);
                if (StringUtils.isNotBlank(audio)) {
                    // With several linkages, a later non-blank audio path or non-null handle
                    // replaces an earlier one, so the map keeps the last ones.
                    retMap.put("audioPath", audio);
                }
                String handle = accGlobalLinkageVidBiz.executeVideoLinkage(
                        new ArrayList<AccGlobalLinkageVid>(linkage.getAccGlobalLinkageVidSet()), accTransaction);
                if (handle != null) {
                    retMap.put("vidLinkageHandle", handle);
                    if (accTransaction.getCaptureTime() != null) {
                        retMap.put("captureTime", accTransaction.getCaptureTime().toString());
                    }
                }
            } catch (RuntimeException e) {
                // A RuntimeException in one linkage is logged, and the loop goes on with the next.
                logger.error("global linkage " + linkage.getName(), e);
            }
        }
        if (!names.isEmpty()) {
            // For example, linkages "Alarm" and "Lobby" give linkageName "Alarm,Lobby".
            retMap.put("triggerGlobalLinkage", "true");
            retMap.put("linkageName", StringUtils.join(names, ","));
        }
        return retMap;
    }

    private static List<Integer> toIds(String value) {
        List<Integer> ids = new ArrayList<Integer>();
        // defaultString turns null into "", and split drops empty tokens; isNumeric accepts "",
        // hence the length check. ",2,,x, 4" yields [2, 4].
        for (String id : StringUtils.split(StringUtils.defaultString(value), ",")) {
            if (StringUtils.isNumeric(id.trim()) && id.trim().length() > 0) {
                ids.add(Integer.valueOf(id.trim()));
            }
        }
        return ids;
    }
}
