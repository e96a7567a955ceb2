/*
 * Stores and runs device linkages. edit replaces a linkage's trigger, in/out, mail and video rows
 * with those built from the form bean, flushes, and hands the linkage to
 * IAccDevLogicBiz.setLinkageToDev. delLinkage removes the device-side index rows, asks the device
 * to drop those indexes, then deletes the linkage. checkTriggerOpt, getInOutInfo and
 * getLinkTriggerOpt build JSON for the edit form. When a device reports a linkage event,
 * getLinkageAction and getLinkageIdByIndexAndDevId map the device's linkage index back to a
 * linkage, and executeExtendLinkage sends its mails and starts its video actions.
 */
package com.zk.acc.biz.impl;

import com.zk.acc.bean.AccLinkageBean;
import com.zk.acc.biz.IAccDevCmdBiz;
import com.zk.acc.biz.IAccDevLogicBiz;
import com.zk.acc.biz.IAccDeviceEventBiz;
import com.zk.acc.biz.IAccLinkageBiz;
import com.zk.acc.biz.IAccLinkageVidBiz;
import com.zk.acc.dao.IAccLinkageDao;
import com.zk.acc.entity.AccAuxIn;
import com.zk.acc.entity.AccAuxOut;
import com.zk.acc.entity.AccDevice;
import com.zk.acc.entity.AccDeviceEvent;
import com.zk.acc.entity.AccDoor;
import com.zk.acc.entity.AccLinkage;
import com.zk.acc.entity.AccLinkageInOut;
import com.zk.acc.entity.AccLinkageIndex;
import com.zk.acc.entity.AccLinkageMedia;
import com.zk.acc.entity.AccLinkageTrigger;
import com.zk.acc.entity.AccLinkageVid;
import com.zk.acc.entity.AccTransaction;
import com.zk.acc.util.AccConstUtil;
import com.zk.base.biz.IBaseSendMailBiz;
import com.zk.common.biz.generic.BaseBiz;
import com.zk.common.exception.ZKBusinessException;
import com.zk.common.util.PageUtil;
import com.zk.vid.biz.IVidLinkageBiz;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.hibernate.Session;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Linkages of a device. A linkage has trigger events, input points (doors, or aux inputs when
 * the events are aux input events; id 0 means any point), output points (door locks and aux
 * outputs of the same device, each with an action type 0 close, 1 open for actionTime seconds,
 * 2 normally open), mail receivers (media type 1) and video actions (1 pop-up, 2 record,
 * 3 capture). The device runs the outputs itself (rows sent by IAccDevLogicBiz); the server runs
 * the mail and video actions when the device reports the linkage event.
 * <p>
 * Output points come from the form as ids only; ids are unique across the tables (one
 * sequence), so each is looked up among the device's doors and then its aux outputs.
 */
@Service
@Transactional
public class AccLinkageBiz extends BaseBiz<AccLinkage, IAccLinkageDao> implements IAccLinkageBiz {

    private static Logger logger = Logger.getLogger(AccLinkageBiz.class);

    @Autowired
    private IAccDevLogicBiz accDevLogicBiz;
    @Autowired
    private IAccDevCmdBiz accDevCmdBiz;
    @Autowired
    private IAccDeviceEventBiz accDeviceEventBiz;
    @Autowired
    private IAccLinkageVidBiz accLinkageVidBiz;
    @Autowired
    private IVidLinkageBiz vidLinkageBiz;
    @Autowired
    private IBaseSendMailBiz baseSendMailBiz;

