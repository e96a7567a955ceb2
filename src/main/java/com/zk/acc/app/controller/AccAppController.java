/*
 * Serves the mobile app's access-control requests as POST endpoints under /v1. They cover
 * permission groups, door lists and name search, door commands, per-door event data, reports,
 * alarm acknowledgement and alarm polling. Each handler reads its parameters from a JSON body
 * bound to a Map (or to an AccLevel), hands the work to the injected business services or to
 * AuthPermUtil, and returns a JSON string. That string holds "ret" set to "OK" with a "data"
 * payload, or "400" with a translated text under "message" or "data". Handlers share no state
 * other than the injected services, and paged handlers default pageNo to 1 and pageSize to 20.
 */
package com.zk.acc.app.controller;

import static com.zk.base.util.JSONObjectUtil.setToJson;
import static com.zk.common.util.PageUtil.i18n;

import com.mangofactory.swagger.annotations.ApiIgnore;
import com.zk.acc.app.biz.IAccAppBiz;
import com.zk.acc.biz.IAccAlarmMonitorBiz;
import com.zk.acc.biz.IAccDoorBiz;
import com.zk.acc.biz.IAccFilterBiz;
import com.zk.acc.biz.IAccLevelBiz;
import com.zk.acc.biz.IAccPersonBiz;
import com.zk.acc.biz.IAccRTMonitorBiz;
import com.zk.acc.entity.AccDoor;
import com.zk.acc.entity.AccLevel;
import com.zk.acc.util.AccDeviceUtil;
import com.zk.auth.util.AuthPermUtil;
import com.zk.common.util.Validator;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * APP安防控制类，用于APP安防监控功能。
 *
 */
@Controller
@ApiIgnore
@RequestMapping("/v1")
public class AccAppController {

    @Autowired
    private IAccLevelBiz accLevelBiz;

    @Autowired
    private IAccAlarmMonitorBiz accAlarmMonitorBiz;

    @Autowired
    private IAccFilterBiz accFilterBiz;

    /**
     * Supplies the app-specific door search, door count, per-door data, report and alarm event
     * queries that several handlers delegate to.
     */
    @Autowired
    private IAccAppBiz accAppBiz;

    @Autowired
    private IAccRTMonitorBiz accRTMonitorBiz;

    @Autowired
    private IAccPersonBiz accPersonBiz;

    /**
     * Used by operateDoor to resolve a numeric doorId to its door and device before any command is
     * sent.
     */
    @Autowired
    private IAccDoorBiz accDoorBiz;

    /**
     * 获取权限组
     */
    @RequestMapping(value = "/getAccLevels", method = RequestMethod.POST)
    @ResponseBody
    public String getAccLevels(@RequestBody AccLevel accLevels) {
        // "ret" and "data" are only put after every lookup has succeeded, so an exception anywhere
        // in the try block yields a ret 400 body that never also carries ret OK.
        JSONObject retJson = new JSONObject();
        JSONArray accLevelArray = new JSONArray();
        try {
            // 跳过用户web权限验证，用于APP用户全量查询
            AuthPermUtil.skipWebVerification();
            // The web verification skip is called just before this query, and null is passed as
            // the second argument, so the list is whatever findAllByUser yields in that mode for
            // AccLevel.
            List<AccLevel> accAllLevelList = AuthPermUtil.findAllByUser(AccLevel.class, null);
            for (AccLevel accLevel : accAllLevelList) {
                JSONObject accLevelObject = new JSONObject();
                accLevelObject.put("accLevelId", accLevel.getId());
                accLevelObject.put("accLevelName", accLevel.getName());
                // 获取默认权限组（主权限组）
                if (Validator.isNotNull(accLevel.getInitCode())) {
                    // The null check above guards this equals call: a group whose initCode is
                    // exactly INIT_CODE_LEVEL_MASTER gets selected true, and a null or any other
                    // initCode gets false.
                    if (accLevel.getInitCode().equals("INIT_CODE_LEVEL_MASTER")) {
                        accLevelObject.put("selected", true);
                    } else {
                        accLevelObject.put("selected", false);
                    }
                } else {
                    accLevelObject.put("selected", false);
                }

                // Each entry has the shape {accLevelId, accLevelName, selected}, and the master
                // entry appended below uses the same shape.
                accLevelArray.put(accLevelObject);
            }

            // 添加默认权限组（主权限组）至List中
            AccLevel acclevel = (AccLevel) accLevelBiz.findUniqueBy("initCode", "INIT_CODE_LEVEL_MASTER");
            // The master group is looked up on its own and appended with selected true only when
            // the user's list does not already contain it, which keeps it from appearing twice.
            // The contains check relies on AccLevel's equals.
            if (!accAllLevelList.contains(acclevel)) {
                JSONObject accLevelObject = new JSONObject();
                accLevelObject.put("accLevelId", acclevel.getId());
                accLevelObject.put("accLevelName", acclevel.getName());
                accLevelObject.put("selected", true);

                accLevelArray.put(accLevelObject);
            }
            retJson.put("ret", "OK");
            retJson.put("data", accLevelArray);
        } catch (Exception e) {
            setToJson(retJson, "ret", "400");
            setToJson(retJson, "message", i18n("${common_op_failed}"));
        }

        return retJson.toString();
    }

