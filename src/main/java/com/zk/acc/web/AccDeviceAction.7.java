package com.zk.acc.web;

import com.zk.acc.biz.IAccDevCmdBiz;
import com.zk.acc.biz.IAccDevOpBiz;
import com.zk.acc.biz.IAccDeviceBiz;
import com.zk.acc.biz.IAccDeviceOptionBiz;
import com.zk.acc.entity.AccDevice;
import com.zk.acc.util.AccConstUtil;
import com.zk.acc.util.AccDeviceUtil;
import com.zk.auth.aop.annotation.AuthLicenseFilterOperateAnnotation;
import com.zk.auth.aop.annotation.AuthLicenseFilterOperateAnnotations;
import com.zk.bll.web.DeviceAction;
import com.zk.common.aop.annotation.LogDB;
import com.zk.common.aop.annotation.LogDBItem;
import com.zk.common.util.PageUtil;
import com.zk.common.util.PropertiesUtil;
import com.zk.common.util.SQLUtil;
import com.zk.common.util.Validator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
@AuthLicenseFilterOperateAnnotations({
	@AuthLicenseFilterOperateAnnotation(opName="issueVerifyParam",licenseCode="accadvanced"),
	@AuthLicenseFilterOperateAnnotation(opName="bindChannel",licenseCode="vid")})
public class AccDeviceAction extends DeviceAction<AccDevice, IAccDeviceBiz> {
    
    private static Logger logger = Logger.getLogger(AccDeviceAction.class);
    
    @Autowired
    private IAccDevOpBiz accDevOpBiz;
    
    @Autowired
    private IAccDevCmdBiz accDevCmdBiz;
    
    @Autowired
    private IAccDeviceOptionBiz accDeviceOptionBiz;
    
