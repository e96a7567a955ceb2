/*
 * Turns raw access-controller event logs into AccTransaction records, enriches them, and sends
 * them on to the monitors, the other modules and storage. handleRTLog splits each device's block
 * of real-time lines into key=value maps and fills in device, event name, person, event point and
 * reader data. It builds a unique key for each record, pushes it to web, app and LCD monitors,
 * global linkage, mail and other modules, then queues the whole batch in Redis.
 * saveAccTransactionHandle and saveExceptionTransactionHandle later write those queued records to
 * the database. Pulled history takes a parallel route: getDataMapByPull or getTransactionDataMap
 * build column maps keyed by the same style of unique key plus a "minTimestamp" entry, and
 * insertTransRecord removes keys already stored before a batch insert. lastRtLogMap holds the
 * latest record per device serial, so a later linkage-control line can borrow that record's person
 * data.
 */
package com.zk.acc.biz.impl;

import com.corundumstudio.socketio.BroadcastOperations;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.common.collect.Maps;
import com.zk.acc.biz.IAccAuxInBiz;
import com.zk.acc.biz.IAccAuxOutBiz;
import com.zk.acc.biz.IAccDeviceBiz;
import com.zk.acc.biz.IAccDeviceEventBiz;
import com.zk.acc.biz.IAccDeviceOptionBiz;
import com.zk.acc.biz.IAccDeviceVerifyModeBiz;
import com.zk.acc.biz.IAccDoorBiz;
import com.zk.acc.biz.IAccGlobalLinkageBiz;
import com.zk.acc.biz.IAccLinkageBiz;
import com.zk.acc.biz.IAccLinkageTriggerBiz;
import com.zk.acc.biz.IAccRTMonitorBiz;
import com.zk.acc.biz.IAccReaderBiz;
import com.zk.acc.biz.IAccReaderZoneBiz;
import com.zk.acc.biz.IAccTransactionBiz;
import com.zk.acc.biz.IAccZonePersonBiz;
import com.zk.acc.dao.IAccTransactionDao;
import com.zk.acc.entity.AccAuxIn;
import com.zk.acc.entity.AccAuxOut;
import com.zk.acc.entity.AccDevice;
import com.zk.acc.entity.AccDeviceEvent;
import com.zk.acc.entity.AccDoor;
import com.zk.acc.entity.AccLinkageTrigger;
import com.zk.acc.entity.AccReader;
import com.zk.acc.entity.AccTransaction;
import com.zk.acc.innerinvoke.AccIvideoInnerInvokeAbstract;
import com.zk.acc.util.AccConstUtil;
import com.zk.acc.util.AccDataUtil;
import com.zk.acc.util.AccMonitorUtil;
import com.zk.acc.util.AccRedisHandle;
import com.zk.acc.util.AccRedisUtil;
import com.zk.acc.util.AccTransactionUtil;
import com.zk.acc.web.AccRTMonitorWebSocket;
import com.zk.auth.util.AuthOperateUtil;
import com.zk.base.biz.IBaseAreaBiz;
import com.zk.base.biz.IBaseMailBiz;
import com.zk.base.entity.BaseMail;
import com.zk.base.util.BaseConstUtil;
import com.zk.base.util.BaseTimeUtil;
import com.zk.base.util.InvokeUtil;
import com.zk.base.util.JSONObjectUtil;
import com.zk.base.web.BaseWebSocket;
import com.zk.bll.biz.impl.TransactionBiz;
import com.zk.bll.util.BllDataUtil;
import com.zk.common.dao.generic.support.Page;
import com.zk.common.guard.LicenseCheckUtil;
import com.zk.common.socketio.server.AppSocketIoServer;
import com.zk.common.socketio.server.ChatObject;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.ConstUtil;
import com.zk.common.util.EnvironmentUtil;
import com.zk.common.util.GsonUtil;
import com.zk.common.util.PageUtil;
import com.zk.common.util.PropertiesUtil;
import com.zk.common.util.Validator;
import com.zk.pers.util.PersPersonUtil;

import java.lang.reflect.Method;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.commons.beanutils.BeanUtils;
import org.apache.commons.collections4.ListUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.hibernate.Criteria;
import org.hibernate.criterion.Disjunction;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Restrictions;
import org.hibernate.exception.ConstraintViolationException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.dao.DataIntegrityViolationException;
import org.springframework.stereotype.Service;

/**
 * 门禁管理基础信息-门禁人事件--Biz
 */
@Service
public class AccTransactionBiz extends TransactionBiz<AccTransaction, IAccTransactionDao> implements IAccTransactionBiz {

    private static Logger logger = Logger.getLogger(AccTransactionBiz.class);
    @Autowired
    private IAccGlobalLinkageBiz accGlobalLinkageBiz;

    @Autowired
    private IAccRTMonitorBiz accRTMonitorBiz;
    @Autowired
    private IAccLinkageBiz accLinkageBiz;
    @Autowired
    private IBaseMailBiz baseMailBiz;
    @Autowired
    private IAccReaderBiz accReaderBiz;

    @Autowired
    private IAccDoorBiz accDoorBiz;
    @Autowired
    private IAccAuxInBiz accAuxInBiz;
    @Autowired
    private IAccAuxOutBiz accAuxOutBiz;
    @Autowired
    private IAccLinkageTriggerBiz accLinkageTriggerBiz;
    @Autowired
    private IAccDeviceBiz accDeviceBiz;
    @Autowired
    private IAccDeviceOptionBiz accDeviceOptionBiz;
    @Autowired
    private IAccDeviceVerifyModeBiz accDeviceVerifyModeBiz;
    @Autowired
    private IAccDeviceEventBiz accDeviceEventBiz;
    @Autowired
    private IAccReaderZoneBiz accReaderZoneBiz;
    @Autowired
    private IAccZonePersonBiz accZonePersonBiz;
    /**
     * Receives every real-time record through pushEvent at the end of sendDataToThird, unless an
     * earlier step there has thrown.
     */
    @Autowired
    private AccIvideoInnerInvokeAbstract accIvideoInnerInvoke;

    /**
     * Supplies the Socket.IO server that sendToAppMonitor broadcasts to; its server may be null,
     * and that case is checked before use.
     */
    @Autowired
    private AppSocketIoServer appSocketIoServer;
    @Autowired
    private  IBaseAreaBiz  baseAreaBiz;
    /**
     * Keyed by device serial and holding the last record handleRTLog built for that serial,
     * including linkage records; each new line replaces the entry. linkageOperate reads it to copy
     * person fields, and the concurrent map lets concurrent calls read and write it without extra
     * locking.
     */
    private Map<String, AccTransaction> lastRtLogMap = new ConcurrentHashMap<String, AccTransaction>();

    /**
     * 获取设备及其子设备的所有事件
     * @param dev
     * @return
     */
    @Override
    public  Map<String, JSONObject> getAllEvent(AccDevice dev) {
        // Maps each serial (the parent and then each child) to its event-number-to-name JSON, with
        // the advanced-valid entries merged in. On any exception the map built so far is returned,
        // and callers then get null for missing serials.
        Map<String, JSONObject> devEvents = Maps.newHashMap();
        try {
            // The fresh object is replaced at once by the device's own event JSON; only that
            // returned object is filled and stored.
            JSONObject devEvent = new JSONObject();
            devEvent = accDeviceBiz.getDevEvent(dev.getSn());
            // Keys are put as strings ("5", not 5), the form getEventNameByEventNo looks up. They
            // overwrite any device entry with the same number.
            Map<Integer, String> advancedValidEventNoMap = AccConstUtil.ACC_ADVANCE_VALID;
            for (int key : advancedValidEventNoMap.keySet()) {
                String value = advancedValidEventNoMap.get(key);
                devEvent.put(key + "", value);
            }

            devEvents.put(dev.getSn(), devEvent);
            // getChildDevices must not be null. A null would throw here, be caught below, and
            // leave only the parent serial in the map.
            if (!dev.getChildDevices().isEmpty()) {
                for (AccDevice childDev : dev.getChildDevices()) {
                    devEvent = accDeviceBiz.getDevEvent(childDev.getSn());
                    for (int key : advancedValidEventNoMap.keySet()) {
                        String value = advancedValidEventNoMap.get(key);
                        devEvent.put(key + "", value);
                    }
                    devEvents.put(childDev.getSn(), devEvent);
                }
            }
        } catch (Exception e) {
            logger.error("exception", e);
        }

        return devEvents;
    }