    /**
     * 获取门信息
     */
    @RequestMapping(value = "/getDoorByDoorName", method = RequestMethod.POST)
    @ResponseBody
    public String getDoorByDoorName(@RequestBody Map<String, String> message) {
        JSONObject retJson = new JSONObject();

        // An absent pageNo or pageSize falls back to 1 or 20. A non-numeric value makes
        // Integer.valueOf throw, and the catch turns that into ret 400.
        try {
            // 获取参数值
            int pageNo = Validator.isNotNull(message.get("pageNo")) ? Integer.valueOf(message.get("pageNo")) : 1;
            int pageSize = Validator.isNotNull(message.get("pageSize")) ? Integer.valueOf(message.get("pageSize")) : 20;
            String doorName = message.get("doorName");
            String token = message.get("token");

            // 获取门信息
            JSONArray jsonArray = accAppBiz.getDoorByDoorName(doorName, token, pageNo, pageSize);
            // 获取门信息总计
            int totalCount = accAppBiz.getDoorCount(doorName);

            // 设定返回数据
            JSONObject dataJson = new JSONObject();
            // totalCount comes from a separate count query keyed on doorName alone, without the
            // token or the paging. It gives the overall match count, while rows holds only the
            // requested page.
            dataJson.put("totalCount", totalCount);
            dataJson.put("rows", jsonArray);

            retJson.put("ret", "OK");
            retJson.put("data", dataJson);
        } catch (Exception e) {
            retJson = setToJson(retJson, "ret", "400");
            retJson = setToJson(retJson, "message", i18n("${common_op_failed}"));
        }

        return retJson.toString();
    }

    /**
     * 门操作
     */
    @RequestMapping(value = "/operateDoor", method = RequestMethod.POST)
    @ResponseBody
    public String operateDoor(@RequestBody Map<String, String> message){
        // No try/catch wraps this handler. A non-numeric doorId or an exception from the services
        // propagates out of the method instead of producing a ret 400 body.
        JSONObject retJson = new JSONObject();
        // 获取参数值
        String doorId = message.get("doorId");
        String type = message.get("type");
        // interval defaults to "5" and is forwarded only when type is "openDoor". For any other
        // type the service receives null as the interval.
        String interval = Validator.isNotNull(message.get("interval")) ? message.get("interval") : "5";

        if(Validator.isNotNull(doorId)){
            AccDoor door = accDoorBiz.get(Integer.valueOf(doorId));

            // A null result from get means no door has that id, so the handler answers with a
            // data-not-exists message before any device check.
            if(null == door){
                setToJson(retJson, "ret", "400");
                setToJson(retJson, "message", i18n("${common_prompt_exception_datanoexists}"));
                return retJson.toString();
            }

            // 检测设备是否在线
            if (AccDeviceUtil.isDevOnline(door.getDevice())) {
                // 门操作
                String intervalStr = "openDoor".equals(type) ? String.valueOf(interval) : null;
                String msgStr = accRTMonitorBiz.operateDoor(type, intervalStr, doorId);

                // Success is detected by the returned text still containing the untranslated
                // ${common_op_succeed} key. Any other text is reported as a generic failure, and
                // the service's own wording is dropped.
                if (msgStr.contains("${common_op_succeed}")) {
                    setToJson(retJson, "ret", "OK");
                    setToJson(retJson, "data", i18n("${common_op_succeed}"));
                } else {
                    setToJson(retJson, "ret", "400");
                    setToJson(retJson, "message", i18n("${common_op_failed}"));
                }
            } else {
                setToJson(retJson, "ret", "400");
                // The offline prompt is the door name followed by the translated offline text.
                setToJson(retJson, "message", door.getName() + i18n("${common_dev_offlinePrompt}"));
            }
        } else {
            // Reached when doorId is absent, so no door lookup or command happens.
            setToJson(retJson, "ret", "400");
            setToJson(retJson, "message", i18n("${common_prompt_selectObj}"));
        }

        return retJson.toString();
    }

