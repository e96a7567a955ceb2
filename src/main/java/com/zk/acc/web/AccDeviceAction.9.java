package com.zk.acc.web;

import com.google.common.collect.Lists;
import com.zk.acc.biz.IAccDevCmdBiz;
import com.zk.acc.biz.IAccDevOpBiz;
import com.zk.acc.biz.IAccDeviceBiz;
import com.zk.acc.biz.IAccDeviceOptionBiz;
import com.zk.acc.entity.AccDevice;
import com.zk.acc.entity.AccDeviceOption;
import com.zk.acc.util.AccDeviceUtil;
import com.zk.acc.util.AccRedisUtil;
import com.zk.auth.aop.annotation.AuthLicenseFilterOperateAnnotation;
import com.zk.auth.aop.annotation.AuthLicenseFilterOperateAnnotations;
import com.zk.base.util.BaseStringUtil;
import com.zk.base.util.JSONObjectUtil;
import com.zk.bll.web.DeviceAction;
import com.zk.common.guard.LicenseCheckUtil;
import com.zk.common.util.PageUtil;
import com.zk.common.util.Validator;

import java.io.File;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.Validate;
import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
@AuthLicenseFilterOperateAnnotations(value = {
        @AuthLicenseFilterOperateAnnotation(opName = "issueVerifyParam", licenseCode = "accadvanced"),
        @AuthLicenseFilterOperateAnnotation(opName = "bindChannel", licenseCode = "vid")}
)
public class AccDeviceAction extends DeviceAction<AccDevice, IAccDeviceBiz> {
    private static Logger logger = Logger.getLogger(AccDeviceAction.class);
    @Autowired
    private IAccDevOpBiz accDevOpBiz;
    @Autowired
    private IAccDevCmdBiz accDevCmdBiz;

    @Autowired
    private IAccDeviceOptionBiz accDeviceOptionBiz;

    private AccDevice accDevice = new AccDevice();
    private File devFile;
    private String devFileContentType;
    private String devFileFileName;

    /**
     * 搜索wifi
     */
    public String searchWifiList() {
        String devId = request.getParameter("id");
        String type = request.getParameter("type");
        if (Validator.isNotNull(devId)) {
            AccDevice dev = biz.get(Integer.parseInt(devId));
            int devConnectState = AccDeviceUtil.getDevConnectState(dev.getSn());
            if (devConnectState != 1) {
                if (Validator.isNull(type)) {
                    request.setAttribute("failedReason", devConnectState);
                    return "devNotSupportFeatureTips";
                }
                writerRetResult(retStr, "${acc_dev_devNotOpForOffLine}");
                return null;
            }
            int cmdId = accDevOpBiz.searchWifiListFromDev(dev);
            if (!Validator.isNull(type)) {
                writerRetData(retStr, msgStr, cmdId);
                return null;
            }
            request.setAttribute("cmdId", cmdId);
            request.setAttribute("devId", devId);
        }
        return "searchWifiList";
    }

    public void getWifiList() {
        String cmdId = request.getParameter("cmdId");
        String key = "SEARCH_WIFI_LIST_" + cmdId;
        JSONObject json = AccRedisUtil.getJson(key);
        if (json != null) {
            AccRedisUtil.del(key);
            writerRetData(retStr, msgStr, json);
        } else {
            writerRetResult(retStr, msgStr);
        }
    }

    /**
     * 推拉设备过滤
     */
    public boolean filterOperateByMachineType(Object[] value) {
        String flag = value[0].toString();
        if (Short.valueOf(flag) == 40) {
            return true;
        }
        return false;
    }

    public boolean filterOperateByParentId(Object[] value) {
        return Validator.isNotNull(value[0]);
    }

    /**
     * 无父设备且支持功能31的设备过滤
     */
    public boolean filterOperateByDevId(Object[] value) {
        AccDevice accDevice = biz.get(Integer.parseInt(value[0].toString()));
        if (accDevice.getParentDevice() == null) {
            return accDeviceOptionBiz.getAccSupportFunListVal(accDevice.getId(), 31);
        }
        return false;
    }