    /**
     * 获取所有类型事件，保存数据和触发联动事件
     * @param rtLogs
     * @throws Exception
     */
    @Override
    public void handleRTLog(JSONObject rtLogs) throws Exception {
        // Collects the records of every device in rtLogs. They are queued in Redis only once,
        // after all devices are done, so an exception anywhere means nothing from this call is
        // queued.
        List<AccTransaction> accLogList = new ArrayList<AccTransaction>();
        // Each key is a device serial, and its value is that device's text block of CRLF-separated
        // log lines.
        Iterator<String> logKeys = rtLogs.keys();

        try {
            while (logKeys.hasNext()) {
                String devSn = logKeys.next();
                // A serial with no detail info skips its whole block. The map is looked up again
                // by a line's own sn field, so it is expected to hold child serials as well as the
                // parent.
                Map<String, JSONObject> devInfoMap = accDeviceBiz.getDetailDevSn(devSn);
                if (devInfoMap == null || devInfoMap.isEmpty()) {
                    continue;
                }

                JSONObject detailDevInfo = devInfoMap.get(devSn);
                AccDevice accDevice = accDeviceBiz.findUniqueByProperty("sn", devSn);
                JSONObject devFunOpts = accDeviceOptionBiz.getDevExtendOption(devSn);
                // Built once per block; each line then picks its own device's event names from
                // this map by serial.
                Map<String, JSONObject> devEvents = getAllEvent(accDevice);

                // Log-id support holds only when the extended option LogIDFunOn is the string "1".
                // It decides the unique-key layout and whether a line's index field is kept.
                boolean isSuportLogId = false;
                if (devFunOpts.has("LogIDFunOn")) {
                    isSuportLogId = "1".equals(devFunOpts.get("LogIDFunOn")) ? true : false;
                }
                // trim drops trailing line breaks before the split, so the last line does not
                // produce a trailing empty element; empty lines in the middle are skipped below.
                String[] logsStrArray = rtLogs.getString(devSn).trim().split("\r\n");
                // Function-list entry 7 decides whether card numbers and link ids on this device
                // are run through convertCardNo(…, 16, 10) before use.
                boolean isMultiCard = accDeviceOptionBiz.getAccSupportFunListVal(devFunOpts, 7);

                String tempDevSn = "";
                int devId = 0;
                JSONObject tempDevInfo = null;
                JSONObject devEvent = devEvents.get(devSn);
                for (String log : logsStrArray) {
                    if (StringUtils.isNotEmpty(log)) {
                        // The serial, device info and event map are reset for every line, so a
                        // child serial from the previous line does not carry over to a line
                        // without an sn field.
                        tempDevSn = devSn;
                        tempDevInfo = detailDevInfo;
                        devEvent = devEvents.get(devSn);
                        AccTransaction accTransaction = new AccTransaction();

                        Map<String, String> fieldMap = getFieldMap(log);

                        // A line with its own sn belongs to that serial. It is skipped when that
                        // serial has no info or is not enabled; the parent's enabled flag is not
                        // checked here.
                        if (fieldMap.containsKey("sn")) {
                            tempDevSn = fieldMap.get("sn");
                            tempDevInfo = devInfoMap.get(tempDevSn);
                            devEvent = devEvents.get(tempDevSn);
                            if (tempDevInfo == null || !tempDevInfo.getBoolean("enabled")) {
                                continue;
                            }
                        }
                        devId = tempDevInfo.getInt("id");
                        accTransaction.setAreaName(tempDevInfo.has("areaName") ? tempDevInfo.getString("areaName") : "");
                        accTransaction.setDevId(tempDevInfo.getInt("id"));
                        accTransaction.setDevSn(tempDevSn);
                        accTransaction.setDevAlias(tempDevInfo.getString("alias"));
                        String logTime = fieldMap.get("time");
                        // logTime must match yyyy-MM-dd HH:mm:ss, or parse throws and the whole
                        // call fails. A new formatter is made for each line.
                        Date date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(logTime);
                        accTransaction.setEventTime(new Timestamp(date.getTime()));
                        accTransaction.setCreateTime(new Timestamp((new Date()).getTime()));
                        //事件号
                        short eventNo = !"".equals(fieldMap.get("event")) ? Short.parseShort(fieldMap.get("event")) : (short) -1;
                        accTransaction.setEventName(getEventNameByEventNo(devEvent, eventNo));
                        accTransaction.setEventNo(eventNo);
                        //验证方式
                        String verifyModeNo = fieldMap.get("verifytype");
                        // A pin or card number of "0" means none and becomes "", so later checks
                        // for a blank pin or card treat it as absent.
                        String pin = !"0".equals(fieldMap.get("pin")) ? fieldMap.get("pin") : "";
                        String cardNo = "";
                        if (fieldMap.containsKey("cardno")) {
                            cardNo = !"0".equals(fieldMap.get("cardno")) ? fieldMap.get("cardno") : "";
                            if (isMultiCard && StringUtils.isNotBlank(cardNo)) {
                                cardNo = PersPersonUtil.convertCardNo(cardNo, 16, 10);
                            }
                        }
                        // FUNCTION_UNSUPPORT marks "no linkid field"; getEventTypeDataRT then
                        // takes the linkage index from the card number.
                        int linkId = AccConstUtil.FUNCTION_UNSUPPORT;
                        if (fieldMap.containsKey("linkid")) {
                            String linkIdStr = fieldMap.get("linkid");
                            if (isMultiCard && StringUtils.isNotBlank(linkIdStr)) {
                                linkIdStr = PersPersonUtil.convertCardNo(linkIdStr, 16, 10);
                            }
                            linkId = Integer.valueOf(linkIdStr);
                        }
                        // Without a linkevent field, the verifytype value is used as the linked
                        // event number. For linkage-control events that number becomes the trigger
                        // condition and is part of the unique key.
                        int linkEvent = fieldMap.containsKey("linkevent") ? Integer.valueOf(fieldMap.get("linkevent")) : Integer.valueOf(fieldMap.get("verifytype"));
                        if (eventNo == AccConstUtil.EVENT_LINKCONTROL.intValue()) {
                            accTransaction.setTriggerCond((short) linkEvent);
                        }
                        // Without an alarmtype field, the marker makes getEventTypeDataRT read the
                        // cancel-alarm type from verifyModeNo instead.
                        int alarmType = fieldMap.containsKey("alarmtype") ? Integer.valueOf(fieldMap.get("alarmtype")) : AccConstUtil.FUNCTION_UNSUPPORT;
                        Map<String, Object> dataMap = getEventTypeDataRT(tempDevSn, devId, eventNo, verifyModeNo, pin, cardNo, linkId, linkEvent, alarmType);
                        String deptName = dataMap.containsKey("deptName") ? dataMap.get("deptName").toString() : "";
                        // The card number is taken back from dataMap. Only the person branch of
                        // getEventTypeDataRT puts one, so aux, linkage and cancel-alarm records
                        // end up with an empty card number.
                        cardNo = dataMap.containsKey("cardNo") ? dataMap.get("cardNo").toString() : "";
                        int eventPointType = dataMap.containsKey("eventPointType") ? (Integer) dataMap.get("eventPointType") : AccConstUtil.EVENT_POINT_TYPE_NONE;
                        String description = dataMap.containsKey("description") ? dataMap.get("description").toString() : "";
                        // Linkage and recognised cancel-alarm events come back with
                        // VERIFY_MODE_OTHERS here, replacing the device's verifytype.
                        verifyModeNo = dataMap.containsKey("verifyModeNo") ? dataMap.get("verifyModeNo").toString() : verifyModeNo;
                        String verifyModeName = dataMap.containsKey("verifyModeName") ? dataMap.get("verifyModeName").toString() : (ConstUtil.VERIFY_MODE_UNDEFINED + "<" + verifyModeNo + ">");
                        accTransaction.setName(dataMap.containsKey("name") ? dataMap.get("name").toString() : "");
                        accTransaction.setCardNo(cardNo);
                        accTransaction.setLastName(dataMap.containsKey("lastName") ? dataMap.get("lastName").toString() : "");
                        accTransaction.setPin(dataMap.containsKey("pin") ? dataMap.get("pin").toString() : "");
                        accTransaction.setDeptName(deptName);
                        // For identity-card pass events, name and pin are replaced by the first
                        // entry of the "data" array cached in Redis under Identity_Card_Info_ plus
                        // the card number. If no such entry exists, the person lookup values stay.
                        if (eventNo == AccConstUtil.EVENT_IDENTITY_CARD_PASS.intValue()) {
                            String key = "Identity_Card_Info_" + cardNo;
                            JSONObject jsonData = AccRedisUtil.getJson(key);
                            if (jsonData != null && jsonData.has("data")) {
                                JSONArray jsonArray = jsonData.getJSONArray("data");
                                JSONObject jsonObject = jsonArray.getJSONObject(0);
                                accTransaction.setName(jsonObject.getString("Name"));
                                accTransaction.setPin(jsonObject.getString("ID_Num"));
                            }
                        }
                        // verifyModeNo must be a numeric string at this point, or parseShort
                        // throws and aborts the call.
                        accTransaction.setVerifyModeNo(Short.parseShort(verifyModeNo));
                        accTransaction.setVerifyModeName(verifyModeName);
                        accTransaction.setDescription(description);
                        //事件点地址
                        int eventAddr = fieldMap.containsKey("eventaddr") ? Integer.parseInt(fieldMap.get("eventaddr")) : -1;
                        accTransaction.setEventAddr((short) eventAddr);

                        // The map holds strings only, so the id is parsed back to an int for the
                        // setter and for the global-linkage call.
                        Map<String, String> eventPointMap = getEventPointInfo(devId, eventPointType, eventAddr);
                        int eventPointId = Integer.parseInt(eventPointMap.get("eventPointId"));
                        String eventPointName = eventPointMap.get("eventPointName");
                        accTransaction.setEventPointType((short) eventPointType);
                        accTransaction.setEventPointId(eventPointId);
                        accTransaction.setEventPointName(eventPointName);
                        // Reader state, reader name and zone are set only when the line carries
                        // inoutstatus. Zone occupancy is updated only when both pin and zone are
                        // non-blank.
                        if (fieldMap.containsKey("inoutstatus")) {
                            short state = Short.parseShort(fieldMap.get("inoutstatus"));
                            accTransaction.setReaderState(state);
                            accTransaction.setReaderName(getReaderName(devId, (short) eventAddr, state));
                            accTransaction.setAccZone(accReaderZoneBiz.getZoneNameByReaderId(devId, (short) eventAddr, state));
                            if (StringUtils.isNotBlank(accTransaction.getPin()) && StringUtils.isNotBlank(accTransaction.getAccZone())) {
                                accZonePersonBiz.rtUpdatePersonInsideData(accTransaction);
                            }
                        }

                        // A linkage-control record takes the person fields of this serial's last
                        // record, through linkageOperate. Any other record may get a photo path
                        // instead.
                        if (eventNo == AccConstUtil.EVENT_LINKCONTROL.intValue()) {
                            accTransaction = linkageOperate(accTransaction, fieldMap, devId, linkId);
                        } else {
                            //将门禁人事件附带的照片路径解析
                            if (accDeviceOptionBiz.isSupportFun(accTransaction.getDevSn(), "CameraOpen")) {
                                // The path is built from the raw line time and the device pin,
                                // before any identity-card override; see getAttPhoto.
                                accTransaction.setVidLinkageHandle(getAttPhoto(tempDevSn, logTime, pin));
                            }

                            // For events outside LINKAGE_TRIGGER_FILTER on devices with
                            // IPCLinkFunOn, a linkage trigger defined for this device and event
                            // number replaces any camera path set above with AccDataUtil's capture
                            // path.
                            if (!AccConstUtil.LINKAGE_TRIGGER_FILTER.contains(Integer.parseInt(accTransaction.getEventNo() + ""))
                                    && accDeviceOptionBiz.isSupportFun(accTransaction.getDevSn(), "IPCLinkFunOn")) {
                                AccLinkageTrigger accLinkageTrigger = accLinkageTriggerBiz.findUniqueByProperties(new String[]{"linkage.device.id", "triggerCond"}, new Object[]{accTransaction.getDevId(), accTransaction.getEventNo()});
                                if (Validator.isNotNull(accLinkageTrigger)) {
                                    accTransaction.setVidLinkageHandle(AccDataUtil.getAccTransactionPhotoPath(accTransaction));
                                }
                            }
                        }

                        int index = getIndex(fieldMap, isSuportLogId);// index value is -1 when not supported
                        accTransaction.setLogId(index);
                        // linkIndex is always present, because getEventTypeDataRT puts it in every
                        // branch; it is empty except for linkage events.
                        String uniqueKey = getUniqueKey(accTransaction, tempDevSn, eventNo, logTime, dataMap.get("linkIndex").toString(), isSuportLogId, index);
                        accTransaction.setUniqueKey(uniqueKey);
                        // Stored after the unique key is set, so a later linkage line on the same
                        // serial copies a complete record. Linkage records replace the entry too.
                        lastRtLogMap.put(accTransaction.getDevSn(), accTransaction);

                        // Events 44 and 223 are neither queued nor shown on monitors, but they
                        // still go through global linkage, mail and the third-party push below.
                        if ((eventNo != 44) && (eventNo != 223)) {
                            accLogList.add(accTransaction);
                            // Only devices without a wgReaderId push to the real-time client, the
                            // panel board and the LCD screen; the record is queued either way.
                            if(accDevice.getWgReaderId()==null){
                                accRTMonitorBiz.addRTEventToClient(accTransaction, "acc");
                                sendDataToPanelBoard(accTransaction);
                                if (eventNo != AccConstUtil.EVENT_LINKCONTROL.intValue()) {
                                    String photoPath = Validator.isNotNull(dataMap.get("photoPath")) ? dataMap.get("photoPath").toString() : "";
                                    sendDataToLCDRtMonitoring(accTransaction, photoPath);
                                }
                            }

                        }

                        // Global linkage is checked for every line that reaches this point. When
                        // it fires, buildGLinkageRecord returns the list that replaces accLogList
                        // from then on, so its added records are queued with the rest.
                        Map<String, String> retMap = accGlobalLinkageBiz.globalLinkage(eventPointId, eventPointType, Integer.parseInt(eventNo + ""), accTransaction);
                        if ("true".equals(retMap.get("triggerGlobalLinkage"))) {
                            accLogList = AccTransactionUtil.buildGLinkageRecord(accTransaction, retMap, accLogList);
                        }

                        // Mail goes out only when the device pin is non-blank and the person
                        // lookup gave an email with isSendEmail "true". Non-person events have no
                        // email, so the condition stops before isSendEmail is read.
                        if (null != pin && !"".equals(pin.trim()) && Validator.isNotNull(dataMap.get("email")) && dataMap.get("isSendEmail").equals("true")) {
                            sendMail(accTransaction, dataMap, logTime);
                        }
                        // Runs for every processed line, including 44 and 223; sendDataToThird
                        // applies its own event filters.
                        sendDataToThird(accTransaction, log, tempDevSn);
                    }
                }
            }
            // One Redis write for the whole call, after all devices are processed.
            AccRedisHandle.putAccTransactions(accLogList);
        } catch (Exception e) {
            logger.error("acc deal with event error", e);
            // The exception is rethrown after logging, so no records from this call are queued.
            // Monitor, mail and module pushes already made for earlier lines are not undone.
            throw e;
        }
    }

