/*
 * Maintains the per-device event type records of access control devices, each with an event
 * number, name, level and optional media file. addEvent builds and saves the list for a newly
 * added device. It reads the device's EventTypes bitmap when SimpleEventType is present, and
 * otherwise uses legacy constant maps filtered by machine type and device options.
 * saveDevEventType deletes the stored events for the SN and rebuilds them the same way. Both add
 * system monitor events and, for comm type 3, custom events. getDefaultEventTypeById sets every
 * computed level, getEventName resolves an event number to a name, and batchUpdate and edit attach
 * or clear media files on events.
 */
package com.zk.acc.biz.impl;

import com.zk.acc.biz.IAccAuxOutBiz;
import com.zk.acc.biz.IAccDeviceBiz;
import com.zk.acc.biz.IAccDeviceEventBiz;
import com.zk.acc.biz.IAccDeviceOptionBiz;
import com.zk.acc.biz.IAccGlobalLinkageTriggerBiz;
import com.zk.acc.dao.IAccDeviceEventDao;
import com.zk.acc.entity.AccAuxOut;
import com.zk.acc.entity.AccDevice;
import com.zk.acc.entity.AccDeviceEvent;
import com.zk.acc.util.AccConstUtil;
import com.zk.acc.util.AccDeviceUtil;
import com.zk.base.biz.IBaseMediaFileBiz;
import com.zk.base.entity.BaseMediaFile;
import com.zk.base.util.BaseMediaFileUtil;
import com.zk.bll.biz.impl.DeviceEventBiz;
import com.zk.common.exception.ZKBusinessException;
import com.zk.common.util.ConstUtil;
import com.zk.common.util.SQLUtil;
import com.zk.common.util.Validator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AccDeviceEventBiz extends DeviceEventBiz<AccDeviceEvent, IAccDeviceEventDao> implements
        IAccDeviceEventBiz {

    @Autowired
    private IAccAuxOutBiz accAuxOutBiz;

    @Autowired
    private IBaseMediaFileBiz baseMediaFileBiz;

    @Autowired
    private IAccDeviceBiz accDeviceBiz;

    @Autowired
    private IAccGlobalLinkageTriggerBiz accGlobalLinkageTriggerBiz;

    @Autowired
    private IAccDeviceOptionBiz accDeviceOptionBiz;

    @Override
    public List<AccDeviceEvent> getEventListByAuxId(String auxId) {
        // The aux id string is parsed as an int, and the method returns every event of the device
        // that owns the aux output, not only aux-related ones.
        AccAuxOut accAuxOut = accAuxOutBiz.get(Integer.parseInt(auxId));
        List<AccDeviceEvent> accDeviceEvents = dao.findBy("device.id", accAuxOut.getDevice().getId());
        return accDeviceEvents;
    }

    @Override
    public void batchUpdate(String ids, String selectFileId, BaseMediaFile baseMediaFile, String fileOpType) {
        try {
            // Each id is parsed as an int before being formatted into the HQL string.
            String idList = toIdList(ids);
            if ("select".equals(fileOpType)) {
                String hql = String.format(SQLUtil.getHQL("acc.deviceEventBiz.batchUpdateFileNull"), idList);
                // With no selected file id, the update clears the media file of the listed events.
                if (Validator.isNotNull(selectFileId)) {
                    hql = String.format(SQLUtil.getHQL("acc.deviceEventBiz.batchUpdateFile"),
                        Integer.parseInt(selectFileId), idList);
                }
                dao.excuteHql(hql);
                // The given file's disk copy is removed, built from the local media root with a
                // backslash separator.
                if (Validator.isNotNull(baseMediaFile) && Validator.isNotNull(baseMediaFile.getPath())) {
                    String filePath = BaseMediaFileUtil.getLocalUrl() + "\\" + baseMediaFile.getPath();
                    BaseMediaFileUtil.deleteFile(filePath);
                }
            }
            else if ("upload".equals(fileOpType)) {
                // Without a named upload the events are cleared; otherwise the new file is saved
                // and its id is formatted into the update.
                String hql = String.format(SQLUtil.getHQL("acc.deviceEventBiz.batchUpdateFileNull"), idList);
                if (Validator.isNotNull(baseMediaFile) && Validator.isNotNull(baseMediaFile.getName())) {
                    baseMediaFileBiz.save(baseMediaFile);
                    // The flush writes the new media file before the HQL update that references
                    // its id.
                    dao.flush();
                    hql = String.format(SQLUtil.getHQL("acc.deviceEventBiz.batchUpdateFile"), baseMediaFile.getId(), idList);
                }
                dao.excuteHql(hql);
            }
        }
        catch (Exception e) {
            throw new ZKBusinessException("400", "${acc_deviceEvent_batchSetSoundErr}");
        }

    }

    /**
     * Joins the comma-separated ids as parsed integers, e.g. " 3, 5" becomes "3,5"; an empty or
     * non-numeric entry throws NumberFormatException.
     */
    private String toIdList(String ids) {
        StringBuilder builder = new StringBuilder();
        for (String id : ids.split(",")) {
            if (builder.length() > 0) {
                builder.append(",");
            }
            builder.append(Integer.parseInt(id.trim()));
        }
        return builder.toString();
    }

    @Override
    public boolean isAuxInEvent(List<Integer> triggerNoList) {

        boolean auxInEvent = false;
        for (int triggerNo : triggerNoList) {
            if (AccConstUtil.AUXIN_EVENT.contains(triggerNo)) {
                auxInEvent = true;
                break;
            }
        }
        return auxInEvent;
    }

    @Override
    public void deleteEventTypeByCommType(short commType) {
        dao.deleteEventTypeByCommType(commType);
    }

    @Override
    public List<AccDeviceEvent> getDeviceEventByDevId(Integer devId) {
        return dao.findBy("device.id", devId, "name", true);
    }

    @Override
    public List<Object[]> getGlobalLinkTriggerEvent() {
        return dao.getGlobalLinkTriggerEvent();
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.zk.acc.biz.IAccDeviceEventBiz#getEventName(com.zk.acc.entity. AccDevice, java.lang.String)
     */
    @Override
    public String getEventName(AccDevice dev, String eventNo) {
        // Looks up the device's event JSON first and falls back to the database row, then
        // SIMPLE_EVENT, only when that JSON exists but lacks the number; a null JSON goes straight
        // to the undefined name.
        String ret = "";
        if (Validator.isNotNull(dev.getSn()) && Validator.isNotNull(eventNo)) {
            JSONObject eventJson = accDeviceBiz.getDevEvent(dev.getSn());
            if (Validator.isNotNull(eventJson)) {
                if (eventJson.has(eventNo)) {
                    try {
                        ret = eventJson.get(eventNo).toString();
                    }
                    catch (JSONException e) {
                        throw new RuntimeException(e);
                    }
                }
                else {
                    // A non-numeric eventNo throws NumberFormatException at this lookup.
                    AccDeviceEvent deviceEvent = dao.findUniqueByProperties(new String[] { "device.sn", "eventNo" },
                        new Object[] { dev.getSn(), Short.parseShort(eventNo) });
                    int tempEventNo = Integer.parseInt(eventNo);
                    if (Validator.isNotNull(deviceEvent)) {
                        ret = deviceEvent.getName();
                    }
                    else if (AccConstUtil.SIMPLE_EVENT.containsKey(tempEventNo)) {
                        AccDeviceEvent accEvent = new AccDeviceEvent(
                            Short.valueOf(Short.parseShort(eventNo)),
                            AccConstUtil.SIMPLE_EVENT.get(tempEventNo),
                            dev,
                            getDefaultEventTypeById(tempEventNo));

                        // The event built from SIMPLE_EVENT is stored, so the next lookup for this
                        // device and number finds it in the database.
                        dao.merge(accEvent);
                        ret = AccConstUtil.SIMPLE_EVENT.get(tempEventNo);
                    }
                }
            }
        }
        // An unresolved number becomes EVENT_NO_UNDEFINED followed by the number, e.g. "250" gives
        // that prefix plus "250".
        return "".equals(ret) ? AccConstUtil.EVENT_NO_UNDEFINED + eventNo : ret;
    }

    @Override
    public void edit(AccDeviceEvent accEvent, String syncAllDevic, BaseMediaFile baseMediaFile, String fileOpType)
            throws Exception {
        if ("select".equals(fileOpType)) {
            // In select mode a media file whose id is null means none was chosen, so the link is
            // dropped; getBaseMediaFile() must not be null here.
            if (Validator.isNull(accEvent.getBaseMediaFile().getId())) {
                accEvent.setBaseMediaFile(null);
            }
            if (Validator.isNotNull(baseMediaFile) && Validator.isNotNull(baseMediaFile.getPath())) {
                String filePath = BaseMediaFileUtil.getLocalUrl() + "\\" + baseMediaFile.getPath();
                BaseMediaFileUtil.deleteFile(filePath);
            }
        }
        else if ("upload".equals(fileOpType)) {
            if (Validator.isNotNull(baseMediaFile) && Validator.isNotNull(baseMediaFile.getName())) {
                baseMediaFileBiz.save(baseMediaFile);
                accEvent.setBaseMediaFile(baseMediaFile);
                dao.flush();
            }
            else {
                accEvent.setBaseMediaFile(null);
            }
        }
        // With a non-empty syncAllDevic, only an HQL update keyed on the event number runs, and
        // accEvent itself is not merged.
        if (!(syncAllDevic == null || "".equals(syncAllDevic))) {
            String hql = String.format(SQLUtil.getHQL("acc.deviceEventBiz.setBaseMediaFileNull"),
                accEvent.getEventNo());
            if (Validator.isNotNull(accEvent.getBaseMediaFile())) {
                hql = String.format(SQLUtil.getHQL("acc.deviceEventBiz.setBaseMediaFile"), accEvent.getBaseMediaFile()
                    .getId(), accEvent.getEventNo());
            }
            dao.excuteHql(hql);
        }
        else {
            dao.merge(accEvent);
        }
    }

    @Override
    public List<AccDeviceEvent> addEvent(JSONObject devInfo, AccDevice device) {
        List<AccDeviceEvent> accEventList = new ArrayList<AccDeviceEvent>();
        try {
            // The bitmap path below runs only when both SimpleEventType and EventTypes are
            // present; otherwise the legacy maps are used.
            String simpleEvent = devInfo.has("SimpleEventType") ? devInfo.getString("SimpleEventType") : null;
            String eventHex = devInfo.has("EventTypes") ? devInfo.getString("EventTypes") : null;
            //F2设备上传的事件类型不足64位时使用固定的事件类型
            if ((eventHex != null) && (eventHex.length() < 64) && devInfo.has("~DeviceName") && "F2".equals(devInfo.getString("~DeviceName"))) eventHex="FFFFFF3FF0B601000000000070000000000000000000000000F70FF006000000";
            if (Validator.isNotNull(simpleEvent) && Validator.isNotNull(eventHex)) {
                // Position i of the binary string stands for event number i; only '1' positions
                // that are also keys of SIMPLE_EVENT produce an event.
                char[] binaryArry = AccDeviceUtil.getBinary(eventHex);
                for (int i = 0; i < binaryArry.length; i++) {
                    if (binaryArry[i] == '1' && AccConstUtil.SIMPLE_EVENT.containsKey(i)) {
                        String eventName = AccConstUtil.SIMPLE_EVENT.get(i);
                        short level = getDefaultEventTypeById(i);
                        AccDeviceEvent accEvent = new AccDeviceEvent(
                            Short.valueOf((short) i),
                            // 事件名称为空时以未定义名称添加
                            eventName == "" ? AccConstUtil.EVENT_NO_UNDEFINED : eventName,
                            device,
                            level);
                        // Every level-2 event gets a media file reference with id 1.
                        if (2 == level) {
                            BaseMediaFile baseMediaFile = new BaseMediaFile();
                            baseMediaFile.setId(1);
                            accEvent.setBaseMediaFile(baseMediaFile);
                        }
                        accEventList.add(accEvent);
                    }
                }
            }
            else {
                // Later putAll calls overwrite names for the same key, and the removals run last
                // so they win over any map that added the key.
                Map<Integer, String> eventMap = new HashMap<Integer, String>();
                eventMap.putAll(AccConstUtil.OLD_EVENT);

                if (!accDeviceOptionBiz.isSupportFun(devInfo, "~IsOnlyRFMachine")) {
                    eventMap.putAll(AccConstUtil.OLD_FP_EVENT);
                }

                if (device.getMachineType() == 101) {
                    eventMap.putAll(AccConstUtil.DEVICE_ACCESS_CONTROL_EVENT);
                    for (Integer key : AccConstUtil.DEVICE_ACCESS_CONTROL_EVENT_NO_SUPPORT.keySet()) {
                        eventMap.remove(key);
                    }
                }
                else if (device.getMachineType() == 301) {
                    eventMap.putAll(AccConstUtil.DEVICE_WIRELESS_LOCK_EVENT);
                }
                else if (AccConstUtil.DEVICE_C3_MACHINE_TYPE.contains(device.getMachineType()))
                {
                    eventMap.remove(208);
                }

                // Event 39 (and 209 below) is dropped only when the option is present and not "1";
                // an absent option keeps it.
                if (devInfo.has("DisableUserFunOn")) {
                    if (!"1".equals(devInfo.getString("DisableUserFunOn"))) {
                        eventMap.remove(39);
                    }
                }

                if (devInfo.has("~REXInputFunOn")) {
                    if (!"1".equals(devInfo.getString("~REXInputFunOn"))) {
                        eventMap.remove(209);
                    }
                }

                for (Integer key : eventMap.keySet()) {
                    short i = key.shortValue();
                    short level = getDefaultEventTypeById(i);
                    AccDeviceEvent accEvent = new AccDeviceEvent(
                        Short.valueOf(key.shortValue()),
                        eventMap.get(key),
                        device,
                        level);
                    if (2 == level) {
                        BaseMediaFile baseMediaFile = new BaseMediaFile();
                        baseMediaFile.setId(1);
                        accEvent.setBaseMediaFile(baseMediaFile);
                    }
                    accEventList.add(accEvent);
                }
            }

            // System monitor events are always level 2 with media id 1, whatever
            // getDefaultEventTypeById would return.
            Set<Integer> eventNoSet = ConstUtil.SYS_MONITOR_DEV_EVENT.keySet();
            for (Integer eventNo : eventNoSet) {
                AccDeviceEvent accEvent = new AccDeviceEvent(
                    Short.valueOf(eventNo.shortValue()),
                    (String) ConstUtil.SYS_MONITOR_DEV_EVENT.get(eventNo),
                    device,
                    Short.valueOf((short) 2));
                BaseMediaFile baseMediaFile = new BaseMediaFile();
                baseMediaFile.setId(1);
                accEvent.setBaseMediaFile(baseMediaFile);
                accEventList.add(accEvent);
            }

            // getCommType returns a Short and the literal is boxed to Short, so equals compares
            // values; machine type 104 gets no custom events.
            if (device.getCommType().equals((short) 3) && device.getMachineType() != 104) {
                for (Integer eventNo : AccConstUtil.CUSTOM_EVENT_NORMAL.keySet()) {
                    AccDeviceEvent accEvent = new AccDeviceEvent(
                        Short.valueOf(eventNo.shortValue()),
                        AccConstUtil.CUSTOM_EVENT_NORMAL.get(eventNo),
                        device,
                        Short.valueOf((short) 0));
                    accEventList.add(accEvent);
                }
                for (Integer eventNo : AccConstUtil.ACC_ADVANCE_VALID.keySet()) {
                    AccDeviceEvent accEvent = new AccDeviceEvent(
                        Short.valueOf(eventNo.shortValue()),
                        AccConstUtil.ACC_ADVANCE_VALID.get(eventNo),
                        device,
                        Short.valueOf((short) 1));
                    accEventList.add(accEvent);
                }
            }
            
            // All built events are saved in one call; any exception, including a JSONException
            // from the reads above, is wrapped in a RuntimeException.
            dao.save(accEventList);
            return accEventList;
        }
        catch (Exception e) {
            throw new RuntimeException(e);
        }

    }

    @Override
    public short getDefaultEventTypeById(int eventNo) {
        short level = 0;
        if (AccConstUtil.ALARM_EVENT.contains(eventNo)) {
            level = 2;
        }
        else if(eventNo >= 20 && eventNo < 100 && eventNo != 28) {
        	level = 1;
        }
        return level;
    }

    @Override
    public void saveDevEventType(JSONObject optJson, AccDevice device) {
        try {
            Set<AccDeviceEvent> accEventSet = new HashSet<AccDeviceEvent>();
            // An absent EventTypes key throws JSONException; an empty value selects the legacy
            // maps.
            String eventHex = optJson.getString("EventTypes");
            if ("".equals(eventHex)) {
                // The stored events of this SN are deleted before the rebuild in both branches, so
                // the rebuild replaces them rather than merging with them.
                List<AccDeviceEvent> eventList = dao.findBy("device.sn", device.getSn());
                delete(eventList);
                // Unlike addEvent, this legacy path checks the option by SN and does not remove
                // events 208, 39 or 209.
                Map<Integer, String> eventMap = new HashMap<Integer, String>();
                eventMap.putAll(AccConstUtil.OLD_EVENT);

                /** 设备不支持参数“~IsOnlyRFMachine”时才添加指纹相关事件 **/
                if (!accDeviceOptionBiz.isSupportFun(device.getSn(), "~IsOnlyRFMachine")) {
                    eventMap.putAll(AccConstUtil.OLD_FP_EVENT);
                }

                if (device.getMachineType() == 101) {
                    eventMap.putAll(AccConstUtil.DEVICE_ACCESS_CONTROL_EVENT);
                    for (Integer key : AccConstUtil.DEVICE_ACCESS_CONTROL_EVENT_NO_SUPPORT.keySet()) {
                        eventMap.remove(key);
                    }
                }
                else if (device.getMachineType() == 301) {
                    eventMap.putAll(AccConstUtil.DEVICE_WIRELESS_LOCK_EVENT);
                }

                for (Integer key : eventMap.keySet()) {
                    short i = key.shortValue();
                    short level = getDefaultEventTypeById(i);
                    AccDeviceEvent accEvent = new AccDeviceEvent(
                        Short.valueOf(key.shortValue()),
                        eventMap.get(key),
                        device,
                        level);
                    if (2 == level) {
                        BaseMediaFile baseMediaFile = new BaseMediaFile();
                        baseMediaFile.setId(1);
                        accEvent.setBaseMediaFile(baseMediaFile);
                    }
                    accEventSet.add(accEvent);
                }
            }
            else {

                List<AccDeviceEvent> eventList = dao.findBy("device.sn", device.getSn());
                delete(eventList);
                char[] binaryArry = AccDeviceUtil.getBinary(eventHex);
                for (int i = 0; i < binaryArry.length; i++) {
                    if (binaryArry[i] == '1' && AccConstUtil.SIMPLE_EVENT.containsKey(i)) {
                        String eventName = AccConstUtil.SIMPLE_EVENT.get(i);
                        short level = getDefaultEventTypeById(i);
                        AccDeviceEvent accEvent = new AccDeviceEvent(
                            Short.valueOf((short) i),
                            // 事件名称为空时以未定义名称添加
                            eventName == "" ? AccConstUtil.EVENT_NO_UNDEFINED : eventName,
                            device,
                            level);
                        if (2 == level) {
                            BaseMediaFile baseMediaFile = new BaseMediaFile();
                            baseMediaFile.setId(1);
                            accEvent.setBaseMediaFile(baseMediaFile);
                        }
                        accEventSet.add(accEvent);
                    }
                }
            }

            // Events are collected in a HashSet, so duplicates are dropped according to
            // AccDeviceEvent's equals and hashCode.
            Set<Integer> eventNoSet = ConstUtil.SYS_MONITOR_DEV_EVENT.keySet();
            for (Integer eventNo : eventNoSet) {
                AccDeviceEvent accEvent = new AccDeviceEvent(
                    Short.valueOf(eventNo.shortValue()),
                    (String) ConstUtil.SYS_MONITOR_DEV_EVENT.get(eventNo),
                    device,
                    Short.valueOf((short) 2));
                accEventSet.add(accEvent);
 
            }

            // Here the advance-valid events are skipped for new access control devices instead of
            // for machine type 104.
            if (device.getCommType().equals((short) 3)) {
            	for (Integer eventNo : AccConstUtil.CUSTOM_EVENT_NORMAL.keySet()) {
            		AccDeviceEvent accEvent = new AccDeviceEvent(
            				Short.valueOf(eventNo.shortValue()),
            				AccConstUtil.CUSTOM_EVENT_NORMAL.get(eventNo),
            				device,
            				Short.valueOf((short) 0));
            		accEventSet.add(accEvent);
            	}
            	if(!AccDeviceUtil.isNewAccessControlDevice(device)){
                    for (Integer eventNo : AccConstUtil.ACC_ADVANCE_VALID.keySet()) {
                        AccDeviceEvent accEvent = new AccDeviceEvent(
                                Short.valueOf(eventNo.shortValue()),
                                AccConstUtil.ACC_ADVANCE_VALID.get(eventNo),
                                device,
                                Short.valueOf((short) 1));
                        accEventSet.add(accEvent);
                    }
                }

            }
            // Level-2 events, including the monitor events built without one above, get media id 1
            // before being saved one at a time.
            for (AccDeviceEvent deviceEvent : accEventSet) {
                if (2 == deviceEvent.getEventLevel()) {
                    BaseMediaFile baseMediaFile = new BaseMediaFile();
                    baseMediaFile.setId(1);
                    deviceEvent.setBaseMediaFile(baseMediaFile);
                }
            	dao.save(deviceEvent);
            }
            // The device's event set is replaced only when something was built, so an empty result
            // leaves the previous set on the entity.
            if (accEventSet.size() > 0) {
                device.setEventSet(accEventSet);
            }
        }
        catch (JSONException e) {
            throw new RuntimeException(e);
        }

    }

}