    public void getDeviceAuthorizeList() {
        String cmdId = request.getParameter("cmdId");
        Validate.notNull(id);
        Validate.notNull(cmdId);
        AccDevice accDevice = biz.get(id);
        Validate.notNull(accDevice);
        try {
            JSONObject retJson = accDevOpBiz.getCmdRet(cmdId, 60);
            JSONObject obj = retJson.getJSONObject(cmdId);
            if (obj.getInt("result") > 0) {
                String key = "Device_Authorize_" + accDevice.getSn();
                JSONObject json = AccRedisUtil.getJson(key);
                if (json != null) {
                    JSONArray jsonArr = json.getJSONArray("data");
                    if (jsonArr.length() > 0) {
                        JSONArray arr = new JSONArray();
                        List<String> sns = Lists.newArrayList();
                        for (int i = 0; i < jsonArr.length(); i++) {
                            JSONObject devJson = jsonArr.getJSONObject(i);
                            if (devJson.getInt("DevState") == 1) {
                                sns.add(devJson.getString("SN"));
                                arr.put(devJson);
                            }
                        }
                        if (Validator.isNotNull(sns)) {
                            List<AccDevice> devList = biz.findIn("sn", sns);
                            if (Validator.isNotNull(devList)) {
                                jsonArr = arr;
                                arr = new JSONArray();
                                for (int i = 0; i < jsonArr.length(); i++) {
                                    JSONObject devJson = jsonArr.getJSONObject(i);
                                    boolean flag = false;
                                    for (AccDevice accDev : devList) {
                                        if (accDev.getSn().equals(devJson.getString("SN"))) {
                                            flag = true;
                                        }
                                    }
                                    if (!flag) {
                                        arr.put(devJson);
                                    }
                                }
                            }
                        }
                        json.put("data", arr);
                    }
                    writerRetData(retStr, msgStr, json);
                    return;
                }
            }
        } catch (JSONException e) {
        }
        writerRetResult(retStr, msgStr);
    }

    public String checkServerConnection() {
        if (Validator.isNotNull(id)) {
            AccDevice dev = biz.get(id);
            String serverAddress = "";
            if ("-1".equals(request.getParameter("parentDevId"))) {
                serverAddress = request.getParameter("serverAddress");
            } else {
                AccDevice parentDev = biz.get(Integer.valueOf(request.getParameter("parentDevId")));
                //检测主控下挂子设备，能否在最大子设备数
                AccDeviceOption devOpt = accDeviceOptionBiz.getDevOptValueBySnAndName(parentDev.getSn(),"MaxSubCount");
                if (devOpt == null) {
                    msgStr = "${common_commStatus_senateIsEmpty}";
                    retStr = "400";
                    writerRetResult(retStr, msgStr);
                    return null;
                } else {
                    Integer maxSubCount = Integer.valueOf(devOpt.getValue());
                    if (parentDev.getChildDevices().size() + 1 > maxSubCount) {
                        msgStr = String.format(PageUtil.i18n("${acc_dev_maxSubCount}"), maxSubCount);
                        retStr = "400";
                        writerRetResult(retStr, msgStr);
                        return null;
                    }
                }
                AccDeviceOption devOptIp = accDeviceOptionBiz.getDevOptValueBySnAndName(parentDev.getSn(), "ServerCommIP");
                AccDeviceOption devOptPort = accDeviceOptionBiz.getDevOptValueBySnAndName(parentDev.getSn(), "ServerCommPort");
                serverAddress = devOptIp.getValue() + ":" + devOptPort.getValue();
            }
            serverAddress = serverAddress.replaceAll("http[s]?://", "");
            int cmdId = accDevCmdBiz.checkServerConnect(dev, serverAddress);
            writerRetData(retStr, msgStr, cmdId);
            return null;
        }
        retStr = "400";
        writerRetResult(retStr, msgStr);
        return null;
    }