    /**
     * @MethodName: getAttPhoto
     * @Param: [devSn, logTime, pin]
     * @Return: java.lang.String
     * @Description: 将门禁人事件附带的照片路径解析
     **/
    private String getAttPhoto(String devSn, String logTime, String pin) {
        // Removes -, : and space from the time, leaving its 14 digits. With pin "123" the result
        // is event/photo/<devSn>/<those digits>-123.jpg; with no pin it is
        // event/photo/<devSn>/<digits>.jpg.
        String photoName = logTime.replace("-", "").replace(":", "").replace(" ", "");
        if (Validator.isNotNull(pin)) {
            photoName = photoName + "-" + pin + ".jpg";
        } else {
            photoName = photoName + ".jpg";
        }
        return "event/photo/" + devSn + "/" + photoName;
    }

    /**
     * 将日志中以制表符分隔的key=value转成Map
     * @param log
     * @return
     */
    private Map<String, String> getFieldMap(String log) {
        Map<String, String> fieldMap = new HashMap<String, String>();
        // Fields are tab-separated, and the split limit of 2 keeps any later "=" inside the value.
        // For example, "pin=12\tcardno=0\tevent=0" gives {pin:"12", cardno:"0", event:"0"}. A
        // repeated key keeps its last value, and a field without "=" has no value element and
        // throws.
        String[] tempLogStrArray = log.trim().split("\t");
        String[] tempFieldStr = null;
        for (String fieldStr : tempLogStrArray) {
            tempFieldStr = fieldStr.split("=", 2);
            fieldMap.put(tempFieldStr[0], tempFieldStr[1]);
        }

        return fieldMap;
    }

    /**
     * Looks up the name by the stringified event number. A missing key, or a null devEvent for an
     * unknown serial, throws and lands in the catch. That gives EVENT_NO_UNDEFINED followed by
     * "<n>", for example "<-1>" for a line with an empty event field.
     */
    private String getEventNameByEventNo(JSONObject devEvent, short eventNo) {
        String eventName = "";
        try {
            eventName = devEvent.getString(eventNo + "");
        } catch (Exception e) {
            eventName = AccConstUtil.EVENT_NO_UNDEFINED + "<" + eventNo + ">";
        }

        return eventName;
    }

    /**
     * State 2 always gives the localized placeholder common_reader_state_2. Any other state takes
     * the first reader matching state, door number (the event address) and device id; if none
     * matches, the unlocalized placeholder text is returned.
     */
    private String getReaderName(int devId, short eventAddr, short state) {
        String readerName = String.format("${common_reader_state_%s}", state);
        if (state != 2) {
            List<String> readerNameList = accReaderBiz.find("select e.name from AccReader e join e.door door join door.device device where e.readerState=? and door.doorNo=? and device.id=?", new Object[]{state, eventAddr, devId});
            if (Validator.isNotNull(readerNameList)) {
                readerName = readerNameList.get(0);
            }
        } else {
            readerName = PageUtil.i18n(readerName);
        }

        return readerName;
    }

    /**
     * Returns -1 unless log ids are supported and the line has an index field; the value must then
     * be an integer.
     */
    private int getIndex(Map<String, String> fieldMap, boolean isSuportLogId) {
        int index = -1;
        if (isSuportLogId && fieldMap.containsKey("index")) {
            index = Integer.parseInt(fieldMap.get("index"));
        }
        return index;
    }
    /**
     * 生成事件记录的唯一键
     * @param accTransaction
     * @param devSn
     * @param eventNo
     * @param logTime
     * @param linkIndex
     * @param isSuportLogId
     * @param index
     * @return
     */
    private String getUniqueKey(AccTransaction accTransaction, String devSn, short eventNo, String logTime, String linkIndex, boolean isSuportLogId, int index) {
        // Uses one of three layouts. With a log id it is serial_index_time, for example
        // SN1_57_<logTime>. For events in CARD_PERSON_REPEATED_EVENT_FILTER it is the full layout
        // without the pin. Otherwise it is the full layout with the pin. A null trigger condition
        // adds "", so the key ends in "_". insertTransRecord compares these keys against stored
        // ones, so their layout must match the pull paths.
        StringBuffer uniqueKey = new StringBuffer();

        if (isSuportLogId && index >= 0) {
            uniqueKey.append(devSn).append("_").append(index).append("_").append(logTime);
        } else if (AccConstUtil.CARD_PERSON_REPEATED_EVENT_FILTER.contains((int) eventNo)) {
            uniqueKey.append(accTransaction.getDevSn()).append("_").append(logTime).append("_").append(eventNo).append("_")
                    .append(accTransaction.getVerifyModeNo()).append("_").append(accTransaction.getCardNo()).append("_")
                    .append(accTransaction.getEventPointType()).append("_").append(accTransaction.getEventPointId())
                    .append("_").append(accTransaction.getReaderState()).append("_").append(linkIndex).append("_")
                    .append((accTransaction.getTriggerCond() == null ? "" : accTransaction.getTriggerCond()));
        } else {
            uniqueKey.append(accTransaction.getDevSn()).append("_").append(logTime).append("_").append(eventNo).append("_")
                    .append(accTransaction.getVerifyModeNo()).append("_").append(accTransaction.getPin()).append("_")
                    .append(accTransaction.getCardNo()).append("_")
                    .append(accTransaction.getEventPointType()).append("_").append(accTransaction.getEventPointId())
                    .append("_").append(accTransaction.getReaderState()).append("_").append(linkIndex)
                    .append("_").append((accTransaction.getTriggerCond() == null ? "" : accTransaction.getTriggerCond()));

        }

        return uniqueKey.toString();
    }

    /**
     * Copies person, reader and verify fields from the last record of the same serial onto this
     * linkage record, then runs the extended linkage that matches the link index. If no earlier
     * record exists for the serial, the record is returned unchanged.
     */
    private AccTransaction linkageOperate(AccTransaction accTransaction, Map<String, String> fieldMap, int devId, int linkId) {
        AccTransaction accLinkageLog = null;

        try {
            // The copy is taken before any field is borrowed, so a failure later in the method
            // returns the record as it was parsed. If cloneBean itself fails, the original is
            // returned with whatever was already set.
            accLinkageLog = (AccTransaction) BeanUtils.cloneBean(accTransaction);
            AccTransaction lastRtlog = lastRtLogMap.get(accTransaction.getDevSn());
            if (lastRtlog != null) {
                accTransaction.setDeptName(lastRtlog.getDeptName());
                accTransaction.setName(lastRtlog.getName());
                accTransaction.setLastName(lastRtlog.getLastName());
                accTransaction.setCardNo(lastRtlog.getCardNo());
                accTransaction.setPin(lastRtlog.getPin());
                accTransaction.setReaderName(lastRtlog.getReaderName());
                accTransaction.setVerifyModeName(lastRtlog.getVerifyModeName());
                accTransaction.setReaderState(lastRtlog.getReaderState());
                // Without a linkid field, the link index comes from the line's raw cardno. A
                // missing or non-numeric cardno throws and falls back to the copy.
                int linkIndex = linkId == AccConstUtil.FUNCTION_UNSUPPORT ? Integer.parseInt(fieldMap.get("cardno")) : linkId;

                // If no linkage matches the index and device, only the borrowed person fields are
                // kept; video devices and capture path are not copied.
                Integer linkageId = accLinkageBiz.getLinkageIdByIndexAndDevId(linkIndex, devId);
                if (linkageId != null) {
                    // Receives both the last record and this one; a vidLinkageHandle in the result
                    // becomes this record's capture path, with the last record's capture time.
                    Map<String, String> retMap = accLinkageBiz.executeExtendLinkage(linkageId, lastRtlog, accTransaction);

                    accTransaction.setVidDevices(lastRtlog.getVidDevices());
                    if (retMap.containsKey("vidLinkageHandle")) {//联动抓拍图片路径
                        accTransaction.setVidLinkageHandle(retMap.get("vidLinkageHandle"));
                        accTransaction.setCaptureTime(lastRtlog.getCaptureTime());
                    }
                }
            }
        } catch (Exception e) {
            // Only the exception's toString is logged; the stack trace is not.
            logger.error("--------------linkageOperate error:" + e);
            if (Validator.isNotNull(accLinkageLog)) {
                accTransaction = accLinkageLog;
            }
        }

        return accTransaction;
    }

    private void sendMail(AccTransaction accTransaction, Map<String, Object> dataMap, String logTime) {

        try {
            String attachments = "";
            // The body follows MAIL_CONTENT_FORMAT with nine values in a fixed order, and the
            // subject is the event name.
            String content = String.format(AccConstUtil.MAIL_CONTENT_FORMAT, logTime, accTransaction.getAreaName(), accTransaction.getDevAlias(), accTransaction.getEventPointName(), accTransaction.getEventName(), accTransaction.getCardNo(), accTransaction.getName(), accTransaction.getReaderName(), accTransaction.getVerifyModeName());
            String subject = accTransaction.getEventName();
            JSONObject tempJson = new JSONObject();
            tempJson.put("MEDIA_RECEIVER", dataMap.get("email"));
            tempJson.put("MEDIA_SUBJECT", subject);
            tempJson.put("MEDIA_ATTATCHMENTS", attachments);
            tempJson.put("MEDIA_CONTENT", content);
            tempJson.put("MEDIA_SEND_COUNT", 0);
            // The mail row is saved first so its generated id can go into the queued JSON as
            // MEDIA_ID. Reversing these steps would queue an entry with no id.
            BaseMail mail = new BaseMail(dataMap.get("email").toString(), subject, content, attachments, new Timestamp(System.currentTimeMillis()), null, BaseConstUtil.SEND_WAIT);
            baseMailBiz.save(mail);
            tempJson.put("MEDIA_ID", mail.getId());
            // Queued as a JSON string at the tail of MAIL_QUEUE with MEDIA_SEND_COUNT 0. Failures
            // are only logged, so event handling continues.
            AccRedisUtil.rpush("MAIL_QUEUE", tempJson.toString());
        } catch (Exception e) {
            logger.error("--------------sendMail error:" + e);
        }


    }