    /**
     * app 获取门数据
     */
    @RequestMapping(value = "/getDoorDataByDoorIdAndFilters", method = RequestMethod.POST)
    @ResponseBody
    public String getDoorDataByDoorIdAndFilters(@RequestBody Map<String, String> message) {

        JSONObject retJson = new JSONObject();
        try {
            // 获取所有参数值
            String filters = message.get("filters");
            int pageNo = Validator.isNotNull(message.get("pageNo")) ? Integer.valueOf(message.get("pageNo")) : 1;
            int pageSize = Validator.isNotNull(message.get("pageSize")) ? Integer.valueOf(message.get("pageSize")) : 20;

            // 得到门ID
            if (Validator.isNotNull(message.get("doorId"))) {
                // doorId must be numeric. Otherwise Integer.valueOf throws and the catch answers
                // ret 400 with the failure text under "data".
                int doorId = Integer.valueOf(message.get("doorId"));

                JSONArray retJsonArr = accAppBiz.getDoorDataByDoorIdAndFilters(doorId, filters, pageNo, pageSize);
                // 设定返回数据
                JSONObject dataJson = new JSONObject();
                // totalCount here is the length of the returned array, which is the number of rows
                // on this page. It is not a separate total as in getDoorByDoorName.
                dataJson.put("totalCount", retJsonArr.length());
                dataJson.put("rows", retJsonArr);
                retJson.put("ret", "OK");
                retJson.put("data", dataJson);
            } else {
                // This handler puts both the missing-doorId prompt and the failure text under
                // "data", not under "message".
                retJson.put("ret", "400");
                retJson.put("data", i18n("${common_prompt_selectObj}"));
            }
        } catch (Exception e) {
            retJson = setToJson(retJson, "ret", "400");
            retJson = setToJson(retJson, "data", i18n("${common_op_failed}"));
        }

        return retJson.toString();
    }

    /**
     * 确认报警 门
     */
    @RequestMapping(value = "/ackAlarm", method = RequestMethod.POST)
    @ResponseBody
    public String ackAlarm(@RequestBody Map<String, String> message) {

        JSONObject retJson = new JSONObject();

        // 获取所有参数值
        try {
            String uniqueKeys = message.get("uniqueKeys");
            // uniqueKeys is handed to ackAlarm unparsed, as one string. An absent value returns
            // the select-object prompt without calling the service.
            if (Validator.isNotNull(uniqueKeys)) {
                accAlarmMonitorBiz.ackAlarm(uniqueKeys);

                // 设定返回数据
                setToJson(retJson, "ret", "OK");
                setToJson(retJson, "data", i18n("${common_op_succeed}"));
            } else {
                setToJson(retJson, "ret", "400");
                setToJson(retJson, "message", i18n("${common_prompt_selectObj}"));
            }
        } catch (Exception e) {
            retJson = setToJson(retJson, "ret", "400");
            retJson = setToJson(retJson, "data", i18n("${common_op_failed}"));
        }

        return retJson.toString();
    }