    public void authorizeChildDevice() {
        AccDevice dev = biz.get(id);
        String devSns = request.getParameter("devSns");
        biz.authorizeChildDevice(dev, devSns);
        writerRetResult(retStr, msgStr);
    }

    public void configParentDevice() {
        biz.updateParentDevice(id, Integer.parseInt(request.getParameter("parentDevId")), request.getParameter("webServerURL"));
        writerRetResult(retStr, msgStr);
    }

    public void issueCustomCmd() {
        String devId = request.getParameter("devId");
        String issueMode = request.getParameter("issueMode");
        String param = request.getParameter("param");
        biz.issueCustomCmd(devId, issueMode, param);
        writerRetResult(retStr, msgStr);
    }

    public void validChildDevCount() {
        try {
            String id = request.getParameter("id");
            AccDevice accDevice = biz.get(Integer.parseInt(id));
            if (accDevice != null) {
                int devCount = 0;
                int doorCount = 0;
                String key = "Device_Authorize_" + accDevice.getSn();
                // 根据authorizeList来检查访问控制授权数量
                JSONObject json = null;
                if (AccRedisUtil.exists(key)) {
                    json = AccRedisUtil.getJson(key);
                } else {
                    int cmdId = accDevOpBiz.queryAuthorizeListFromDev(accDevice);
                    JSONObject retJson = accDevOpBiz.getCmdRet(cmdId + "", 60);
                    JSONObject obj = retJson.getJSONObject(cmdId + "");
                    if (obj.getInt("result") > 0) {
                        json = AccRedisUtil.getJson(key);
                    }
                }
                if (json != null) {
                    String devSns = request.getParameter("devSns");
                    List<String> devSnList = BaseStringUtil.strToList(devSns);
                    JSONArray jsonArr = json.getJSONArray("data");
                    if (jsonArr.length() > 0) {
                        for (int i = 0; i < jsonArr.length(); i++) {
                            JSONObject devJson = jsonArr.getJSONObject(i);
                            if (devSnList.contains(devJson.getString("SN"))) {
                                devCount++;
                                doorCount += devJson.getInt("LockCount");
                            }
                        }
                    }
                }
                Map<String, Integer> countMap = biz.getAfterLicensedCount(devCount, doorCount, (short) 3);
                LicenseCheckUtil.ResultCode resultCode = LicenseCheckUtil.isCountOutRangeAcc(LicenseCheckUtil.LicenseModule.PUSH, countMap);
                Map<String, Integer> beforeCountMap = biz.getBeforeLicensedCount();
                if (LicenseCheckUtil.ResultCode.SUCCESS == resultCode) {
                    retStr = "ok";
                    //节点已使用数量
                    int count = beforeCountMap.get("pushGateCount") +  beforeCountMap.get("pullGateCount");
                    if(LicenseCheckUtil.getLanguagePack() != 1) {
                        if(LicenseCheckUtil.getDeviceCount(LicenseCheckUtil.LicenseModule.PUSH)  - count < 4) {
                            retStr = "message";
                            msgStr = String.format(PageUtil.i18n("${acc_dev_maybeDisabled}"),LicenseCheckUtil.getDeviceCount(LicenseCheckUtil.LicenseModule.PUSH) - count);
                        }
                    }
                } else {
                    // 超出门禁设备最大授权
                    if (LicenseCheckUtil.ResultCode.OVER == resultCode) {
                        if (LicenseCheckUtil.getLanguagePack() == 1) {
                            msgStr = String.format(PageUtil.i18n("${acc_device_pushMaxCount}"),
                                    beforeCountMap.get("pushDevCount"));
                        } else {
                            msgStr = String.format(PageUtil.i18n("${acc_door_pushMaxCount}"),
                                    beforeCountMap.get("pushGateCount") + beforeCountMap.get("pullGateCount"));
                        }
                    }
                    retStr = "noLicense";
                }
            }
        } catch (JSONException e) {
            logger.error("validChildDev error", e);
        }
        writerRetResult(retStr, msgStr);
    }