    @Override
    public void edit(AccLinkageBean bean, AccLinkage accLinkage) {
        // Child rows are saved and deleted through this session so they join the same Hibernate
        // session as the linkage.
        Session session = dao.getSession();
        // A device is required; the check runs before anything is changed.
        if (accLinkage.getDevice() == null || accLinkage.getDevice().getId() == null) {
            throw new ZKBusinessException("${common_prompt_selectObj}");
        }
        // The device is reloaded by id. Its id is used to check that each output point belongs to
        // it, and a new linkage is attached to it.
        AccDevice dev = (AccDevice) session.get(AccDevice.class, accLinkage.getDevice().getId());
        AccLinkage linkage;
        // On edit only the name is copied from the form. All four child sets are deleted and
        // rebuilt below from the bean, so anything the form omits is dropped.
        if (accLinkage.getId() != null) {
            linkage = dao.get(accLinkage.getId());
            linkage.setName(accLinkage.getName());
            deleteAll(session, linkage.getLinkageTriggerSet());
            deleteAll(session, linkage.getLinkageInOutSet());
            deleteAll(session, linkage.getLinkageMediaSet());
            deleteAll(session, linkage.getLinkageVidSet());
            // Flushing here sends the deletes to the database before any of the new child rows are
            // inserted.
            session.flush();
        } else {
            // A new linkage is the form object itself. It is saved first so that the child rows
            // built below can refer to it.
            linkage = accLinkage;
            linkage.setDevice(dev);
            dao.save(linkage);
        }

        // The trigger numbers are kept to decide below whether the inputs are aux inputs or doors.
        List<Integer> triggerNos = new ArrayList<Integer>();
        for (String cond : nonBlank(bean.getTriggerCondArray())) {
            AccLinkageTrigger trigger = new AccLinkageTrigger();
            trigger.setLinkage(linkage);
            trigger.setTriggerCond(Short.valueOf(cond));
            session.save(trigger);
            linkage.getLinkageTriggerSet().add(trigger);
            triggerNos.add(Integer.valueOf(cond));
        }
        // Every input row gets the same type. If isAuxInEvent accepts the trigger numbers, the
        // input ids are taken as AccAuxIn ids; otherwise they are taken as AccDoor ids.
        String inputType = isAuxInEvent(triggerNos) ? AccAuxIn.class.getSimpleName() : AccDoor.class.getSimpleName();
        // One in/out row is made for each input and output pair. For example, 2 inputs and 3
        // outputs give 6 rows. If either list is empty, no rows are made.
        for (String in : nonBlank(bean.getInputsAddr())) {
            for (String out : nonBlank(bean.getOutputsAddr())) {
                Integer outId = Integer.valueOf(out);
                AccLinkageInOut inOut = new AccLinkageInOut();
                inOut.setLinkage(linkage);
                inOut.setInputType(inputType);
                inOut.setInputId(Integer.valueOf(in));
                inOut.setOutputId(outId);
                // An output id is tried among this device's doors first, then among its aux
                // outputs. Each kind takes its action type and time from its own bean fields. An
                // id found in neither throws and ends the edit.
                if (isPointOfDevice(AccDoor.class, outId, dev.getId())) {
                    inOut.setOutputType(AccDoor.class.getSimpleName());
                    inOut.setActionType(bean.getDoorActionType());
                    inOut.setActionTime(bean.getDoorActionTime());
                } else if (isPointOfDevice(AccAuxOut.class, outId, dev.getId())) {
                    inOut.setOutputType(AccAuxOut.class.getSimpleName());
                    inOut.setActionType(bean.getAuxoutActionType());
                    inOut.setActionTime(bean.getAuxoutActionTime());
                } else {
                    throw new ZKBusinessException("${common_prompt_exception_datanoexists}");
                }
                session.save(inOut);
                linkage.getLinkageInOutSet().add(inOut);
            }
        }
        // Each non-blank address becomes its own media row of type 1, the type
        // executeExtendLinkage reads as a mail receiver.
        for (String mail : nonBlank(bean.getMailAddr())) {
            AccLinkageMedia media = new AccLinkageMedia();
            media.setLinkage(linkage);
            media.setMediaType((short) 1);
            media.setMediaContent(mail);
            session.save(media);
            linkage.getLinkageMediaSet().add(media);
        }
        // Pop-up and record rows are added only when their time is set, because addVid skips a
        // null time. Capture is added whenever the capture field is non-blank, with a missing time
        // taken as 0.
        addVid(session, linkage, (short) 1, bean.getPopUpTime());
        addVid(session, linkage, (short) 2, bean.getRecordTime());
        if (StringUtils.isNotBlank(bean.getCapture())) {
            addVid(session, linkage, (short) 3, bean.getCaptureTime() == null ? 0 : bean.getCaptureTime());
        }
        // All new child rows are flushed before the linkage is handed to setLinkageToDev.
        session.flush();
        accDevLogicBiz.setLinkageToDev(linkage);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void delLinkage(String[] ids) {
        Session session = dao.getSession();
        // Ids with no linkage are skipped. For the others, every AccLinkageIndex row is deleted
        // and its index collected. The device is asked to drop those indexes only when there are
        // any, and then the linkage itself is deleted.
        for (String id : nonBlank(ids)) {
            AccLinkage linkage = dao.get(Integer.valueOf(id));
            if (linkage == null) {
                continue;
            }
            List<AccLinkageIndex> indexList = dao.find("from AccLinkageIndex li where li.linkage.id = ?", linkage.getId());
            List<Integer> indexes = new ArrayList<Integer>();
            for (AccLinkageIndex linkageIndex : indexList) {
                indexes.add(linkageIndex.getLinkageIndex());
                session.delete(linkageIndex);
            }
            if (!indexes.isEmpty()) {
                accDevCmdBiz.delLinkageFromDev(linkage.getDevice(), indexes);
            }
            dao.delete(linkage);
        }
    }

    @Override
    @Transactional(readOnly = true)
    public List<AccDeviceEvent> getDeviceEventByDevId(Integer devId) {
        return accDeviceEventBiz.getDeviceEventByDevId(devId);
    }

    @Override
    public boolean isAuxInEvent(List<Integer> triggerNoList) {
        return accDeviceEventBiz.isAuxInEvent(triggerNoList);
    }

    @Override
    @Transactional(readOnly = true)
    public JSONArray checkTriggerOpt(String devId, String[] triggerCondArray, String[] inAddrArray, String linkageId) {
        JSONArray conflicts = new JSONArray();
        List<String> triggers = nonBlank(triggerCondArray);
        List<String> inAddrs = nonBlank(inAddrArray);
        if (StringUtils.isBlank(devId) || triggers.isEmpty() || inAddrs.isEmpty()) {
            return conflicts;
        }
        // A blank or non-numeric linkageId gives -1. The extra blank check is needed because
        // commons-lang isNumeric returns true for an empty string.
        int ownId = StringUtils.isNumeric(linkageId) && StringUtils.isNotBlank(linkageId) ? Integer.parseInt(linkageId) : -1;
        try {
            // A conflict is another linkage of the same device with a shared trigger and a
            // matching input, where input 0 on either side matches any input. Example: triggers
            // {8} and inputs {0} against a linkage with trigger 8 and input 5 give {triggerCond 8,
            // inAddr "0", linkageName}. There is one entry per matching in/out row, so an input
            // with several outputs is reported several times.
            for (AccLinkage other : dao.findBy("device.id", Integer.valueOf(devId))) {
                if (other.getId().intValue() == ownId) {
                    continue;
                }
                for (AccLinkageTrigger trigger : other.getLinkageTriggerSet()) {
                    if (!triggers.contains(String.valueOf(trigger.getTriggerCond()))) {
                        continue;
                    }
                    for (AccLinkageInOut inOut : other.getLinkageInOutSet()) {
                        String otherIn = String.valueOf(inOut.getInputId());
                        for (String inAddr : inAddrs) {
                            if (inAddr.equals(otherIn) || "0".equals(inAddr) || "0".equals(otherIn)) {
                                JSONObject conflict = new JSONObject();
                                conflict.put("triggerCond", trigger.getTriggerCond());
                                conflict.put("inAddr", inAddr);
                                conflict.put("linkageName", other.getName());
                                conflicts.put(conflict);
                            }
                        }
                    }
                }
            }
        } catch (JSONException e) {
            throw new ZKBusinessException(e);
        }
        return conflicts;
    }

    @SuppressWarnings("unchecked")
    @Override
    @Transactional(readOnly = true)
    public JSONObject getInOutInfo(String devId, String[] triggerOpt, AccLinkage accLinkage) {
        JSONObject info = new JSONObject();
        Integer deviceId = Integer.valueOf(devId);
        List<Integer> triggerNos = new ArrayList<Integer>();
        for (String trigger : nonBlank(triggerOpt)) {
            triggerNos.add(Integer.valueOf(trigger));
        }
        // The input list follows the same aux-input rule as edit. The door and aux-output lists
        // are always offered as outputs.
        boolean auxIn = isAuxInEvent(triggerNos);
        try {
            info.put("inputType", auxIn ? "accAuxIn" : "accDoor");
            String inHql = auxIn ? "select a.id, a.name from AccAuxIn a where a.device.id = ? order by a.auxNo"
                    : "select d.id, d.name from AccDoor d where d.device.id = ? order by d.doorNo";
            info.put("inputs", toIdNameArray(dao.find(inHql, deviceId)));
            info.put("outputDoors", toIdNameArray(dao.find("select d.id, d.name from AccDoor d where d.device.id = ? order by d.doorNo", deviceId)));
            info.put("outputAuxOuts", toIdNameArray(dao.find("select a.id, a.name from AccAuxOut a where a.device.id = ? order by a.auxNo", deviceId)));
            // For a stored linkage, the selected ids are read from its in/out rows. Since each row
            // pairs one input with one output, an id can appear more than once.
            if (accLinkage != null && accLinkage.getId() != null) {
                AccLinkage stored = dao.get(accLinkage.getId());
                JSONArray inIds = new JSONArray();
                JSONArray outIds = new JSONArray();
                for (AccLinkageInOut inOut : stored.getLinkageInOutSet()) {
                    inIds.put(inOut.getInputId());
                    outIds.put(inOut.getOutputId());
                }
                info.put("selectedInputs", inIds);
                info.put("selectedOutputs", outIds);
            }
        } catch (JSONException e) {
            throw new ZKBusinessException(e);
        }
        return info;
    }

    @Override
    @Transactional(readOnly = true)
    public JSONArray getLinkTriggerOpt(String devId, AccLinkage accLinkage) {
        JSONArray triggers = new JSONArray();
        List<Integer> selected = new ArrayList<Integer>();
        if (accLinkage != null && accLinkage.getId() != null) {
            for (AccLinkageTrigger trigger : dao.get(accLinkage.getId()).getLinkageTriggerSet()) {
                selected.add(trigger.getTriggerCond().intValue());
            }
        }
        try {
            // Events in LINKAGE_TRIGGER_FILTER are not offered as triggers. Every other event is
            // listed with its translated name, an "auxIn" or "door" type, and whether the linkage
            // already uses it.
            for (AccDeviceEvent event : accDeviceEventBiz.getDeviceEventByDevId(Integer.valueOf(devId))) {
                int eventNo = event.getEventNo().intValue();
                if (AccConstUtil.LINKAGE_TRIGGER_FILTER.contains(eventNo)) {
                    continue;
                }
                JSONObject trigger = new JSONObject();
                trigger.put("id", eventNo);
                trigger.put("name", PageUtil.i18n(event.getName()));
                trigger.put("type", AccConstUtil.AUXIN_EVENT.contains(eventNo) ? "auxIn" : "door");
                trigger.put("checked", selected.contains(eventNo));
                triggers.put(trigger);
            }
        } catch (JSONException e) {
            throw new ZKBusinessException(e);
        }
        return triggers;
    }

    /**
     * Devices that hold no linkages: fingerprint-vein (40), stand-alone access (101, 104) and
     * wireless lock (301) devices, and devices serving as Wiegand readers.
     */
    @Override
    @Transactional(readOnly = true)
    public String getAllFilterId() {
        // The constant list is copied before types 40 and 301 are added, so addAll does not change
        // AccConstUtil's list.
        List<Short> noLinkageTypes = new ArrayList<Short>(AccConstUtil.DEVICE_ACCESS_MACHINE_TYPE);
        noLinkageTypes.addAll(Arrays.asList((short) 40, (short) 301));
        List<?> ids = dao.find("select d.id from AccDevice d where d.machineType in (?) or d.wgReaderId is not null order by d.id",
                noLinkageTypes);
        // When no device matches, the method returns "-1" instead of an empty string.
        return ids.isEmpty() ? "-1" : StringUtils.join(ids, ",");
    }

    @Override
    @Transactional(readOnly = true)
    public List<?> getTriggerCondByLinkId(Object linkageId) {
        List<String> names = new ArrayList<String>();
        // Each trigger is joined to the event with the same number on the linkage's own device. A
        // trigger with no such event gives no row. The translated names are returned in trigger
        // order.
        List<?> rows = dao.find("select t.triggerCond, e.name from AccLinkageTrigger t, AccDeviceEvent e"
                + " where t.linkage.id = ? and e.device.id = t.linkage.device.id and e.eventNo = t.triggerCond order by t.triggerCond",
                Integer.valueOf(linkageId.toString()));
        for (Object row : rows) {
            names.add(PageUtil.i18n(String.valueOf(((Object[]) row)[1])));
        }
        return names;
    }

    @Override
    @Transactional(readOnly = true)
    public Integer getLinkageIdByIndexAndDevId(int linkIndex, int devId) {
        // The device id and index pick the AccLinkageIndex row. The first match is returned, or
        // null when none exists.
        List<?> ids = dao.find("select li.linkage.id from AccLinkageIndex li where li.device.id = ? and li.linkageIndex = ?",
                devId, linkIndex);
        return ids.isEmpty() ? null : (Integer) ids.get(0);
    }

    @Override
    public Map<String, String> executeExtendLinkage(Integer linkageId, AccTransaction lastRtlog, AccTransaction accTransaction) {
        Map<String, String> retMap = new HashMap<String, String>();
        AccLinkage linkage = dao.get(linkageId);
        if (linkage == null) {
            return retMap;
        }
        retMap.put("linkageName", linkage.getName());
        // The mail body is filled from the last real-time log: time, area, device, event point,
        // translated event name, card, name, reader and translated verify mode.
        String content = String.format(AccConstUtil.MAIL_CONTENT_FORMAT, lastRtlog.getEventTime(), lastRtlog.getAreaName(),
                lastRtlog.getDevAlias(), lastRtlog.getEventPointName(), PageUtil.i18n(String.valueOf(lastRtlog.getEventName())),
                lastRtlog.getCardNo(), lastRtlog.getName(), lastRtlog.getReaderName(),
                PageUtil.i18n(String.valueOf(lastRtlog.getVerifyModeName())));
        // Only type 1 media with non-blank content count as receivers. They are sent as one
        // comma-joined mail, and mailSent is put only when a mail was attempted.
        List<String> receivers = new ArrayList<String>();
        for (AccLinkageMedia media : linkage.getLinkageMediaSet()) {
            if (media.getMediaType() != null && media.getMediaType().shortValue() == 1 && StringUtils.isNotBlank(media.getMediaContent())) {
                receivers.add(media.getMediaContent());
            }
        }
        if (!receivers.isEmpty()) {
            boolean sent = baseSendMailBiz.sendSampleHtmlMail(StringUtils.join(receivers, ","), linkage.getName(), content, null);
            retMap.put("mailSent", String.valueOf(sent));
        }

        if (!linkage.getLinkageVidSet().isEmpty()) {
            Map<String, String> param = accLinkageVidBiz.getVidLinkageParam(lastRtlog);
            String entityIds = param.get("entityIds");
            String entityClassName = param.get("entityClassName");
            // One handle is shared by the record and capture actions of this run and is returned
            // with the type bits.
            String handle = UUID.randomUUID().toString();
            // bit flags of what ran: 1 record, 2 capture
            int type = 0;
            for (AccLinkageVid vid : linkage.getLinkageVidSet()) {
                int actionType = vid.getActionType() == null ? 0 : vid.getActionType().intValue();
                int actionTime = vid.getActionTime() == null ? 0 : vid.getActionTime().intValue();
                // Each video action has its own catch, so one that throws is logged and the rest
                // still run.
                try {
                    if (actionType == 1) {
                        JSONArray vidDevices = vidLinkageBiz.linkagePopUpVideo(entityIds, entityClassName, actionTime);
                        if (vidDevices != null) {
                            lastRtlog.setVidDevices(vidDevices);
                        }
                    } else if (actionType == 2) {
                        // Record and capture are each counted in type only when vidLinkageBiz
                        // reports success. A pop-up only attaches the returned video devices to
                        // the log.
                        if (vidLinkageBiz.linkageRecord(handle, entityIds, entityClassName, actionTime)) {
                            type |= 1;
                        }
                    } else if (actionType == 3) {
                        if (vidLinkageBiz.linkageCapture(handle, entityIds, entityClassName)) {
                            type |= 2;
                            lastRtlog.setCaptureTime(actionTime);
                        }
                    }
                } catch (RuntimeException e) {
                    logger.error("video linkage " + linkage.getName(), e);
                }
            }
            // The handle is returned only when a record or capture succeeded. For example, both
            // succeeding gives type 3 and "3_" plus the handle, while a capture alone gives "2_"
            // plus the handle.
            if (type > 0) {
                retMap.put("vidLinkageHandle", type + "_" + handle);
            }
        }
        return retMap;
    }

    @Override
    @Transactional(readOnly = true)
    public Map<String, String> getLinkageAction(String linkIndex, int devId) {
        Map<String, String> retMap = new HashMap<String, String>();
        // A blank or non-numeric index yields an empty map. So does an index with no linkage on
        // this device.
        if (StringUtils.isBlank(linkIndex) || !StringUtils.isNumeric(linkIndex.trim())) {
            return retMap;
        }
        Integer linkageId = getLinkageIdByIndexAndDevId(Integer.parseInt(linkIndex.trim()), devId);
        if (linkageId != null) {
            AccLinkage linkage = dao.get(linkageId);
            retMap.put("linkageId", linkageId.toString());
            retMap.put("description", linkage.getName());
        }
        return retMap;
    }

    /**
     * A null time means the action was not chosen, and no row is made.
     */
    private void addVid(Session session, AccLinkage linkage, short actionType, Integer actionTime) {
        if (actionTime == null) {
            return;
        }
        AccLinkageVid vid = new AccLinkageVid();
        vid.setLinkage(linkage);
        vid.setActionType(actionType);
        vid.setActionTime(actionTime);
        session.save(vid);
        linkage.getLinkageVidSet().add(vid);
    }

    /**
     * The HQL entity name is the class's full name. The point is found only if a row with this id
     * belongs to the given device.
     */
    private boolean isPointOfDevice(Class<?> pointClass, Integer id, Integer devId) {
        return !dao.find("select p.id from " + pointClass.getName() + " p where p.id = ? and p.device.id = ?", id, devId).isEmpty();
    }

    /**
     * Each child is deleted and then the set is cleared, so the parent no longer holds the deleted
     * entities when new children are added.
     */
    private static void deleteAll(Session session, java.util.Set<?> children) {
        for (Object child : children) {
            session.delete(child);
        }
        children.clear();
    }

    /**
     * A null array gives an empty list. Blank entries are dropped and the rest are trimmed.
     */
    private static List<String> nonBlank(String[] values) {
        List<String> list = new ArrayList<String>();
        if (values != null) {
            for (String value : values) {
                if (StringUtils.isNotBlank(value)) {
                    list.add(value.trim());
                }
            }
        }
        return list;
    }

    /**
     * Each row is read as id in column 0 and name in column 1, in the order the query returned
     * them.
     */
    private static JSONArray toIdNameArray(List<Object[]> rows) throws JSONException {
        JSONArray array = new JSONArray();
        for (Object[] row : rows) {
            JSONObject item = new JSONObject();
            item.put("id", row[0]);
            item.put("name", row[1]);
            array.put(item);
        }
        return array;
    }
}