    /**
     * 根据筛选条件获取门数据
     */
    @RequestMapping(value = "/getReportByFilters", method = RequestMethod.POST)
    @ResponseBody
    public String getReportByFilters(@RequestBody Map<String, String> message) {
        JSONObject retJson = new JSONObject();

        try {
            // 获取所有参数值
            int pageNo = Validator.isNotNull(message.get("pageNo")) ? Integer.valueOf(message.get("pageNo")) : 1;
            int pageSize = Validator.isNotNull(message.get("pageSize")) ? Integer.valueOf(message.get("pageSize")) : 20;
            String filters = message.get("filters");
            // Timestamp.valueOf accepts only the JDBC escape form yyyy-[m]m-[d]d hh:mm:ss[.f...].
            // An absent bound stays null, and a malformed one throws IllegalArgumentException,
            // which is caught as ret 400.
            Timestamp startTime = Validator.isNotNull(message.get("startTime")) ? Timestamp.valueOf(message.get("startTime")) : null;
            Timestamp endTime = Validator.isNotNull(message.get("endTime")) ? Timestamp.valueOf(message.get("endTime")) : null;
            JSONArray retArrJson = new JSONArray();

            // 获取报表数据
            String token = message.get("token");

            // doorId is passed as the raw string, null when absent, instead of being parsed to an
            // int as in getDoorDataByDoorIdAndFilters.
            retArrJson = accAppBiz.getReportByFilters(filters, token, startTime, endTime, message.get("doorId"), pageNo, pageSize);

            JSONObject dataJson = new JSONObject();
            // As in getDoorDataByDoorIdAndFilters, totalCount counts only the rows of the returned
            // page.
            setToJson(dataJson, "totalCount", retArrJson.length());
            setToJson(dataJson, "rows", retArrJson);
            setToJson(retJson, "ret", "OK");
            setToJson(retJson, "data", dataJson);
        } catch (Exception e) {
            retJson = setToJson(retJson, "ret", "400");
            retJson = setToJson(retJson, "data", i18n("${common_op_failed}"));
        }

        return retJson.toString();
    }

    // 请求报警实时监控
    @RequestMapping(value = "/getRTMonitorAlarmData", method = RequestMethod.POST)
    @ResponseBody
    public String getRTMonitorAlarmData(@RequestBody Map<String, String> message) {
        // With no try/catch, an exception from getAlarmEventData propagates out of the method, and
        // every call that returns normally answers ret OK. clientId, userName, userPwd and
        // eventNos go to the same service call that the alarm socket listener makes.
        JSONObject retJson = new JSONObject();

        String clientId = message.get("clientId");
        String userName = message.get("userName");
        String userPwd = message.get("userPwd");
        String eventNos = message.get("eventNos");

        JSONArray retJsonArr = accAppBiz.getAlarmEventData(clientId, userName, userPwd, eventNos);

        setToJson(retJson, "ret", "OK");
        setToJson(retJson, "data", retJsonArr);

        return retJson.toString();
    }

    /**
     * 获取所有门
     */
    @RequestMapping(value = "/getAllDoor", method = RequestMethod.POST)
    @ResponseBody
    public String getAllDoor(@RequestBody Map<String, String> message) {

        JSONObject retJson = new JSONObject();
        JSONArray jsonArray = new JSONArray();

        try {
            // 获取权限门数据
            // 跳过用户web权限验证，用于APP用户全量查询
            AuthPermUtil.skipWebVerification();
            // Uses the same verification skip and null argument as getAccLevels, applied to
            // AccDoor.
            List<AccDoor> accDoorList = AuthPermUtil.findAllByUser(AccDoor.class, null);

            for (AccDoor accDoor : accDoorList) {
                JSONObject dataJson = new JSONObject();

                // 获取门ID
                setToJson(dataJson, "id", accDoor.getId());

                // 获取门名
                setToJson(dataJson, "doorName", accDoor.getName());

                // Each door becomes {id, doorName}, in the order findAllByUser returned them.
                jsonArray.put(dataJson);
            }

            // 设定返回数据
            retJson.put("ret", "OK");
            retJson.put("data", jsonArray);
        } catch (Exception e) {
            retJson = setToJson(retJson, "ret", "400");
            retJson = setToJson(retJson, "message", i18n("${common_op_failed}"));
        }

        return retJson.toString();
    }
}