    public String getRomteRegistDev() {
        String optionName = request.getParameter("optionName");
        JSONObject resultJson = new JSONObject();
        List<Integer> deviceIdList = accDeviceOptionBiz.getDevByNameAndVal(optionName, "1");

        if ("FingerFunOn".equals(optionName)){
            List<Integer> deviceIdFVList = accDeviceOptionBiz.getDevByNameAndVal("FvFunOn", "1");
            deviceIdList.removeAll(deviceIdFVList);
        }
        for (Integer deviceId : deviceIdList) {
            AccDevice device = biz.get(deviceId);
            // 推拉设备和子设备权限也需要过滤
            if (accDeviceOptionBiz.getAccSupportFunListVal(deviceId, 40)
                    && AccDeviceUtil.getDevConnectState(device.getSn()) == 1) {//推拉设备已添加并且为在线状态
                JSONObjectUtil.setToJson(resultJson, deviceId.toString(), device.getAlias());
            }
        }
        writerRetData(retStr,msgStr,resultJson);
        return null;
    }

    public String getRemoteTemplate() {
        try {
            long sendTime = new Date().getTime();
            int cmdId = Integer.parseInt(request.getParameter("cmdId"));
            if (cmdId > 0) {
                StringBuffer statusBuf = new StringBuffer(cmdId + ",");
                JSONObject retJson = accDevOpBiz.getCmdRet(statusBuf.substring(0, statusBuf.length() - 1), 30);
                Integer result = retJson.has(String.valueOf(cmdId)) ? retJson.getJSONObject(String.valueOf(cmdId)).getInt("result") : null;
                if (result != 0) {
                    retStr = "400";
                    msgStr = PageUtil.i18n("${base_remote_failed}");
                    if(result == 6){
                        msgStr = PageUtil.i18n("${base_remote_cancle}");
                    }else if(result == 4){
                        msgStr = PageUtil.i18n("${base_remote_qualified}");
                    }else if(result == 2 || result == 5){
                        msgStr = PageUtil.i18n("${base_remote_repeat}");
                    }else if(result == -12){
                        msgStr = PageUtil.i18n("${base_remote_busyDevice}");
                    }
                    writerRetResult(retStr, msgStr);
                } else {
                    String personPin = request.getParameter("personPin");
                    String fpvType = request.getParameter("fpvType");
                    Integer fpvTypeInt = Integer.valueOf(fpvType);
                    JSONObject templateJson = new JSONObject();
                    Set<String> keySet = new HashSet<>();
                    for (int second = 0; second <= 30; second++) {
                        if (fpvTypeInt == 1 && keySet.size() > 0) {
                            break;
                        } else if (fpvTypeInt == 2 && keySet.size() > 1) {
                            break;
                        }
                        Thread.sleep(1000L);
                        keySet = AccRedisUtil.keys("ACC_REMOTE_TEMPLATE_" + personPin + "_*");
                        Set<String> removeKeySet = new HashSet<>();
                        for (String key : keySet) {
                            String[] keyData = StringUtils.split(key, "_");
                            long dataTime = Long.valueOf(keyData[keyData.length - 1]);
                            if (sendTime > dataTime) {
                                // 如果是旧数据，则移除
                                removeKeySet.add(key);
                            }
                        }
                        if (removeKeySet.size() > 0) {
                            keySet.removeAll(removeKeySet);
                        }
                    }
                    if (keySet.size() > 0) {
                        for (String key : keySet) {
                            String[] templateDatas = StringUtils.split(AccRedisUtil.get(key), "\t");
                            String typeVal = templateDatas[0].split("=", 2)[1];
                            if ("1".equals(typeVal)) {
                                String tmpVal = templateDatas[3].split("=", 2)[1];
                                JSONObjectUtil.setToJson(templateJson, "templatev10", tmpVal);
                            } else {
                                templateDatas = StringUtils.split(AccRedisUtil.get(key), "\r\n");
                                for (int i = 0; i < templateDatas.length; i++) {
                                    String[] fvTemplateDatas = StringUtils.split(templateDatas[i], "\t");
                                    String tmpVal = fvTemplateDatas[3].split("=", 2)[1];
                                    JSONObjectUtil.setToJson(templateJson, "fvtemplate" + i, tmpVal);
                                }
                            }
                        }
                    } else {
                        retStr = "500";
                    }
                    writerRetData(retStr, msgStr, templateJson);
                }
            }
        } catch (InterruptedException | JSONException e) {
            e.printStackTrace();
        }
        return null;
    }