    private AccDevice accDevice = new AccDevice();
    
    
    private JSONObject createDevTree(boolean getDstime){
        JSONObject devsJson = new JSONObject();
        try {
            devsJson.put("id", 0);
            JSONArray devJsonArray = new JSONArray();
            String areaIds = request.getParameter("area");
            String type = request.getParameter("type");
            List<AccDevice> devList = new ArrayList<AccDevice>();
            if(areaIds != null){
                devList = biz.filterDevsByAreaId(areaIds);
            }else{
                devList = biz.filterDevsByUser();
            }
            JSONObject devInfoJson = null;
            for(AccDevice dev : devList){
                if(getDstime){
                    if(!accDeviceOptionBiz.isSupportFun(dev.getSn(),"DSTFunOn") && !accDeviceOptionBiz.isSupportFun(dev.getSn(),"~DSTF")){
                        continue;
                    }else if(dev.getParentDevice() != null){
                        continue;
                    }
                    devInfoJson = new JSONObject();
                    devInfoJson.put("id", dev.getId());
                    devInfoJson.put("text", dev.getAlias());
                    devInfoJson.put("open",1);
                    devJsonArray.put(devInfoJson);
                }else{
                    devInfoJson = new JSONObject();
                    devInfoJson.put("id", dev.getId());
                    devInfoJson.put("text", dev.getAlias());
                    devInfoJson.put("open",1);
                    devJsonArray.put(devInfoJson);
                }
            }
            if(type != null && type.equals("all")){
                if(devJsonArray.length() > 0){
                    JSONObject childJson = new JSONObject();
                    childJson.put("id", "-1");
                    childJson.put("open", "1");
                    childJson.put("text", "${common_all}");
                    childJson.put("item", devJsonArray);
                    devsJson.put("item", new JSONArray().put(childJson));
                }else{
                    devsJson.put("item", new JSONArray());
                }
            }else{
                devsJson.put("item", devJsonArray);
            }
            return devsJson;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
    
    public String checkDevExist(){
        boolean ret = false;
        try {
            List<?> devList = biz.find(SQLUtil.getHQL("acc.deviceAction.getDevCount"), new Object[0]);
            ret = Integer.parseInt(devList.get(0).toString()) > 0;
        } catch (Exception e) {
            logger.error("exception",e);
        }
        printWriter(ret);
        return null;
    }
    
    public String isExist(){
        return super.isExist(accDevice);
    }
    
    public String checkOperPwd(){
        String operationPwd = request.getParameter("operationPwd");
        String checkPwd = new SimpleDateFormat("yyyyMMdd").format(new Date());
        String key = (String)PropertiesUtil.getProperties().get("acc.addDeviceOperKeyword");
        if((encryKey(key)+sortStr(checkPwd)).equals(operationPwd)){
            request.getSession().setAttribute("operationPwd", operationPwd);
            writerRetResult(true);
        }else{
            request.getSession().removeAttribute("operationPwd");
            writerRetResult(false);
        }
        return null;
    }
    
    private String encryKey(String key){
        String s = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
        StringBuffer sb = new StringBuffer("");
        int index = 0;
        for (int i = 0; i < key.length(); i++) {
            index = s.indexOf(key.charAt(i));
            sb.append((index + 1) % 10);
        }
        return sb.toString();
    }
    
    public String updateKeyword(){
        try {
            String oldKeyword = request.getParameter("oldKeyword");
            if(oldKeyword != null){
                String oldKey = (String)PropertiesUtil.getProperties().get("acc.addDeviceOperKeyword");
                if(!oldKeyword.equals(oldKey)){
                    retStr = "400";
                    msgStr = "${acc_op_old_key_error}";
                    writerRetResult(retStr,msgStr);
                    return null;
                }
            }
            String newKeyword = request.getParameter("newKeyword");
            PropertiesUtil.setProperty("acc.addDeviceOperKeyword", newKeyword);
            retStr = "ok";
        } catch (Exception e) {
            logger.error("", e);
            retStr = "400";
        }
        writerRetResult(retStr,"xxxx");
        return null;
    }

    public static String sortStr(String str){
        char[] s1 = str.toCharArray();
        for(int i=0;i<s1.length;i++)
        {
            for(int j=0;j<i;j++)
            {
                if(s1[i]<s1[j])
                {
                    char temp=s1[i];
                    s1[i]=s1[j];
                    s1[j]=temp;
                }
            }
        }
        return String.valueOf(s1);
    }
    
    public String getConfigMasterSlave(){
        String devId = request.getParameter("id");
        if(Validator.isNotNull(devId)){
            AccDevice dev = biz.get(Integer.parseInt(devId));
            if(Validator.isNotNull(dev)){
                if(dev.getMachineType().shortValue() != 101){
                    request.setAttribute("failedReason", AccConstUtil.DEV_NOT_SUPPORT_FEATURE);
                    return "devNotSupportFeatureTips";
                }
                int devConnectState = AccDeviceUtil.getDevConnectState(dev.getSn());
                if(devConnectState != 1){
                    request.setAttribute("failedReason", devConnectState);
                    return "devNotSupportFeatureTips";
                }
                request.setAttribute("masterSlave", biz.getMasterSlave(dev.getSn()));
                request.setAttribute("accDevId", devId);
                request.setAttribute("editPage", true);
                return "configMasterSlave";
            }
        }
        return null;
    }
    
    public String configMasterSlave(){
        String accDevId = request.getParameter("accDevId");
        String masterSlave = request.getParameter("masterSlave");
        biz.configMasterSlave(accDevId, masterSlave);
        writerRetResult(retStr, msgStr);
        return null;
    }
    
    public String getRs485Addr(){
        String devId = request.getParameter("id");
        if(Validator.isNotNull(devId)){
            AccDevice dev = biz.get(Integer.parseInt(devId));
            if(Validator.isNotNull(dev)){
                if(dev.getCommType().shortValue() == 3 || !AccConstUtil.DEVICE_SUPPORT_MODIFY_RS485_ADDRESS.contains(dev.getMachineType().shortValue())){
                    request.setAttribute("failedReason", AccConstUtil.DEV_NOT_SUPPORT_FEATURE);
                    return "devNotSupportFeatureTips";
                }
                int devConnectState = AccDeviceUtil.getDevConnectState(dev.getSn());
                if(devConnectState != 1){
                    request.setAttribute("failedReason", devConnectState);
                    return "devNotSupportFeatureTips";
                }
                request.setAttribute("accDev", dev);
                request.setAttribute("editPage", true);
                return "updateRs485Addr";
            }
        }
        return null;
    }
    
    @LogDB(items = { 
            @LogDBItem(idsNameInReq = "accDevId", entityClass = "AccDevice", entityFields = {"alias","sn"})
    })
    public String updateRs485Addr(){
        int devId = Integer.parseInt(request.getParameter("accDevId"));
        short comAddr = Short.parseShort(request.getParameter("comAddr"));
        AccDevice accDev = biz.get(devId);
        accDev.setComAddress(comAddr);
        boolean ret = accDevOpBiz.updateRs485Addr(accDev, comAddr);
        if(ret){
            biz.save(accDev);
            accDevCmdBiz.reboot("acc",accDev);
            retStr = "ok";
            msgStr = "${acc_dev_rebootAfterOperate}";
        }else{
            retStr = "400";
        }
        writerRetResult(retStr, msgStr);
        return null;
    }
    
    @LogDB(items = { 
            @LogDBItem(idsNameInReq = "id", entityClass = "AccDevice", entityFields = {"alias","sn"})
    })
    public String queryDevRule(){
        String devId = request.getParameter("id");
        AccDevice tempDev = biz.get(Integer.parseInt(devId));
        if(tempDev.getMachineType().shortValue() == 40){
            request.setAttribute("failedReason", AccConstUtil.DEV_NOT_SUPPORT_FEATURE);
            return "devNotSupportFeatureTips";
        }
        List<List<String>> ruleList = biz.queryDevRule(id, devId);
        request.setAttribute("ruleList", ruleList);
        return "opAccQueryDevRule";
    }
    
    public void importSDCardData(){
        
    }
    
    @LogDB(items = { 
            @LogDBItem(idsNameInReq = "ids", entityClass = "AccDevice", entityFields = {"alias","sn"})
    })
    public String queryDevUsage(){
        List<List<String>> retList = biz.queryDevUsage(idsArr);
        request.setAttribute("retList", retList);
        StringBuffer devIds = new StringBuffer();
        for(List<String> list : retList){
            if(Validator.isNull(list.get(7))){
                devIds.append(list.get(6) + ",");
            }
        }
        if(Validator.isNotNull(devIds) && devIds.length() > 0){
            request.setAttribute("devIds", devIds.substring(0, devIds.length() - 1));
        }else{
            request.setAttribute("getAll", "disabled='disabled'");
        }
        return "opAccQueryDevUsage";
    }
    
    public String getDevUsage(){
        try {
            printWriter(biz.getDevUserAndTempCounts(request.getParameter("devIds")));
        } catch (Exception e) {
            logger.error("exception",e);
        }
        return null;
    }
    
    public boolean isUsageOfDangerDev(){
        List<Object[]> perslist = biz.findBySQL(SQLUtil.getSQL("acc.deviceAction.getDeviceUserCount"));
        if(Validator.isNotNull(perslist) && perslist.size() > 0){
            for(Object[] objects : perslist){
                int persCount = Validator.isNotNull(objects[1])?Integer.parseInt(objects[1].toString()):0;
                int maxPersCount = Integer.parseInt((String)objects[2]);
                if(maxPersCount > 0 && (maxPersCount * 90) < persCount){
                    return false;
                }
            }
        }
        List<Object[]> templateList = biz.findBySQL(SQLUtil.getSQL("acc.deviceAction.getDeviceTmplateCount"));
        if(Validator.isNotNull(templateList) && templateList.size() > 0){
            for(Object[] objects : templateList){
                int templateCount = Validator.isNotNull(objects[1])?Integer.parseInt(objects[1].toString()):0;
                int maxTemplateCount = Integer.parseInt((String)objects[2]);
                if(maxTemplateCount > 0 && (maxTemplateCount * 90) < templateCount){
                    return false;
                }
            }
        }
        return true;
    }
    
    public String getDevIdsBySetDstimeSortByDstime(){
        String type = request.getParameter("type");
        if(type == null || type.isEmpty()){
            return null;
        }
        List<AccDevice> list = biz.findIn("id", idsArr);
        StringBuffer devName = new StringBuffer("");
        StringBuffer disabledDevName = new StringBuffer("");
        StringBuffer noSupportDevName = new StringBuffer("");
        StringBuffer warnInfoDevName = new StringBuffer("");
        AccDevice dev = null;
        StringBuffer retIds = new StringBuffer();
        Map<String,StringBuffer> dstNameMap = new HashMap<String,StringBuffer>();
        int len = list.size();
        for(int i = 0;i < len;i++){
            dev = list.get(i);
            if(AccDeviceUtil.getDevConnectState(dev.getSn()) != 2){//is enable
                if(dev.getParentDevice() != null){
                    warnInfoDevName.append(dev.getAlias()).append(",");
                }else if(!accDeviceOptionBiz.isSupportFun(dev.getSn(),"DSTFunOn") && !accDeviceOptionBiz.isSupportFun(dev.getSn(),"~DSTF")){
                    noSupportDevName.append(dev.getAlias()).append(",");
                }else{
                        retIds.append(dev.getId()).append(",");
                        String devDstimeName = Validator.isNotNull(dev.getAccDSTime())?dev.getAccDSTime().getName():null;
                        if(devDstimeName == null){
                            String dstNotSet = PageUtil.i18n("${acc_dev_notSetDst}");
                            if(dstNameMap.containsKey(dstNotSet)){
                                dstNameMap.get(dstNotSet).append(dev.getAlias() + "&" + dev.getId() + ",");
                            }else{
                                StringBuffer dstNameBuf = new StringBuffer(dstNotSet + ":" + dev.getAlias() + "&" + dev.getId() + ",");
                                dstNameMap.put(dstNotSet, dstNameBuf);
                            }
                        }else{
                            String dstKey = devDstimeName + "-" + dev.getAccDSTime().getId();
                            if(dstNameMap.containsKey(dstKey)){
                                dstNameMap.get(dstKey).append(dev.getAlias() + "&" + dev.getId() + ",");
                            }else{
                                StringBuffer dstNameBuf = new StringBuffer(dstKey + ":" + dev.getAlias() + "&" + dev.getId() + ",");
                                dstNameMap.put(dstKey, dstNameBuf);
                            }
                        }
                }
            }else{
                disabledDevName.append(dev.getAlias()).append(",");
            }
        }
        for(StringBuffer nameBuf : dstNameMap.values()){
            devName.append((nameBuf.substring(0,nameBuf.length() - 1) + ";"));
        }
        request.setAttribute("devIds", retIds.length() > 0 ? retIds.substring(0, retIds.length() - 1) : null);
        request.setAttribute("devicesName", devName.length() > 0 ? devName.substring(0, devName.length() - 1) : null);
        request.setAttribute("disabledDevName", disabledDevName.length() > 0 ? disabledDevName.substring(0, disabledDevName.length() - 1) : null);
        request.setAttribute("warnInfoDevName", warnInfoDevName.length() > 0 ? warnInfoDevName.substring(0, warnInfoDevName.length() - 1) : null);
        request.setAttribute("noSupportDevName", noSupportDevName.length() > 0 ? noSupportDevName.substring(0, noSupportDevName.length() - 1) : null);
        return type;
    }
    
    public String getDevIdsBySetTimeZone(){
        String type = request.getParameter("type");
        if(type == null || type.isEmpty()){
            return null;
        }
        List<AccDevice> list = biz.findIn("id", idsArr);
        StringBuffer devName = new StringBuffer("");
        StringBuffer disabledDevName = new StringBuffer("");
        StringBuffer warnInfoDevName = new StringBuffer("");
        StringBuffer noSupportDevName = new StringBuffer("");
        AccDevice dev = null;
        StringBuffer retIds = new StringBuffer();
        Map<String, StringBuffer> tzNameMap = new HashMap<String, StringBuffer>();
        int len = list.size();
        for(int i = 0;i < len;i++){
            dev = list.get(i);
            if(AccDeviceUtil.getDevConnectState(dev.getSn()) != 2){//is enable
                if(dev.getParentDevice() != null){
                    warnInfoDevName.append(dev.getAlias()).append(",");
                }else if(accDeviceOptionBiz.isSupportFun(dev.getSn(),"MachineTZFunOn")){
                        retIds.append(dev.getId()).append(",");
                        String tzVal = dev.getTimeZone();
                        if(StringUtils.isNotBlank(tzVal)){
                            String tzKey = getTZKeyByVal(tzVal);
                            if(tzNameMap.containsKey(tzKey)){
                                tzNameMap.get(tzKey).append(dev.getAlias() + "&" + dev.getId() + ",");
                            }else{
                                StringBuffer dstNameBuf = new StringBuffer(tzKey + ":" + dev.getAlias() + "&" + dev.getId() + ",");
                                tzNameMap.put(tzKey, dstNameBuf);
                            }
                        }else{
                            String tzNotSet = PageUtil.i18n("${acc_dev_notSetDst}");
                            if(tzNameMap.containsKey(tzNotSet)){
                                tzNameMap.get(tzNotSet).append(dev.getAlias() + "&" + dev.getId() + ",");
                            }else{
                                StringBuffer tzNameBuf = new StringBuffer(tzNotSet + ":" + dev.getAlias() + "&" + dev.getId() + ",");
                                tzNameMap.put(tzNotSet, tzNameBuf);
                            }
                        }
                }else{
                    noSupportDevName.append(dev.getAlias()).append(",");
                }
            }else{
                disabledDevName.append(dev.getAlias()).append(",");
            }
        }
        for(StringBuffer nameBuf : tzNameMap.values()){
            devName.append((nameBuf.substring(0,nameBuf.length() - 1) + ";"));
        }
        request.setAttribute("ids", retIds.length() > 0 ? retIds.substring(0, retIds.length() - 1) : null);
        request.setAttribute("devicesName", devName.length() > 0 ? devName.substring(0, devName.length() - 1) : null);
        request.setAttribute("disabledDevName", disabledDevName.length() > 0 ? disabledDevName.substring(0, disabledDevName.length() - 1) : null);
        request.setAttribute("warnInfoDevName", warnInfoDevName.length() > 0 ? warnInfoDevName.substring(0, warnInfoDevName.length() - 1) : null);
        request.setAttribute("noSupportDevName", noSupportDevName.length() > 0 ? noSupportDevName.substring(0, noSupportDevName.length() - 1) : null);
        return type;
    }

    public String getDevIdsBySetRegistrationDevice(){
        String type = request.getParameter("type");
        int id = Integer.parseInt(request.getParameter("id"));
        AccDevice accDevice = biz.get(id);
        if(accDevice.getMachineType().shortValue() != 101 || accDevice.getCommType().shortValue() != 3){
            type = "devNotSupportFeatureTips";
            request.setAttribute("failedReason", AccConstUtil.DEV_NOT_SUPPORT_FEATURE);
        }
        request.setAttribute("isRegistrationDevice", accDevice.getIsRegistrationDevice());
        request.setAttribute("devId", id);
        return type;
    }

    @LogDB(items = {
            @LogDBItem(idsNameInReq = "devId", entityClass = "AccDevice", entityFields = {"alias","sn"})
    })
    public String setRegistrationDevice(){
        String devId = request.getParameter("devId");
        if(Validator.isNotNull(devId)){
            boolean reg = Boolean.valueOf(request.getParameter("isRegistrationSel"));
            AccDevice dev = biz.get(Integer.parseInt(devId));
            dev.setIsRegistrationDevice(reg);
            biz.merge(dev);
        }
        writerRetResult(retStr, msgStr);
        return null;
    }
}