    /**
     * 解析实时事件的事件点类型、描述和人员信息
     * @param devSn
     * @param devId
     * @param eventNo
     * @param verifyModeNo
     * @param pin
     * @param cardNo
     * @param linkId
     * @param linkEvent
     * @param alarmType
     * @return
     * @throws Exception
     */
    public Map<String, Object> getEventTypeDataRT(String devSn, int devId, int eventNo, String verifyModeNo, String pin, String cardNo, int linkId, int linkEvent, int alarmType) throws Exception {
        // Sorts an event into aux-out, aux-in, linkage, cancel-alarm or person handling, in that
        // order. An event number in the aux lists is never treated as linkage or cancel-alarm.
        // Every branch ends with the same tail of event point type, description, verify mode and
        // name, and link index.
        Map<String, Object> dataMap = new HashMap<String, Object>();
        int eventPointType = AccConstUtil.EVENT_POINT_TYPE_NONE;
        String description = "";
        String linkIndex = "";
        if (AccConstUtil.AUXOUT_EVENT.contains(eventNo)) {
            eventPointType = AccConstUtil.EVENT_POINT_TYPE_AUX_OUT;
        } else if (AccConstUtil.AUXIN_EVENT.contains(eventNo)) {
            eventPointType = AccConstUtil.EVENT_POINT_TYPE_AUX_IN;
        } else if (eventNo == AccConstUtil.EVENT_LINKCONTROL.intValue()) {
            // Without a linkevent, the linked event is read from verifyModeNo, which must then be
            // numeric. A linked aux-in event makes the event point an aux input; anything else
            // makes it a door.
            linkEvent = linkEvent == AccConstUtil.FUNCTION_UNSUPPORT ? Integer.valueOf(verifyModeNo) : linkEvent;

            if (AccConstUtil.AUXIN_EVENT.contains(linkEvent)) {
                eventPointType = AccConstUtil.EVENT_POINT_TYPE_AUX_IN;
            } else {
                eventPointType = AccConstUtil.EVENT_POINT_TYPE_DOOR;
            }
            verifyModeNo = AccConstUtil.VERIFY_MODE_OTHERS.toString();
            // Without a linkid, the card number is the linkage index, with "" read as 0. The index
            // is passed as a string to getLinkageAction, and its description becomes the record's
            // description.
            linkId = linkId == AccConstUtil.FUNCTION_UNSUPPORT ? Integer.valueOf(cardNo.equals("") ? "0" : cardNo) : linkId;
            Map<String, String> retMap = accLinkageBiz.getLinkageAction(linkId + "", devId);
            if (retMap.containsKey("description")) {
                description = retMap.get("description");
            }
            linkIndex = String.valueOf(linkId);
        } else if (eventNo == AccConstUtil.CANCEL_ALARM.intValue()) {
            eventPointType = AccConstUtil.EVENT_POINT_TYPE_DOOR;

            // Without an alarmtype, the cancel-alarm type comes from verifyModeNo. Only types in
            // CANCEL_ALARM_VALUE get a description and the OTHERS verify mode; other types keep
            // the device's verify mode and an empty description.
            alarmType = alarmType == AccConstUtil.FUNCTION_UNSUPPORT ? Integer.valueOf(verifyModeNo) : alarmType;
            if (AccConstUtil.CANCEL_ALARM_VALUE.contains(alarmType)) {
                description = AccConstUtil.CANCEL_ALARM_TYPE.get(alarmType);
                verifyModeNo = AccConstUtil.VERIFY_MODE_OTHERS.toString();
            }
        } else {
            eventPointType = AccConstUtil.EVENT_POINT_TYPE_DOOR;

            // Only this branch marks personInfo and puts pin, card number and the person fields,
            // so only person events carry them back to the caller.
            dataMap.put("personInfo", true);
            // With pers.cardHex set to "1", the card number is run through convertCardNo(…, 10,
            // 16) before the person lookup. This comes after handleRTLog's own 16-to-10 step for
            // multi-card devices.
            if (!"".equals(cardNo) && PropertiesUtil.getValue("pers.cardHex").equals("1")) {
                cardNo = PersPersonUtil.convertCardNo(cardNo, 10, 16);
            }

            // When the line has no pin, the pin comes from the card owner; the pin then put in
            // dataMap is that looked-up value.
            if ("".equals(pin) && !"".equals(cardNo)) {
                pin = getPersonByCardNo(cardNo);
            }

            Map<String, String> personInfoMap = getPersonInfo(pin);

            dataMap.put("pin", pin);
            dataMap.put("cardNo", cardNo);
            dataMap.put("name", (personInfoMap.containsKey("name") ? personInfoMap.get("name") : ""));
            dataMap.put("lastName", (personInfoMap.containsKey("lastName") ? personInfoMap.get("lastName") : ""));
            dataMap.put("photoPath", (personInfoMap.containsKey("photoPath") ? personInfoMap.get("photoPath") : ""));
            dataMap.put("deptName", (personInfoMap.containsKey("deptName") ? personInfoMap.get("deptName") : ""));
            dataMap.put("pinName", personInfoMap.containsKey("pinName") ? personInfoMap.get("pinName") : "");
            // email and isSendEmail are put even when absent, so they may be null; handleRTLog
            // checks email before reading isSendEmail.
            dataMap.put("email", personInfoMap.get("email"));
            dataMap.put("isSendEmail", personInfoMap.get("isSendEmail"));
        }
        dataMap.put("eventPointType", eventPointType);
        dataMap.put("description", description);
        dataMap.put("verifyModeNo", verifyModeNo);
        // The verify-mode name is resolved per device serial from the final verify mode, so
        // linkage and cancel-alarm events get the name for OTHERS.
        dataMap.put("verifyModeName", accDeviceVerifyModeBiz.getVerifyMode(devSn, verifyModeNo));
        dataMap.put("linkIndex", linkIndex);
        return dataMap;
    }

    /**
     * Passes a record to the patrol and attendance modules when they exist, and always to the
     * video module. Any exception is logged, and the remaining pushes of this call are then
     * skipped.
     */
    public void sendDataToThird(AccTransaction accTransaction, String log, String devSn) {
        try {
            // The patrol bean is called through reflection, by name and by its
            // getAccRTLog(AccTransaction) signature. Events 44, 223 and linkage control are not
            // passed on. A missing bean or method throws from Spring or reflection and is caught
            // below.
            if (AuthOperateUtil.isExistInSystemModule("patrol")) {//巡更数据推送
                short eventNo = accTransaction.getEventNo();
                if ((eventNo != 44) && (eventNo != 223) && (eventNo != AccConstUtil.EVENT_LINKCONTROL.intValue())) {
                    ApplicationContext ac = ApplicationContextUtil.getContext();
                    Object object = ac.getBean("patrolTransactionBiz");
                    if (object != null) {
                        Method method = object.getClass().getMethod("getAccRTLog", new Class[]{AccTransaction.class});
                        method.invoke(object, accTransaction);
                    }
                }
            }

            // Attendance gets only records with a non-blank pin that are not linkage control, sent
            // as a map of strings. The door number is the event address, so a record without one
            // sends "-1".
            if (AuthOperateUtil.isExistInSystemModule("att") && StringUtils.isNotBlank(accTransaction.getPin()) && accTransaction.getEventNo().shortValue() != AccConstUtil.EVENT_LINKCONTROL) {//考勤数据推送
                Map<String, String> dataMap = new HashMap<String, String>();
                dataMap.put("pin", accTransaction.getPin());
                dataMap.put("relevantId", accTransaction.getEventPointId().toString());
                dataMap.put("time", accTransaction.getEventTime().toString());
                dataMap.put("devSn", accTransaction.getDevSn());
                dataMap.put("module", "acc");
                dataMap.put("areaName", accTransaction.getAreaName());
                dataMap.put("doorNo", accTransaction.getEventAddr().toString());
                InvokeUtil.invokeObjMethod("attTransactionBiz", "dataPush", new Class[]{Map.class}, new Object[]{dataMap}, true);
            }

            // Reached for every record, whatever the module checks above decided.
            accIvideoInnerInvoke.pushEvent(accTransaction);
        } catch (Exception e) {
            logger.error("acc transaction send to other module exception", e);
        }
    }

    @Override
    public void sendDataToPanelBoard(AccTransaction accTransaction) {
        try {
            JSONObject retJson = new JSONObject();

            // Event 27 shows the card number as the person. A record with a pin shows pin plus
            // "(name)", for example pin 1001, name A, last name B gives "1001(A B)", or "1001(A)"
            // when language pack 1 leaves out the last name. Any other record shows the device
            // alias.
            if (accTransaction.getEventNo().shortValue() == 27) {
                retJson.put("personName", accTransaction.getCardNo());
            } else if (StringUtils.isNotBlank(accTransaction.getPin())) {
                String name = "";
                if (Validator.isNotNull(accTransaction.getName()) || Validator.isNotNull(accTransaction.getLastName())) {
                    name = (accTransaction.getName() + (LicenseCheckUtil.getLanguagePack() == 1 ? "" : " " + accTransaction.getLastName())).trim();
                    name = "(" + name + ")";
                }
                retJson.put("personName", accTransaction.getPin() + name);
            } else {
                retJson.put("personName", accTransaction.getDevAlias());
            }
            retJson.put("eventPointName", accTransaction.getEventPointName());
            retJson.put("eventName", accTransaction.getEventName());

            // Event level 0 maps to normal, 1 to warning, and any other value to alarm;
            // getEventLevel must not be null here, or unboxing throws.
            retJson.put("status", accTransaction.getEventLevel() == 0 ? "normal" : ((accTransaction.getEventLevel() == 1) ? "warning" : "alarm"));

            retJson.put("eventTime", com.zk.common.util.DateUtils.getDate(accTransaction.getEventTime(), com.zk.common.util.DateUtils.DateStyle.YYYY_MM_DD_HH_MM_SS));

            retJson.put("pin", accTransaction.getPin());

            String appPersonName = "";
            if (Validator.isNotNull(accTransaction.getName()) || Validator.isNotNull(accTransaction.getLastName())) {
                appPersonName = (accTransaction.getName() + (LicenseCheckUtil.getLanguagePack() == 1 ? "" : " " + accTransaction.getLastName())).trim();
            }

            retJson.put("name", appPersonName);
            retJson.put("areaName", accTransaction.getAreaName());
            retJson.put("uniqueKey", accTransaction.getUniqueKey());
            retJson.put("devAlias", accTransaction.getDevAlias());
            retJson.put("cardNo", accTransaction.getCardNo());
            retJson.put("readerName", accTransaction.getReaderName());
            retJson.put("verifyModeNo", accTransaction.getVerifyModeNo());
            retJson.put("verifyModeName", accTransaction.getVerifyModeName());
            // The web socket clients get the message before the door check, so they still see
            // events from disabled doors.
            BaseWebSocket.sendAllMsg(retJson.toString());

            // 门被禁用时不推送给app
            AccDoor door = null;
            // A door event point whose address divided by 100 is above 0 is a reader id, matching
            // getEventPointInfo; for example 102 gives 1, so the reader and then its door are
            // looked up. Smaller addresses give a door id directly.
            if (Validator.isNotNull(accTransaction.getEventPointType()) && (int) accTransaction.getEventPointType() == AccConstUtil.EVENT_POINT_TYPE_DOOR) {
                if (Validator.isNotNull(accTransaction.getEventAddr()) && accTransaction.getEventAddr() / 100 > 0) {
                    AccReader reader = accReaderBiz.get(accTransaction.getEventPointId());
                    door = reader != null ? reader.getDoor() : null;
                } else {
                    door = accDoorBiz.get(accTransaction.getEventPointId());
                }
            }
            // Events on a disabled door stop here and are not broadcast to the app. Records whose
            // event point is not a door, or whose reader or door is not found, still go out.
            if (door != null && !door.getEnabled()) {
                return;
            }
            sendToAppMonitor(retJson);

        } catch (Exception e) {
            logger.error("acc transaction send to panel board exception", e);
        }
    }