    public String isExistsSecondIp() {
        String id = request.getParameter("id");
        String newIp = request.getParameter("newIp");
        AccDevice dev = biz.get(Integer.parseInt(id));
        Validate.isTrue(dev != null, "${acc_dev_IllegalDevice}");
        AccDeviceOption devOpt = accDeviceOptionBiz.getDevOptValueBySnAndName(dev.getSn(),"IPAddress1");
        if(StringUtils.isNotBlank(devOpt.getValue()) && devOpt.getValue().equals(newIp)){
            isExist = true;
        }else {
            if(Validator.isNotNull(newIp)){
                if(dev.getMachineType() == 40){
                    AccDevice device = biz.findUniqueByProperties(new String[]{"ipAddress","parentDevice.id"},new Object[]{newIp,dev.getId()});
                    isExist = (device != null) ? false : true;
                }else{
                    isExist = !accDeviceOptionBiz.isExistsSecondIp(dev.getParentDevice().getId(), newIp);
                }
            }
        }
        writerRetResult(isExist);
        return null;
    }

    public String remoteRegistration() {
        String devId = request.getParameter("devId");
        String templateType = request.getParameter("templateType");
        String templateNo = request.getParameter("templateNo");
        String pin = request.getParameter("pin");
        AccDevice dev = biz.get(Integer.parseInt(devId));
        int cmdId = accDevCmdBiz.remoteRegistration(dev, Integer.parseInt(templateType), Integer.parseInt(templateNo), pin);
        writerRetResult(retStr, cmdId + "");
        return null;
    }

    public String setDevIOState() {
        String devId = request.getParameter("devId");
        String devIOState = request.getParameter("InOrOutState");
        if(!biz.setDevIOState(devId,devIOState)){
            retStr = "400";
        }
        writerRetResult(retStr, msgStr);
        return null;
    }

    public String clearAdministrator(){
        int id = Integer.parseInt(request.getParameter("id"));
        if(Validator.isNotNull(id)){
            retStr = biz.clearAdministrator(id);
            if(!"ok".equals(retStr)){
                msgStr = retStr;
                retStr = "400";
            }
        }
        writerRetResult(retStr, msgStr);
        return null;
    }

    public String isSupportClearAdministrator(){
        int id = Integer.parseInt(request.getParameter("id"));
        AccDevice accDevice = biz.get(id);
        if(!AccDeviceUtil.isNewAccessControlDevice(accDevice)){
            msgStr = PageUtil.i18n("${acc_dev_devNotSupportFunction}");
            retStr = "400";
        }
        writerRetResult(retStr, msgStr);
        return null;
    }

    public AccDevice getAccDevice() {
        return accDevice;
    }

    public void setAccDevice(AccDevice accDevice) {
        this.accDevice = accDevice;
    }

    public File getDevFile() {
        return devFile;
    }

    public void setDevFile(File devFile) {
        this.devFile = devFile;
    }

    public String getDevFileContentType() {
        return devFileContentType;
    }

    public void setDevFileContentType(String devFileContentType) {
        this.devFileContentType = devFileContentType;
    }

    public String getDevFileFileName() {
        return devFileFileName;
    }

    public void setDevFileFileName(String devFileFileName) {
        this.devFileFileName = devFileFileName;
    }
}