    /**
     * @MethodName: sendToAppMonitor
     * @Param: [retJson]
     * @Return: void
     * @Description: 发送数据给app
     **/
    private void sendToAppMonitor(JSONObject retJson) throws JSONException {
        // Every message goes out on accRTMonitorListener, and alarm-status messages also go on
        // accRTMonitorAlarmListener. With no server or no broadcast operations, nothing is sent
        // and no error is raised.
        ChatObject chatObject = new ChatObject();
        chatObject.setMessage(retJson.toString());
        SocketIOServer socketIOServer = appSocketIoServer.getServer();
        if (null != socketIOServer) {
            BroadcastOperations broadcastOperations = socketIOServer.getBroadcastOperations();
            if (null != broadcastOperations) {
                broadcastOperations.sendEvent("accRTMonitorListener", chatObject);
                if ("alarm".equals(retJson.get("status"))) {
                    broadcastOperations.sendEvent("accRTMonitorAlarmListener", chatObject);
                }
            }
        }

    }

    /**
     * Only records whose pin passes Validator.isNotNull reach the LCD socket. handleRTLog passes
     * the photo path from the person lookup, and a missing path is sent as "".
     */
    public void sendDataToLCDRtMonitoring(AccTransaction accTransaction, String photoPath) {
        try {
            if (Validator.isNotNull(accTransaction.getPin())) {
                JSONObject retJson = new JSONObject();
                retJson.put("personName", accTransaction.getName());
                retJson.put("lastName", accTransaction.getLastName());
                retJson.put("eventPointName", accTransaction.getEventPointName());
                retJson.put("eventName", accTransaction.getEventName());
                retJson.put("status", accTransaction.getEventLevel() == 0 ? "normal" : ((accTransaction.getEventLevel() == 1) ? "warning" : "alarm"));
                retJson.put("eventTime", accTransaction.getEventTime());
                retJson.put("pin", accTransaction.getPin());
                retJson.put("readerState", accTransaction.getReaderState());
                retJson.put("cardNo", accTransaction.getCardNo());
                retJson.put("PersDepartment", accTransaction.getDeptName());
                retJson.put("areaName", accTransaction.getAreaName());
                retJson.put("photoPath", Validator.isNotNull(photoPath) ? photoPath : "");
                AccRTMonitorWebSocket.sendMessage(retJson.toString());
            }
        } catch (Exception e) {
            logger.error("acc transaction send to LCDRtMonitoring exception", e);
        }
    }


    @Override
    public void saveAccTransactionHandle() {
        // Drains the records queued under ACC_TRANSACTIONS_TO_DB. On a batch-insert failure the
        // whole batch goes to the exception store for one-by-one retry, and the error is rethrown
        // to the caller.
        List<AccTransaction> accTransactions = AccRedisHandle.getAccTransactions(AccRedisHandle.ACC_TRANSACTIONS_TO_DB);
        if (Validator.isNotNull(accTransactions)) {
            try {
                addBatchTransaction(accTransactions);
            } catch (Exception e) {
                logger.info("---------------------batch save accTransaction to DB error---------------key:" + AccRedisHandle.ACC_TRANSACTIONS_TO_DB + "--------valu:" + accTransactions);
                logger.info("-----------------------------------get acctransaction error message:" + e.getMessage());
                AccRedisHandle.putExceptionTransToRedis(accTransactions);
                throw e;
            }
        }
    }

    @Override
    public void saveExceptionTransactionHandle() {
        // Handles one stored failed record per call, tracked by a failedTimes counter. Records
        // with a count of 4 or more are neither saved nor put back here.
        JSONObject json = AccRedisHandle.getExceptionTransFromRedis();
        int failedTimes = 1;
        try {
            if (Validator.isNotNull(json)) {
                failedTimes = json.getInt("failedTimes");
                // With a count below 4, the record is rebuilt from its Gson "data" string, merged
                // and flushed at once, so constraint errors surface inside this try.
                if (failedTimes < 4) {
                    AccTransaction trans = GsonUtil.fromJson(json.getString("data"), AccTransaction.class);
                    merge(trans);
                    flush();
                }
            }
        } catch (ConstraintViolationException | DataIntegrityViolationException e) {
            logger.error("---------------saveExceptionTransactionHandle_ConstraintViolationException");
        } catch (Exception e1) {
            // Any other failure raises the count and puts the record back while it stays below 4.
            // For example, a failed try at count 3 gives 4 and is dropped. If reading failedTimes
            // itself failed, the starting 1 becomes 2.
            failedTimes++;
            if (Validator.isNotNull(json) && failedTimes < 4) {
                try {
                    json.put("failedTimes", failedTimes);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                AccRedisHandle.putExceptionTransToRedis(json);
            }
            logger.error("---------------saveExceptionTransactionHandle", e1);
        }
    }

    @Override
    public String getTransactionLogTag(JSONObject transactionJson) throws Exception {
        // Joins cardNo, pin, eventNo, readerState, eventTime, sn, verifyModeNo, eventName and
        // eventPointName with "_", in that order. Any missing key makes getString throw
        // JSONException to the caller.
        StringBuffer key = new StringBuffer();
        key.append(transactionJson.getString("cardNo")).append("_")
                .append(transactionJson.getString("pin")).append("_")
                .append(transactionJson.getString("eventNo")).append("_")
                .append(transactionJson.getString("readerState")).append("_")
                .append(transactionJson.getString("eventTime")).append("_")
                .append(transactionJson.getString("sn")).append("_")
                .append(transactionJson.getString("verifyModeNo")).append("_")
                .append(transactionJson.getString("eventName")).append("_")
                .append(transactionJson.getString("eventPointName"));
        return key.toString();
    }

    @Override
    public Map<String, String> getEventPointInfo(int devId, int eventPointType, int eventAddr) {

        // Returns the id and name of the door, reader, aux input or aux output for an event, both
        // as strings. When nothing matches, the id is EVENT_POINT_TYPE_NONE and the name "".
        Map<String, String> dataMap = new HashMap<String, String>();
        String eventPointName = "";
        int eventPointId = AccConstUtil.EVENT_POINT_TYPE_NONE;
        if (eventPointType == AccConstUtil.EVENT_POINT_TYPE_DOOR) {
            // An address whose value divided by 100 is above 0 is read as a reader number, the
            // address modulo 100, on any door of the device; for example 203 looks up reader 3.
            // Smaller addresses, including -1, are looked up as door numbers.
            if (eventAddr / 100 > 0) {
                //门禁设备是面板
                AccReader accReader = accReaderBiz.findUniqueByProperties(new String[]{"readerNo", "door.device.id"}, new Object[]{(short) (eventAddr % 100), devId});
                if (Validator.isNotNull(accReader)) {
                    eventPointName = accReader.getName();
                    eventPointId = accReader.getId();
                }
            } else {
                //门禁设备不是面板
                AccDoor accDoor = accDoorBiz.findUniqueByProperties(new String[]{"doorNo", "device.id"}, new Object[]{(short) eventAddr, devId});
                if (Validator.isNotNull(accDoor)) {
                    eventPointName = accDoor.getName();
                    eventPointId = accDoor.getId();
                }
            }
        } else if (eventPointType == AccConstUtil.EVENT_POINT_TYPE_AUX_IN) {
            // Aux inputs and outputs are matched by auxNo equal to the event address on this
            // device.
            AccAuxIn accAuxIn = accAuxInBiz.findUniqueByProperties(new String[]{"auxNo", "device.id"}, new Object[]{(short) eventAddr, devId});
            if (Validator.isNotNull(accAuxIn)) {
                eventPointName = accAuxIn.getName();
                eventPointId = accAuxIn.getId();
            }
        } else if (eventPointType == AccConstUtil.EVENT_POINT_TYPE_AUX_OUT) {
            AccAuxOut accAuxOut = accAuxOutBiz.findUniqueByProperties(new String[]{"auxNo", "device.id"}, new Object[]{(short) eventAddr, devId});
            if (Validator.isNotNull(accAuxOut)) {
                eventPointName = accAuxOut.getName();
                eventPointId = accAuxOut.getId();
            }
        }
        dataMap.put("eventPointId", String.valueOf(eventPointId));
        dataMap.put("eventPointName", eventPointName);
        return dataMap;
    }

    @Override
    public JSONObject insertTransRecord(Map<String, Map<String, String>> transDataMap, AccDevice dev) throws Exception {
        JSONObject retJson = new JSONObject();
        // transDataMap must hold the "minTimestamp" entry the pull builders add. It is removed
        // before counting, so count covers records only; a map without it throws here.
        String minFmtDate = transDataMap.get("minTimestamp").get("minTimestamp");
        transDataMap.remove("minTimestamp");
        int count = transDataMap.size();
        retJson.put("count", count);

        List<String> transactionList = null;

        boolean isSuportLogId = accDeviceOptionBiz.isSupportFun(dev.getSn(), "LogIDFunOn");
        // With log ids, the stored keys of the parent and all child serials are fetched from the
        // minimum value on; the serials are passed as a quoted, comma-separated list such as
        // 'SN1','SN2'. In this mode the minimum is a log id, not a time.
        if (isSuportLogId) {
            String sns = "'" + dev.getSn() + "'";
            if (!dev.getChildDevices().isEmpty()) {
                for (AccDevice tempDev : dev.getChildDevices()) {
                    sns += (",'" + tempDev.getSn() + "'");
                }
            }
            // Every stored key that matches a record key removes that record, so only new records
            // are inserted.
            transactionList = dao.getUniqueBySnAndLogId(sns, minFmtDate);
            for (String transLogId : transactionList) {
                if (transDataMap.containsKey(transLogId)) {
                    transDataMap.remove(transLogId);
                }
            }
        } else {
            // Without log ids, only the parent serial's stored keys from the earliest time on are
            // compared.
            transactionList = dao.getUniqueBySnAndEventTime(dev.getSn(), minFmtDate);
            for (String transUniqueKey : transactionList) {
                if (transDataMap.containsKey(transUniqueKey)) {
                    transDataMap.remove(transUniqueKey);
                }
            }
        }
        // insert counts the records left to insert, and update counts those removed as already
        // stored.
        retJson.put("insert", transDataMap.size());
        retJson.put("update", (count - transDataMap.size()));
        // fields and getValFields pair up by position: column i gets the record value under key
        // getValFields[i]. For example, unique_key takes "unique", log_id takes "index",
        // event_time takes "time_second" and reader_state takes "inoutstate", so the two arrays
        // must stay the same length and order.
        String[] fields = new String[]{"pin", "unique_key", "log_id", "card_no", "area_name", "dept_name", "name", "last_name", "dev_id", "dev_sn", "dev_alias",
                "event_no", "event_name", "event_point_id", "event_point_name", "event_point_type", "reader_state", "description", "verify_mode_no", "verify_mode_name", "event_time", "trigger_cond", "reader_name", "create_time", "event_addr"};

        String[] getValFields = new String[]{"pin", "unique", "index", "cardno", "area", "deptName", "name", "lastName", "devId", "devSn", "devAlias",
                "eventtype", "eventName", "eventPointId", "eventPointName", "eventPointType", "inoutstate", "description", "verifyModeNo", "verifyModeName", "time_second", "triggercond", "readerName", "createTime", "eventAddr"};

        this.batchInsert("acc_transaction", fields, getValFields, transDataMap);
        getValFields = null;
        fields = null;
        return retJson;
    }

    @Override
    public List<AccTransaction> getTransationData(String timeNow, String id) {
        return this.dao.getTransationData(timeNow, id);
    }

    @Override
    public List<AccTransaction> getAccTransactionByLimit(int count) {
        return dao.getAccTransactionByLimit(count);
    }

    /**
     * Pull-path version of getEventTypeDataRT. For linkage events verifyModeNo is always the
     * linked event and the card number (or "0" when null or empty) the linkage index. For cancel
     * alarm verifyModeNo is always the alarm type, so it must be numeric in both cases.
     * isSendEmail is not put.
     */
    public Map<String, Object> getEventTypeData(int eventNo, String verifyModeNo, String pin, String cardNo, String devSn, int devId) throws Exception {
        Map<String, Object> dataMap = new HashMap<String, Object>();
        int eventPointType = AccConstUtil.EVENT_POINT_TYPE_NONE;
        String description = "";
        String linkIndex = "";
        if (AccConstUtil.AUXOUT_EVENT.contains(eventNo)) {
            eventPointType = AccConstUtil.EVENT_POINT_TYPE_AUX_OUT;
        } else if (AccConstUtil.AUXIN_EVENT.contains(eventNo)) {
            eventPointType = AccConstUtil.EVENT_POINT_TYPE_AUX_IN;
        } else if (eventNo == AccConstUtil.EVENT_LINKCONTROL.intValue()) {
            // Non-numeric verifyModeNo throws NumberFormatException here, and for cancel alarm
            // below; the exception goes to the caller.
            int auxLinkageType = Integer.parseInt(verifyModeNo);
            if (AccConstUtil.AUXIN_EVENT.contains(auxLinkageType)) {
                eventPointType = AccConstUtil.EVENT_POINT_TYPE_AUX_IN;
            } else {
                eventPointType = AccConstUtil.EVENT_POINT_TYPE_DOOR;
            }
            verifyModeNo = AccConstUtil.VERIFY_MODE_OTHERS.toString();
            String linkageId = Validator.isNull(cardNo) ? "0" : cardNo;
            Map<String, String> retMap = accLinkageBiz.getLinkageAction(linkageId, devId);
            if (retMap.containsKey("description")) {
                description = retMap.get("description");
            }
            linkIndex = linkageId;
        } else if (eventNo == AccConstUtil.CANCEL_ALARM.intValue()) {
            eventPointType = AccConstUtil.EVENT_POINT_TYPE_DOOR;
            int cancelAlarmType = Integer.parseInt(verifyModeNo);
            if (AccConstUtil.CANCEL_ALARM_VALUE.contains(cancelAlarmType)) {
                description = AccConstUtil.CANCEL_ALARM_TYPE.get(Integer.parseInt(verifyModeNo));
                verifyModeNo = AccConstUtil.VERIFY_MODE_OTHERS.toString();
            }
        } else {
            eventPointType = AccConstUtil.EVENT_POINT_TYPE_DOOR;

            dataMap.put("personInfo", true);
            if (!"".equals(cardNo) && PropertiesUtil.getValue("pers.cardHex").equals("1")) {
                cardNo = PersPersonUtil.convertCardNo(cardNo, 10, 16);
            }

            if ("".equals(pin) && !"".equals(cardNo)) {
                pin = getPersonByCardNo(cardNo);
            }

            Map<String, String> personInfoMap = getPersonInfo(pin);

            dataMap.put("pin", pin);
            dataMap.put("cardNo", cardNo);
            dataMap.put("name", (personInfoMap.containsKey("name") ? personInfoMap.get("name") : ""));
            dataMap.put("lastName", (personInfoMap.containsKey("lastName") ? personInfoMap.get("lastName") : ""));
            dataMap.put("photoPath", (personInfoMap.containsKey("photoPath") ? personInfoMap.get("photoPath") : ""));
            dataMap.put("deptName", (personInfoMap.containsKey("deptName") ? personInfoMap.get("deptName") : ""));
            dataMap.put("pinName", (personInfoMap.containsKey("pinName") ? personInfoMap.get("pinName") : ""));
            dataMap.put("email", personInfoMap.get("email"));
        }
        dataMap.put("eventPointType", eventPointType);
        dataMap.put("description", description);
        dataMap.put("verifyModeNo", verifyModeNo);
        dataMap.put("verifyModeName", accDeviceVerifyModeBiz.getVerifyMode(devSn, verifyModeNo));
        dataMap.put("linkIndex", linkIndex);
        return dataMap;
    }

    @Override
    public Map<String, Map<String, String>> getDataMapByPull(String tableData, AccDevice dev, String areaName) throws Exception {
        // Parses a CSV table: the first row is the header, with names lowercased, and every later
        // row is a record. Each record is enriched like the real-time path and stored under its
        // unique key, so repeated keys in one table keep the last row. A final "minTimestamp"
        // entry holds the earliest time, or the lowest log id on log-id devices.
        Map<String, Map<String, String>> retMap = new HashMap<String, Map<String, String>>();
        String[] recordArr = StringUtils.split(tableData, "\r\n");
        Timestamp minTimestamp = null;
        String minLogId = null;
        List<String> headList = new ArrayList<String>();
        // tableData must hold at least the header row, or index 0 does not exist.
        String[] headArray = recordArr[0].split(",");
        for (String head : headArray) {
            headList.add(head.toLowerCase());
        }

        int devId = dev.getId();
        boolean isSuportLogId = accDeviceOptionBiz.isSupportFun(dev.getSn(), "LogIDFunOn");
        String sn = dev.getSn();
        String[] infoArr = null;
        Map<String, String> tempMap = null;
        Map<String, Object> eventPersonMap = null;
        Map<String, String> eventPointMap = null;
        Timestamp currentTime = new Timestamp(System.currentTimeMillis());
        String createTime = EnvironmentUtil.fmtLongDate(currentTime);
        int len = recordArr.length;
        for (int i = 1; i < len; i++) {
            tempMap = new HashMap<String, String>();
            infoArr = recordArr[i].split(",");
            int innerLen = infoArr.length;
            // Each value is labelled by the header at the same position, so a row must not have
            // more values than the header.
            for (int j = 0; j < innerLen; j++) {
                String headStr = headList.get(j);
                // time_second is stored in the long-date format. Without log ids the earliest time
                // is tracked: a later value replaces the minimum whenever the current minimum is
                // not earlier than it.
                if (headStr.equals("time_second")) {
                    Timestamp time = AccDataUtil.transformTime(infoArr[j]);
                    //最早时间可能是第一条记录也可能是最后一条记录
                    tempMap.put(headStr, EnvironmentUtil.fmtLongDate(time));

                    if (!isSuportLogId) {
                        if (minTimestamp == null) {
                            minTimestamp = AccDataUtil.transformTime(infoArr[j]);
                        }
                        minTimestamp = (BllDataUtil.compareTime(minTimestamp, AccDataUtil.transformTime(infoArr[j])) >= 0) ? AccDataUtil.transformTime(infoArr[j]) : minTimestamp;
                    }
                } else if (headStr.equals("pin") || headStr.equals("cardno")) {
                    // A pin or card number of "0" is stored as "", so the person lookup treats it
                    // as absent.
                    tempMap.put(headStr, infoArr[j].equals("0") ? "" : infoArr[j]);
                } else {
                    tempMap.put(headStr, infoArr[j]);
                    // With log ids the lowest index is tracked as an integer, so "9" beats "10";
                    // each index must be numeric.
                    if (isSuportLogId && headStr.equals("index")) {
                        if (minLogId == null) {
                            minLogId = infoArr[j];
                        }
                        minLogId = (Integer.parseInt(minLogId) > Integer.parseInt(infoArr[j])) ? infoArr[j] : minLogId;
                    }
                }
                headStr = null;
            }

            // The eventtype, verified and doorid columns are required: eventtype and doorid are
            // parsed as integers, and verified becomes the verify mode.
            int eventType = Integer.valueOf(tempMap.get("eventtype"));
            eventPersonMap = getEventTypeData(Integer.parseInt(tempMap.get("eventtype")), tempMap.get("verified"), tempMap.get("pin"), tempMap.get("cardno"), dev.getSn(), devId);
            eventPointMap = getEventPointInfo(devId, Integer.parseInt(eventPersonMap.get("eventPointType") + ""), Integer.parseInt(tempMap.get("doorid")));
            tempMap.put("verifyModeNo", (String) eventPersonMap.get("verifyModeNo"));
            tempMap.put("verifyModeName", (String) eventPersonMap.get("verifyModeName"));
            tempMap.put("area", areaName);
            tempMap.put("devId", String.valueOf(devId));
            tempMap.put("devSn", sn);
            tempMap.put("devAlias", dev.getAlias());
            tempMap.put("eventPointType", eventPersonMap.containsKey("eventPointType") ? eventPersonMap.get("eventPointType").toString() : "");
            tempMap.put("description", eventPersonMap.containsKey("description") ? eventPersonMap.get("description").toString() : "");
            tempMap.put("name", eventPersonMap.containsKey("name") ? eventPersonMap.get("name").toString() : "");
            tempMap.put("lastName", eventPersonMap.containsKey("lastName") ? eventPersonMap.get("lastName").toString() : "");
            tempMap.put("deptName", eventPersonMap.containsKey("deptName") ? eventPersonMap.get("deptName").toString() : "");
            tempMap.put("eventPointId", eventPointMap.get("eventPointId"));
            tempMap.put("eventPointName", eventPointMap.get("eventPointName"));
            tempMap.put("eventName", accDeviceEventBiz.getEventName(dev, String.valueOf(tempMap.get("eventtype"))));
            tempMap.put("createTime", createTime);
            tempMap.put("eventAddr", tempMap.get("doorid"));
            // For event type "6", verified becomes the trigger condition and the card number is
            // blanked. Other types have no trigger condition and take the card number from the
            // lookup, possibly hex-converted.
            tempMap.put("triggercond", (tempMap.get("eventtype").equals("6")) ? tempMap.get("verified") : "");
            tempMap.put("cardno", (tempMap.get("eventtype").equals("6")) ? "" : (eventPersonMap.get("cardNo") != null ? eventPersonMap.get("cardNo").toString() : ""));
            // The reader name starts as the localized state placeholder and is replaced by the
            // matching reader's name only for states other than 2.
            if (tempMap.containsKey("inoutstate")) {
                short state = Short.parseShort(tempMap.get("inoutstate"));
                String readerName = PageUtil.i18n(String.format("${common_reader_state_%s}", state));
                if (state != 2) {
                    AccReader accReader = accReaderBiz.findUniqueByProperties(new String[]{"readerState", "door.doorNo", "door.device.id"}, new Object[]{state, Short.parseShort(tempMap.get("doorid")), dev.getId()});
                    if (Validator.isNotNull(accReader)) {
                        readerName = accReader.getName();
                    }
                }
                tempMap.put("readerName", readerName);
            }

            // Key layouts match getUniqueKey but use the formatted time_second. With log ids the
            // key is serial_index_time; the filtered layout leaves out the pin.
            StringBuffer keyStrBuf = new StringBuffer();
            String index = "-1";
            if (isSuportLogId) {
                index = tempMap.get("index");
                keyStrBuf.append(sn).append("_").append(index).append("_").append(tempMap.get("time_second"));
            } else if (AccConstUtil.CARD_PERSON_REPEATED_EVENT_FILTER.contains(eventType)) {
                keyStrBuf.append(tempMap.get("devSn")).append("_").append(tempMap.get("time_second")).append("_")
                        .append(tempMap.get("eventtype")).append("_").append(tempMap.get("verifyModeNo")).append("_")
                        .append(tempMap.get("cardno")).append("_").append(tempMap.get("eventPointType"))
                        .append("_").append(tempMap.get("eventPointId")).append("_").append(tempMap.get("inoutstate"))
                        .append("_").append(eventPersonMap.get("linkIndex")).append("_").append(tempMap.get("triggercond"));
            } else {
                keyStrBuf.append(tempMap.get("devSn")).append("_").append(tempMap.get("time_second")).append("_")
                        .append(tempMap.get("eventtype")).append("_").append(tempMap.get("verifyModeNo")).append("_")
                        .append(tempMap.get("pin")).append("_").append(tempMap.get("cardno"))
                        .append("_").append(tempMap.get("eventPointType")).append("_").append(tempMap.get("eventPointId"))
                        .append("_").append(tempMap.get("inoutstate")).append("_").append(eventPersonMap.get("linkIndex"))
                        .append("_").append(tempMap.get("triggercond"));
            }

            tempMap.put("unique", keyStrBuf.toString());
            // Records from devices without log ids store index "-1" in the log_id column.
            tempMap.put("index", index);

            retMap.put(keyStrBuf.toString(), tempMap);
            eventPointMap = null;
            tempMap = null;
            keyStrBuf = null;
            eventPersonMap = null;
        }

        // Also true when the table holds only a header row. The entry then holds "null" without
        // log ids, or a null value with them.
        if (recordArr.length > 0) {
            Map<String, String> minDateTime = new HashMap<String, String>();
            if (!isSuportLogId) {
                minDateTime.put("minTimestamp", String.valueOf(minTimestamp));
                retMap.put("minTimestamp", minDateTime);
            } else {
                minDateTime.put("minTimestamp", minLogId);
                retMap.put("minTimestamp", minDateTime);
            }
            minDateTime = null;
        }

        return retMap;
    }

    @Override
    public Map<String, Map<String, String>> getTransactionDataMap(String transData, AccDevice dev, String areaName) throws Exception {

        // Parses text records of the form "transaction k=v\tk=v…", one per CRLF line, from a
        // device and its children. Each record is stored under its unique key. A final
        // "minTimestamp" entry holds the earliest time or lowest log id, and is added only when at
        // least one record was parsed.
        Map<String, Map<String, String>> retMap = Maps.newHashMap();
        // Maps the parent and each child serial to its device, so a record's sn field picks the
        // device used for lookups and keys.
        HashMap<String, AccDevice> tempDevMap = Maps.newHashMap();
        tempDevMap.put(dev.getSn(), dev);
        if (!dev.getChildDevices().isEmpty()) {
            for (AccDevice tempDev : dev.getChildDevices()) {
                tempDevMap.put(tempDev.getSn(), tempDev);
            }
        }

        Timestamp minTimestamp = null;
        String minLogId = null;
        String[] dataArray = transData.split("\r\n");
        String[] fieldArr = null;
        Map<String, String> fieldMap = null;
        String[] keyValArr = null;
        boolean isSuportLogId = accDeviceOptionBiz.isSupportFun(dev.getSn(), "LogIDFunOn");
        // The multi-card flag comes from function-list entry 7, read by device id, and decides
        // whether card numbers go through convertCardNo(…, 16, 10).
        boolean isMultiCard = accDeviceOptionBiz.getAccSupportFunListVal(dev.getId(), 7);
        Timestamp currentTime = new Timestamp(System.currentTimeMillis());
        String createTime = EnvironmentUtil.fmtLongDate(currentTime);
        AccDevice tempDev = null;
        for (String tempRecord : dataArray) {
            fieldMap = Maps.newHashMap();
            // Each line must contain "transaction " followed by the fields; a line without it has
            // no element 1 and throws.
            fieldArr = StringUtils.split(tempRecord.split("transaction ")[1], "\t");
            int len = fieldArr.length;
            for (int i = 0; i < len; i++) {
                keyValArr = fieldArr[i].trim().split("=", 2);
                if (keyValArr[0].equals("time_second")) {
                    Timestamp time = AccDataUtil.transformTime(keyValArr[1]);
                    fieldMap.put("time_second", EnvironmentUtil.fmtLongDate(time));
                    // The first time seeds the minimum, and later times replace it whenever the
                    // current minimum is not earlier than them.
                    if (!isSuportLogId) {
                        if (minTimestamp == null) {
                            minTimestamp = time;
                        }
                        minTimestamp = (BllDataUtil.compareTime(minTimestamp, AccDataUtil.transformTime(keyValArr[1])) >= 0) ? AccDataUtil.transformTime(keyValArr[1]) : minTimestamp;
                    }
                } else if (keyValArr[0].equals("pin") || keyValArr[0].equals("cardno")) {
                    fieldMap.put(keyValArr[0], keyValArr[1].equals("0") ? "" : keyValArr[1]);
                } else {
                    fieldMap.put(keyValArr[0], keyValArr[1]);
                    if (isSuportLogId && keyValArr[0].equals("index")) {
                        if (minLogId == null) {
                            minLogId = keyValArr[1];
                        }
                        minLogId = (Integer.parseInt(minLogId) > Integer.parseInt(keyValArr[1])) ? keyValArr[1] : minLogId;
                    }
                }
            }

            tempDev = dev;
            if (fieldMap.containsKey("sn")) {
                tempDev = tempDevMap.get(fieldMap.get("sn"));
                // A record whose sn is not the parent or a known child is attributed to the parent
                // device.
                if (tempDev == null) {
                    tempDev = dev;
                }
            }

            int eventType = Integer.valueOf(fieldMap.get("eventtype"));
            String cardno = (fieldMap.get("cardno") != null ? fieldMap.get("cardno").toString() : "");
            // The multi-card conversion runs before getEventTypeData, which may then apply the
            // pers.cardHex conversion on top.
            if (isMultiCard && StringUtils.isNotBlank(cardno)) {
                cardno = PersPersonUtil.convertCardNo(cardno, 16, 10);
            }

            Map<String, Object> eventPersonMap = getEventTypeData(Integer.parseInt(fieldMap.get("eventtype")), fieldMap.get("verified"), fieldMap.get("pin"), cardno, tempDev.getSn(), tempDev.getId());
            Map<String, String> eventPointMap = getEventPointInfo(tempDev.getId(), Integer.parseInt(eventPersonMap.get("eventPointType") + ""), Integer.parseInt(fieldMap.get("doorid")));

            fieldMap.put("verifyModeNo", (String) (eventPersonMap.containsKey("verifyModeNo") ? eventPersonMap.get("verifyModeNo").toString() : ""));
            fieldMap.put("verifyModeName", (String) (eventPersonMap.containsKey("verifyModeName") ? eventPersonMap.get("verifyModeName").toString() : ""));
            fieldMap.put("devId", tempDev.getId().toString());
            fieldMap.put("devSn", tempDev.getSn());
            fieldMap.put("devAlias", tempDev.getAlias());
            fieldMap.put("area", areaName);
            fieldMap.put("eventPointType", eventPersonMap.containsKey("eventPointType") ? eventPersonMap.get("eventPointType").toString() : "");
            fieldMap.put("description", eventPersonMap.containsKey("description") ? eventPersonMap.get("description").toString() : "");
            fieldMap.put("name", eventPersonMap.containsKey("name") ? eventPersonMap.get("name").toString() : "");
            fieldMap.put("lastName", eventPersonMap.containsKey("lastName") ? eventPersonMap.get("lastName").toString() : "");
            fieldMap.put("deptName", eventPersonMap.containsKey("deptName") ? eventPersonMap.get("deptName").toString() : "");
            fieldMap.put("eventPointId", eventPointMap.get("eventPointId"));
            fieldMap.put("eventPointName", eventPointMap.get("eventPointName"));
            String eventName = accDeviceEventBiz.getEventName(tempDev, String.valueOf(fieldMap.get("eventtype")));
            fieldMap.put("eventName", eventName);
            fieldMap.put("createTime", createTime);
            // As in the CSV path, event type "6" stores verified as the trigger condition and
            // clears the card number.
            fieldMap.put("triggercond", (fieldMap.get("eventtype").equals("6")) ? fieldMap.get("verified") : "");
            fieldMap.put("cardno", (fieldMap.get("eventtype").equals("6")) ? "" : (eventPersonMap.get("cardNo") != null ? eventPersonMap.get("cardNo").toString() : ""));
            fieldMap.put("eventAddr", fieldMap.get("doorid"));
            if (fieldMap.containsKey("inoutstate")) {
                short state = Short.parseShort(fieldMap.get("inoutstate"));
                String readerName = PageUtil.i18n(String.format("${common_reader_state_%s}", state));
                if (state != 2) {
                    AccReader accReader = accReaderBiz.findUniqueByProperties(new String[]{"readerState", "door.doorNo", "door.device.id"}, new Object[]{state, Short.parseShort(fieldMap.get("doorid")), tempDev.getId()});
                    if (Validator.isNotNull(accReader)) {
                        readerName = accReader.getName();
                    }
                }
                fieldMap.put("readerName", readerName);
            }

            StringBuffer keyStrBuf = new StringBuffer();
            String index = "-1";
            // Log-id keys use the resolved device's serial, so child records get the child serial
            // in their key.
            if (isSuportLogId) {
                index = fieldMap.get("index");
                keyStrBuf.append(tempDev.getSn()).append("_").append(fieldMap.get("index")).append("_").append(fieldMap.get("time_second"));
            } else if (AccConstUtil.CARD_PERSON_REPEATED_EVENT_FILTER.contains(eventType)) {
                keyStrBuf.append(fieldMap.get("devSn")).append("_").append(fieldMap.get("time_second")).append("_")
                        .append(fieldMap.get("eventtype")).append("_").append(fieldMap.get("verifyModeNo")).append("_")
                        .append(fieldMap.get("cardno")).append("_").append(fieldMap.get("eventPointType"))
                        .append("_").append(fieldMap.get("eventPointId")).append("_").append(fieldMap.get("inoutstate"))
                        .append("_").append(eventPersonMap.get("linkIndex")).append("_").append(fieldMap.get("triggercond"));
            } else {
                keyStrBuf.append(fieldMap.get("devSn")).append("_").append(fieldMap.get("time_second")).append("_")
                        .append(fieldMap.get("eventtype")).append("_").append(fieldMap.get("verifyModeNo")).append("_")
                        .append(fieldMap.get("pin")).append("_").append(fieldMap.get("cardno")).append("_").append(fieldMap.get("eventPointType"))
                        .append("_").append(fieldMap.get("eventPointId")).append("_").append(fieldMap.get("inoutstate"))
                        .append("_").append(eventPersonMap.get("linkIndex")).append("_").append(fieldMap.get("triggercond"));

            }

            fieldMap.put("index", index);
            fieldMap.put("unique", keyStrBuf.toString());
            retMap.put(keyStrBuf.toString(), fieldMap);
            eventPointMap = null;
            fieldMap = null;
            keyStrBuf = null;
            eventPersonMap = null;
            tempRecord = null;
            fieldArr = null;
        }

        // Without records no "minTimestamp" entry is added, and insertTransRecord then cannot find
        // it.
        if (retMap.size() > 0) {
            Map<String, String> minDateTime = new HashMap<String, String>();
            if (!isSuportLogId) {
                minDateTime.put("minTimestamp", String.valueOf(minTimestamp));
                retMap.put("minTimestamp", minDateTime);
            } else {
                minDateTime.put("minTimestamp", minLogId);
                retMap.put("minTimestamp", minDateTime);
            }
            minDateTime = null;
        }
        return retMap;
    }

    @Override
    public void delTransDataByParam(String connectHql) {
        dao.delTransDataByParam(connectHql);
    }

    @Override
    public String getTransDataHqlByParam(String queryConditions, String connectHql) {
        return dao.getTransDataHqlByParam(queryConditions, connectHql);
    }

    @Override
    public List<Object[]> getCurrIssueCardNoByReader(String timeNow, String readerIds) {
        return dao.getCurrIssueCardNoByReader(timeNow, readerIds);
    }

    @Override
    public List<?> getIssuedCardNo(Object[] obj) {
        return dao.getIssuedCardNo(obj);
    }

    @Override
    public List<?> getTransaction(String eventPointId, String eventPointType) {
        return dao.getTransaction(eventPointId, eventPointType);
    }

    @Override
    public String getPersonHqlByDoorId(int doorId) {

        return dao.getPersonHqlByDoorId(doorId);
    }

    @Override
    public void delTransDataByParam(String connectHql, String currentDate) {
        dao.delTransDataByParam(connectHql, currentDate);
    }

    @Override
    public List<?> getTransactionTree(String filterField, String connectHql) {
        return dao.getTransactionTree(filterField, connectHql);
    }

    @Override
    public List<Object> findByEventTime(Date beginTime, Date endTime) {
        return dao.findByEventTime(beginTime, endTime);
    }

    @Override
    public List<Object[]> findByAreaName(Date beginTime, Date endTime) {
        return dao.findByAreaName(beginTime, endTime);
    }

    @Override
    public List<Object[]> findByEventType(Date beginTime, Date endTime) {
        return dao.findByEventType(beginTime, endTime);
    }

    @Override
    public List<Integer> getAllLogIds(String sn) {
        return dao.getAllLogIds(sn);
    }

    @Override
    public List<AccTransaction> getDoorEventByDoorId(int doorId, Timestamp eventTime, int pageNo, int pageSize) {
        return dao.getDoorEventByDoorId(doorId, eventTime, pageNo, pageSize);
    }

    @Override
    public List<AccTransaction> getReportByfilterParams(Timestamp startTime, Timestamp endTime, String doorName, int pageNo, int pageSize) {
        return dao.getReportByfilterParams(startTime, endTime, doorName, pageNo, pageSize);
    }

    @Override
    public int getMaxLogId(String sn) {
        // Only positive log ids are considered. An empty result or a NULL maximum gives 0, as in
        // the two methods below.
        String sql = "select MAX(log_id) from acc_transaction where log_id>0 and dev_sn=?";
        List<?> rs = dao.findBySQL(sql, new Object[]{sn});
        if (Validator.isNull(rs)) {
            return 0;
        }

        return rs.get(0) == null ? 0 : Integer.valueOf(rs.get(0) + "");
    }

    @Override
    public int getMinLogId(String sn) {
        String sql = "select min(log_id) from acc_transaction where log_id>0 and dev_sn=?";
        List<?> rs = dao.findBySQL(sql, new Object[]{sn});
        if (Validator.isNull(rs)) {
            return 0;
        }

        return rs.get(0) == null ? 0 : Integer.valueOf(rs.get(0) + "");
    }

    @Override
    public int getLogIdCount(String sn, int index) {
        // Counts stored log ids above index for the serial. The int value goes straight into the
        // SQL text, while the serial is bound as a parameter.
        String sql = "select count(log_id) from acc_transaction where log_id>" + index + " and dev_sn=?";
        List<?> rs = dao.findBySQL(sql, new Object[]{sn});
        if (Validator.isNull(rs)) {
            return 0;
        }

        return rs.get(0) == null ? 0 : Integer.valueOf(rs.get(0) + "");
    }

    @Override
    public List<Integer> getDayEvent() {
        // Counts today's events per hour into 24 buckets. Each element from findByEventTime is
        // cast to a Timestamp, and its local hour picks the bucket; for example, an event at 09:15
        // adds one to bucket 9.
        Date beginTime = BaseTimeUtil.getTodayBeginTime();
        Date endTime = BaseTimeUtil.getTodayEndTime();
        List<Object> listTrans = findByEventTime(beginTime, endTime);
        List<Integer> todayEvent = new ArrayList<Integer>();
        for (int i = 0; i < 24; i++) {
            todayEvent.add(0);
        }
        for (Object trans : listTrans) {
            Timestamp time = (Timestamp) trans;
            todayEvent.set(time.getHours(), todayEvent.get(time.getHours()) + 1);
        }
        return todayEvent;
    }

    @Override
    public List<Object[]> getAlarmEvent(Integer count) {
        return dao.getAlarmEvent(count);
    }

    @Override
    public Page getAccTransactionsBySn(String deviceSn, Integer pageNo, Integer pageSize) {
        // Newest first; this method and the one below page through a single serial's or a single
        // pin's records.
        return dao.pagedQuery("from AccTransaction where devSn=? order by eventTime desc", pageNo, pageSize, new Object[]{deviceSn});
    }

    @Override
    public Page getAccTransactionsByPin(String pin, Integer pageNo, Integer pageSize) {
        return dao.pagedQuery("from AccTransaction where pin=? order by eventTime desc", pageNo, pageSize, new Object[]{pin});
    }

    @Override
    public List<JSONObject> getTransactionJsonList(Timestamp startTime, Timestamp endTime, String devSn, Short doorNo, Integer pageNo, Integer pageSize) {
        List<AccTransaction> accTransactions = dao.getReportByDoorNoAndSn(startTime, endTime, devSn, doorNo, pageNo, pageSize);
        List<JSONObject> jsonObjects = new ArrayList<>();
        JSONObject json = null;
        for (AccTransaction accTransaction : accTransactions) {
            // Each record is turned into a Gson JSON string and then into a JSONObject; the list
            // keeps the DAO's order.
            json = JSONObjectUtil.createJSONObject(GsonUtil.toJson(accTransaction));
            jsonObjects.add(json);
        }

        return jsonObjects;
    }

    @Override
    public JSONArray getTopEvent() {

        // Builds the JSON shown for the latest events. Checked exceptions are wrapped in a
        // RuntimeException for the caller.
        try {
            JSONArray jsonArray = new JSONArray();
            List<AccTransaction> accTransactionList = dao.getTopEvent();
            for (AccTransaction trans : accTransactionList) {
                JSONObject retJson = new JSONObject();
                retJson.put("eventTime", trans.getEventTime());
                retJson.put("areaName", trans.getAreaName());
                retJson.put("devAlias", trans.getDevAlias());
                retJson.put("eventPointName", trans.getEventPointName());
                retJson.put("eventName", trans.getEventName());
                retJson.put("cardNo", trans.getCardNo());

                // Person names follow sendDataToPanelBoard, but the parts are trimmed and empty
                // parentheses are left out. For example, pin 1001 with name A gives "1001(A)"
                // under language pack 1 and "1001(A B)" with last name B otherwise.
                if (trans.getEventNo().shortValue() == 27) {
                    retJson.put("personName", trans.getCardNo());
                } else if (StringUtils.isNotBlank(trans.getPin())) {
                    String name = "";
                    String firstName = "";
                    String lastName = "";

                    if (StringUtils.isNotBlank(trans.getName())) {
                        firstName = trans.getName().trim();
                    }
                    if (StringUtils.isNotBlank(trans.getLastName())) {
                        lastName = trans.getLastName().trim();
                    }
                    if (LicenseCheckUtil.getLanguagePack() == 1) {
                        if (StringUtils.isNotBlank(firstName)) {
                            name = "(" + firstName + ")";
                        }
                    } else {
                        String nameTmp = (firstName + " " + lastName).trim();
                        name = StringUtils.isNotBlank(nameTmp) ? ("(" + nameTmp + ")") : "";
                    }
                    retJson.put("personName", trans.getPin() == null ? "" : trans.getPin() + name);

                } else {
                    retJson.put("personName", trans.getDevAlias());
                }
                retJson.put("readerName", trans.getReaderName());
                retJson.put("verifyModeName", trans.getVerifyModeName());
                int eventLevel = 0;
                // The level comes from the device's configured event when the record has a device
                // id; otherwise AccMonitorUtil gets null and only the event number. 0 maps to
                // normal, 1 to warning, anything else to alarm.
                if (Validator.isNotNull(trans.getDevId())) {
                    AccDeviceEvent devEvent = accDeviceEventBiz.findUniqueByProperties(new String[]{"eventNo", "device.id"}, new Object[]{trans.getEventNo(), trans.getDevId()});
                    eventLevel = AccMonitorUtil.getEventLevel(devEvent, trans.getEventNo().shortValue());
                } else {
                    eventLevel = AccMonitorUtil.getEventLevel(null, trans.getEventNo().shortValue());
                }
                retJson.put("status", eventLevel == 0 ? "normal" : ((eventLevel == 1) ? "warning" : "alarm"));
                retJson.put("pin", trans.getPin());
                jsonArray.put(retJson);
            }
            return jsonArray;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public Long getTransactionCount(Timestamp startTime, Timestamp endTime, String devSn, Short doorNo) {
        return dao.getReportCountByDoorNoAndSn(startTime, endTime, devSn, doorNo);
    }

    @Override
    public Integer getBetweenEventCount(Date startDate, Date endDate) {
        return dao.getBetweenEventCount(startDate, endDate);
    }

    @Override
    public List<AccTransaction> getDoorDataByDoorIdAndFilters(int doorId, String filters,
                                                              Timestamp eventTime, int pageNo, int pageSize) {
        return dao.getDoorDataByDoorIdAndFilters(doorId, filters, eventTime, pageNo, pageSize);
    }

    @Override
    public List<AccTransaction> getLast5Transaction(Integer userId) {
        // Returns the five newest records with a pin, limited to the areas linked to the user. A
        // user with no areas gets no area filter at all.
        List<String> areaNameList = baseAreaBiz.find("select ba.name from BaseArea ba join ba.authUserSet au where au.id = ?", new Object[]{userId});
        List<AccTransaction> accTransactionList = new ArrayList<AccTransaction>();
        Criteria criteria = createCriteria().add(Restrictions.isNotNull("pin")).addOrder(Order.desc("eventTime")).setMaxResults(5);
        // Oracle stores empty strings as NULL, so isNotNull already excludes them there; other
        // databases also need the pin != "" check.
        if (!PropertiesUtil.getValue("datasource.driverClassName").contains("oracle")) {
            criteria.add(Restrictions.ne("pin", ""));
        }

        if (Validator.isNotNull(areaNameList)) {
            // Oracle rejects IN lists longer than 1000 entries, so larger area lists are split and
            // ORed. For example, 2500 names give IN clauses of 1000, 1000 and 500.
            if (areaNameList.size() > 1000) {
                List<List<String>> areaNameLists = ListUtils.partition(areaNameList, 1000);
                Disjunction areaDisjunction = Restrictions.disjunction();
                for (List<String> areaNames : areaNameLists) {
                    areaDisjunction.add(Restrictions.in("areaName", areaNames));
                }
                accTransactionList = criteria.add(areaDisjunction).list();
            } else {
                accTransactionList = criteria.add(Restrictions.in("areaName", areaNameList)).list();
            }
        } else {
            accTransactionList = criteria.list();
        }
        return accTransactionList;
    }


}
