package com.zk.acc.web;
import com.zk.acc.biz.IAccDevOpBiz;
import com.zk.acc.biz.IAccDeviceBiz;
import com.zk.acc.biz.IAccDeviceOptionBiz;
import com.zk.acc.biz.IAccReaderBiz;
import com.zk.acc.entity.AccDevice;
import com.zk.acc.entity.AccDeviceOption;
import com.zk.acc.entity.AccReader;
import com.zk.acc.util.AccConstUtil;
import com.zk.acc.util.AccDeviceUtil;
import com.zk.acc.util.AccRedisUtil;
import com.zk.auth.aop.annotation.AuthLicenseFilterOperateAnnotation;
import com.zk.auth.aop.annotation.AuthLicenseFilterOperateAnnotations;
import com.zk.bll.util.BllCommonUtil;
import com.zk.bll.web.DeviceAction;
import com.zk.cmd.protocol.CmdNetConnectMode;
import com.zk.common.guard.LicenseCheckUtil;
import com.zk.common.guard.license.bean.SystemFunction;
import com.zk.common.util.StringUtil;
import com.zk.common.util.Validator;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;
import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * Web action for access control devices: device edit pages, connection state
 * queries and the device name lists reported back to the client.
 */
@Controller
@Scope(value="prototype")
@AuthLicenseFilterOperateAnnotations({
    // Each listed operation is only allowed when the named license code is present:
    // issueVerifyParam needs accadvanced and bindChannel needs vid.
    @AuthLicenseFilterOperateAnnotation(opName="issueVerifyParam",licenseCode="accadvanced"),
    @AuthLicenseFilterOperateAnnotation(opName="bindChannel",licenseCode="vid")
})
public class AccDeviceAction extends DeviceAction<AccDevice, IAccDeviceBiz> {

	private static Logger logger = Logger.getLogger(AccDeviceAction.class);
	
	@Autowired
	private IAccDevOpBiz accDevOpBiz;
	
	@Autowired
	private IAccDeviceOptionBiz accDeviceOptionBiz;
	
	@Autowired
	private IAccReaderBiz accReaderBiz;
   
	/**查询出设备实体
	 * @return
	 */
	public String getById() {
		AccDevice tempDev =null;
		String type = "editPage";
		if(Validator.isNotNull(request.getParameter("id"))){
			tempDev = biz.get(Integer.parseInt(request.getParameter("id")));
			request.setAttribute("tempAccDevice", tempDev);
			request.setAttribute("editPage", true);
			if(request.getParameter("type")!=null){
			    type = request.getParameter("type");
			    if(type.equals("issueParam")){
			        //跳转到下发参数设置页面，不在此处校验设备的连接状态
			        request.setAttribute("devId", request.getParameter("id"));
			        // Returns before the connection check, so the parameter page opens even for a
			        // device that is not online.
			        return "issueParam";
			    }
			    
				//在线方可跳转	
                if (null != tempDev) {
					
					short devConnectState = AccDeviceUtil.getDevConnectState(tempDev.getSn());
					
                    // Any state other than 1 stops here, and the raw state value is passed as
                    // failedReason so the tip page can show why.
                    if ( devConnectState != 1 ) {
                        //不在线
                        //加载提示在线界面
                        request.setAttribute("failedReason", devConnectState);
                        return "devNotSupportFeatureTips";
                    }
                }
                
				if(type.equals("updateIpAddr")){
					if(tempDev.getMachineType().shortValue() == 301) {
			    		request.setAttribute("failedReason", AccConstUtil.DEV_NOT_SUPPORT_FEATURE);
						// Type is replaced rather than returned, so for machine type 301 the
						// dual-card lookup below still runs before the tip page is shown.
						type = "devNotSupportFeatureTips";
			    	}
					
					//是否支持双网卡(1,获取IPAddress1,NetMask1,GATEIPAddress1)
					if(accDeviceOptionBiz.getAccSupportFunListVal(tempDev.getId(), 28)){
						request.setAttribute("isSupportDualCard", true);
						AccDeviceOption devOpt = accDeviceOptionBiz.getDevOptValueBySnAndName(tempDev.getSn(), "IPAddress1");
						if(devOpt != null)
							request.setAttribute(devOpt.getName(), devOpt.getValue());
						devOpt = accDeviceOptionBiz.getDevOptValueBySnAndName(tempDev.getSn(), "NetMask1");
						if(devOpt != null)
							request.setAttribute(devOpt.getName(), devOpt.getValue());
						devOpt = accDeviceOptionBiz.getDevOptValueBySnAndName(tempDev.getSn(), "GATEIPAddress1");
						if(devOpt != null)
							request.setAttribute(devOpt.getName(), devOpt.getValue());
					}
				}else if(type.equals("updateCommPwd")){
					boolean isExistOldPwd = true;
					// For machine type 101, a stored password of "0" also counts as no old
					// password. For other types only an empty value does.
					if(tempDev.getMachineType().equals((short) 101)){
						request.setAttribute("isSupportChar", AccConstUtil.DEV_NOT_SUPPORT_FEATURE);
						if(Validator.isNull(tempDev.getCommPwd()) || "0".equals(tempDev.getCommPwd())){
							isExistOldPwd = false;
						}
					}else if(Validator.isNull(tempDev.getCommPwd())){
						isExistOldPwd = false;
					}
					request.setAttribute("isExistOldPwd", isExistOldPwd);
				}else if(type.equals("updateMThreshold")){
					if(tempDev.getMachineType().shortValue() == 301 || 
							AccConstUtil.DEVICE_C3_MACHINE_TYPE.contains(tempDev.getMachineType()) ||
							AccConstUtil.DEVICE_C5_MACHINE_TYPE.contains(tempDev.getMachineType()) ||
							tempDev.getMachineType().shortValue() == 40){
						request.setAttribute("failedReason", AccConstUtil.DEV_NOT_SUPPORT_FEATURE);
						type = "devNotSupportFeatureTips";
					}else{
						String mThreshold = "";
						AccDeviceOption accDeviceOpt = biz.getAccDeviceOption(new String[]{"device.id","name"},new Object[]{tempDev.getId(),"MThreshold"});
						if (accDeviceOpt != null) {
							mThreshold = accDeviceOpt.getValue();
						}
						request.setAttribute("mThreshold",mThreshold);
					}
				}else if(type.equals("updateIPCLinkServerIp")){
					AccDeviceOption ipclinkFunOn = biz.getAccDeviceOption(new String[]{"device.id","name"},new Object[]{tempDev.getId(),"IPCLinkFunOn"});
					if (Validator.isNotNull(ipclinkFunOn)) {
						request.setAttribute("IPCLinkFun","support");
						request.setAttribute("IPCLinkFunOn",ipclinkFunOn.getValue());
						String ipStr =  biz.getOptVal(tempDev.getSn(),"IPCLinkServerIP");
						// "0" is treated as no server IP configured, so the attribute is left
						// unset.
						if(!String.valueOf(0).equals(ipStr))
							request.setAttribute("IPCLinkServerIP",ipStr);
					}
				}else if(type.equals("updateServerIPAndPort")){
					// Only devices with comm type 3 can change the server IP and port.
					if(tempDev.getCommType().shortValue()!=3){
						request.setAttribute("failedReason", AccConstUtil.DEV_NOT_SUPPORT_FEATURE);
						type="devNotSupportFeatureTips";
					}
				}else if(type.equals("updateNetConnectMode")){//设置网络连接模式
                    boolean isSupportWifi = accDeviceOptionBiz.getAccSupportFunListVal(tempDev.getId(), 24);
                    boolean isSupport4G = accDeviceOptionBiz.getAccSupportFunListVal(tempDev.getId(), 25);
                    // The page is only offered when at least one of function 24 (Wi-Fi) or 25 (4G)
                    // is supported.
                    if (!(isSupportWifi || isSupport4G)) {
                        request.setAttribute("failedReason", AccConstUtil.DEV_NOT_SUPPORT_FEATURE);
                        return "devNotSupportFeatureTips";
                    } else {
                        request.setAttribute("isSupportWifi", isSupportWifi);
                        request.setAttribute("isSupport4G", isSupport4G);
                        int netConnectMode = tempDev.getNetConnectMode();
                        if (CmdNetConnectMode.ModeWIFI.value() == netConnectMode) {
                            //无线网络
                            AccDeviceOption devOpt = accDeviceOptionBiz.getDevOptValueBySnAndName(tempDev.getSn(), "WirelessSSID");
                            if (devOpt != null)
                                request.setAttribute("wirelessSSID", devOpt.getValue());
                        }
                        
                        request.setAttribute("netConnectMode", tempDev.getNetConnectMode());
                    }
                }else if("configParentDevice".equals(type)||"modParentDevice".equals(type)){
                	List<AccDevice> devList = biz.getByMachineTypeAndAuth((short) 40);
                	request.setAttribute("tempDevList", devList);
                	request.setAttribute("type", type);
			    	AccDeviceOption devOpt = accDeviceOptionBiz.getDevOptValueBySnAndName(tempDev.getSn(), "WebServerURL");
	                if (devOpt != null)
	                    request.setAttribute("webServerURL", devOpt.getValue());
			    }else if("queryAuthorizeList".equals(type)){
			    	//清除设备协议服务授权列表
                    AccRedisUtil.del("Device_Authorize_" + tempDev.getSn());
                    int cmdId = accDevOpBiz.queryAuthorizeListFromDev(tempDev);
                    request.setAttribute("cmdId", cmdId);
                    request.setAttribute("devId", tempDev.getId());
			    }else if("setDevIOState".equals(type)){
			    	AccDeviceOption accDeviceOption  = accDeviceOptionBiz.getDevOptValueBySnAndName(tempDev.getSn(), "Reader1IOState");
			    	if(accDeviceOption != null && AccDeviceUtil.isNewAccessControlDevice(tempDev)){
			    		request.setAttribute("devId",id);
			    		request.setAttribute("devIOState",accDeviceOption.getValue());
			    	}else{
			    		type = "devNotSupportFeatureTips";
			    		request.setAttribute("failedReason", AccConstUtil.DEV_NOT_SUPPORT_FEATURE);
			    	}
			    }
            }
			
			else{
			    
				// Default edit page: time zone support and master/slave info, plus the Wiegand
				// reader name when one is bound. The reader name is an empty string if the reader
				// no longer exists.
				if (Validator.isNotNull(tempDev)) {

					//设备是否支持MachineTZFunOn
                    if (accDeviceOptionBiz.isSupportFun(tempDev.getSn(), "MachineTZFunOn")) {
                        request.setAttribute("supportTimeZone", 1);
                    }

                    request.setAttribute("masterSlave", biz.getMasterSlave(tempDev.getSn()));
                }

                if (tempDev!=null && tempDev.getWgReaderId() != null) {
                    String readerName = "";
                    AccReader accReader = accReaderBiz.get(tempDev.getWgReaderId());
                    if (accReader != null) {
                        readerName = accReader.getName();
                    }
                    request.setAttribute("readerName", readerName);
			    }
			}
		}
		return type;
	}
	
    // Writes the aliases of the requested devices whose state is 2, each followed by a comma, with
    // the trailing comma kept. An empty body means none of them is in that state.
    public String isEnabled() {
        try {
            String devIds = request.getParameter("deviceId");
            StringBuffer disabled = new StringBuffer("");
            List<AccDevice> list = biz.findIn("id", BllCommonUtil.strToIntegerArray(devIds));
            for (AccDevice dev : list) {
                if (AccDeviceUtil.getDevConnectState(dev.getSn()) == 2) {
                    disabled.append(dev.getAlias() + ",");
                }
            }
            printWriter(disabled);
        } catch (Exception e) {
        	logger.error("exception", e);
        }
        return null;
    }

    // Only state 0 is reported here, so devices in state 2 are left out. Both lists drop their
    // trailing comma, and an empty result gives "" for ids and alias.
    public String isOnline() {
        try {
            String devIds = request.getParameter("deviceId");//前台传过来的是设备id
            List<AccDevice> list = new ArrayList<AccDevice>();
            if (Validator.isNotNull(devIds))
                list = biz.findIn("id", StringUtil.stringToList(devIds));
            
            StringBuffer offLineAlias = new StringBuffer("");
            StringBuffer offLineIds = new StringBuffer("");
            JSONObject retJson = new JSONObject();
            for (AccDevice dev : list) {
                if(AccDeviceUtil.getDevConnectState(dev.getSn()) == 0){
                    offLineIds.append(dev.getId()).append(",");
                    offLineAlias.append(dev.getAlias()).append(",");
                }
            }
            retJson.put("ids", offLineIds.length() > 0 ? offLineIds.substring(0, offLineIds.length() - 1) : (offLineIds.toString()));
            retJson.put("alias", offLineAlias.length() > 0 ? (offLineAlias.substring(0, offLineAlias.length() - 1)) : (offLineAlias.toString()));
            printWriter(retJson);
        } catch (Exception e) {
        	logger.error("exception", e);
        }
        return null;
    }
	
    // Returns one {sn, connectState} entry per serial number in the comma-separated devSns, in
    // request order.
    public String isOnlineByDevSn() {
    	try {
    		String devSnsStr = request.getParameter("devSns");
    		String[] devSns = devSnsStr.split(",");
    		
    		JSONArray devStates = new JSONArray();
    		for (String devSn : devSns) {
    			JSONObject json = new JSONObject();
				json.put("sn", devSn);
				json.put("connectState", AccDeviceUtil.getDevConnectState(devSn));
				devStates.put(json);
			}
    		writerRetData(retStr, msgStr, devStates);
    	}catch (Exception e) {
    		logger.error("exception", e);
    	}
    	return null;
    }
    
    /**
     * 获取勾选的设备id
     * @return
     */
    public String getDevIds(){
        String type = request.getParameter("type");
        String checkOffline = request.getParameter("checkOffline");
        if(type == null || type.isEmpty()){
            return null;
        }
        List<AccDevice> list = biz.findIn("id", idsArr);
        Map<String, String> devNameMap = new HashMap<String, String>();
        StringBuffer disabledDevName = new StringBuffer("");
        StringBuffer warnInfoDevName = new StringBuffer("");
        StringBuffer offlineDevName = new StringBuffer("");
        StringBuffer supportDevFun = new StringBuffer("");
        AccDevice dev = null;
        StringBuffer retIds = new StringBuffer();
        
        for(int i=0;i<list.size();i++){
            dev = list.get(i);
            
            if(AccDeviceUtil.getDevConnectState(dev.getSn()) == 1){
                String name = dev.getDeviceName();
                if (type.equals("uploadPersonInfo")) {
                	// A single child device among the selection aborts the whole request with the
                	// tip page, even if other devices were already processed.
                	if (dev.getParentDevice()!=null) {
                		//不支持下发人员
                		request.setAttribute("failedReason", AccConstUtil.DEV_NOT_SUPPORT_FEATURE);
                		return "devNotSupportFeatureTips";
					}
					retIds.append(dev.getId()).append(",");//重新组装设备id串
                    // devNameMap keeps one entry per device name, so the capability string is
                    // built once per name and not once per device.
                    if (!devNameMap.containsKey(name)) {
                        devNameMap.put(name, name);
                        String isRemind = "";//是否提醒（1-是，0-否）
                        if (101 == dev.getMachineType().shortValue() 
                        		&& dev.getCommType().shortValue() == 3 
                        		&& !dev.getIsRegistrationDevice()) {
                            isRemind = "1";
                        }else {
                        	isRemind = "0";
                        }
                        
                        //设备的生物数据功能标志
						String authority="1000";
                        if (101 == dev.getMachineType().shortValue() 
	                		&& dev.getCommType().shortValue() == 3) {
	                		authority=biz.getFingerFvFaceFunOn(dev.getSn());
	                	}else if (accDeviceOptionBiz.isSupportFun(dev.getSn(), "~IsOnlyRFMachine")) {
	                		authority="0000";
						}
                        String isSupportBiodata="0";//（1-支持，0-不支持）
                        if (accDeviceOptionBiz.isSupportDevParam(dev.getSn(), "PvFunOn")) {
                        	isSupportBiodata="1";
						}
                        String isSupportBiophoto="0";//1-支持，0-不支持）
                        if (accDeviceOptionBiz.isSupportDevParam(dev.getSn(), "BioPhotoFun")) {
                        	isSupportBiophoto="1";
						}
                        // Entry format is name, colon, then the flags run together. For example,
                        // name F22 with authority "1000", remind "0", biodata "1" and biophoto "0"
                        // gives "F22:1000010".
                        supportDevFun.append(name+":"+authority+isRemind+isSupportBiodata+isSupportBiophoto + ",");
                    }
                } else if (type.equals("uploadTransaction")) {
                    retIds.append(dev.getId()).append(",");//重新组装设备id串
                    if (!devNameMap.containsKey(name)) {
                        String isSupportAccount="0";//是否支持门号（1-支持，0-不支持）
                        devNameMap.put(name, name);
                        if (AccDeviceUtil.isNewAccessControlDevice(dev) ||
                        		accDeviceOptionBiz.getAccSupportFunListVal(dev.getId(), 11)) {
                        	isSupportAccount = "1";
						}
                        supportDevFun.append(name+":"+isSupportAccount + ",");
                    }
                } else if("syncTime".equals(type) && dev.getParentDevice()!=null) {
					// During time sync, child devices are reported as warnings and kept out of
					// retIds.
					warnInfoDevName.append(dev.getAlias()).append(",");
				} else{
					retIds.append(dev.getId()).append(",");//重新组装设备id串
					devNameMap.put(name, name);
                }
            }
            else{
            	// State 2 goes to the disabled list. With checkOffline set, an offline device only
            	// registers its name, otherwise its alias goes to the offline list.
            	if(AccDeviceUtil.getDevConnectState(dev.getSn()) == 2){
            		disabledDevName.append(dev.getAlias()).append(",");
            	}else if (Validator.isNotNull(checkOffline)) {
                    String name = dev.getDeviceName();
                    devNameMap.put(name, name);
                } else {
                    offlineDevName.append(dev.getAlias()).append(",");
                }
                // Removing the device leaves only online devices in list for the name grouping
                // below. Stepping i back keeps the element that shifted into position i from being
                // skipped.
                list.remove(i);//将脱机的设备筛选出来
                i--;//数组缩减，指针返回一个位置
            }
        }
        StringBuffer devName = new StringBuffer("");
        boolean isNeed = false;
        for(String key : devNameMap.keySet()){
            devName.append(devNameMap.get(key)).append(":");
            for(int j=0, innerLen = list.size();j < innerLen;j++){
                // The name key is compiled as a regular expression, so it matches any device name
                // that contains it. The equals test also catches exact names whose characters have
                // a special meaning in a pattern.
                if(Pattern.compile(key).matcher(list.get(j).getDeviceName()).find() || key.equals(list.get(j).getDeviceName())){
                	if(AccDeviceUtil.getDevConnectState(list.get(j).getSn()) == 1){
                        isNeed = true;
                        // Builds groups like "F22:Door1&5,Door2&7,;". The final substring below
                        // drops only the last character of the whole string.
                        devName.append(list.get(j).getAlias() + "&" + list.get(j).getId()).append(",");
                    }
                }
            }
            if(isNeed){
                devName.append(";");
            }
            else{
                if(devName.indexOf(";") < 0){
                    devName = new StringBuffer("");
                }
                else{
                    devName.substring(0, devName.lastIndexOf(";") - 1);
                }
            }
        }
        // Each list drops its trailing separator, and an empty list becomes "".
        request.setAttribute("retIds", retIds.toString().equals("") ? "":retIds.substring(0, retIds.length() - 1));
        request.setAttribute("devicesName", devName.toString().equals("") ? "":devName.substring(0, devName.length() - 1));
        request.setAttribute("disabledDevName", disabledDevName.toString().equals("") ? "":disabledDevName.substring(0, disabledDevName.length() - 1));
        request.setAttribute("offlineDevName", offlineDevName.toString().equals("") ? "":offlineDevName.substring(0, offlineDevName.length() - 1));
        request.setAttribute("warnInfoDevName", warnInfoDevName.toString().equals("") ? "":warnInfoDevName.substring(0, warnInfoDevName.length() - 1));
        request.setAttribute("supportDevFun", supportDevFun.toString().equals("") ? "":supportDevFun.substring(0, supportDevFun.toString().length() - 1));
        if (Validator.isNotNull(checkOffline))
            request.setAttribute("checkOffline", checkOffline);
        return type;
    }
    
    /**
	 * 获取勾选的设备id，按AutoServerMode分为开启、关闭两组
	 * @return
	 */
    public String getDevIdsByIssueBgValid() { 
    	String type = request.getParameter("type");
    	if(type == null || type.isEmpty()){
            return null;
        }
    	List<AccDevice> list = new ArrayList<AccDevice>();
        if(Validator.isNotNull(ids)) {
        	list = biz.findIn("id", idsArr);
        }
        //开启,关闭的设备名
        StringBuffer open = new StringBuffer("open:");
        StringBuffer colse = new StringBuffer("close:");
       	StringBuffer idsBuffer = new StringBuffer();
       	//被勾选但是已禁用的
        StringBuffer disabledDevName = new StringBuffer("");
        //被勾选但是不支持的设备
        StringBuffer noSupportDevName = new StringBuffer("");
        //脱机设备
        StringBuffer offlineDevName = new StringBuffer("");
        for (AccDevice dev : list) {
        	if (dev.getCommType().shortValue() == 3 && 
        			dev.getMachineType().shortValue() != 301 && 
        			dev.getMachineType().shortValue() != 40) {
        		if(AccDeviceUtil.getDevConnectState(dev.getSn()) == 1) { 
        			// Devices that support the AutoServerMode parameter are listed under "close",
        			// and the others under "open".
        			if(biz.isSupportDevParam(dev.getSn(), "AutoServerMode")) {
        				colse.append(dev.getAlias()).append("&").append(dev.getId()).append(",");
        			}else {
        				open.append(dev.getAlias()).append("&").append(dev.getId()).append(",");
        			}
        			idsBuffer.append(dev.getId()).append(",");
                }else if(AccDeviceUtil.getDevConnectState(dev.getSn()) == 2) {
                	disabledDevName.append(dev.getAlias()+",");
                }else {
                	offlineDevName.append(dev.getAlias()+",");
                }
			}else {
				noSupportDevName.append(dev.getAlias()+",");
			}
		}
        if(idsBuffer.length() > 0) {
        	request.setAttribute("ids", idsBuffer.substring(0, idsBuffer.length()-1).toString());
        }
        String ret = "";
        // The threshold is the prefix length plus one, and any entry appends at least "&", an id
        // digit and a comma. So this is true whenever open holds a device, and the non-empty group
        // is placed first.
        if(open.length() > "open:".length()+1) {
        	ret = open.substring(0, open.length()-1)+";"+colse.substring(0, colse.length()-1);
        }else {
        	// An empty group loses only its colon. With one device A with id 3 in close, the
        	// result is "close:A&3;open".
        	ret = colse.substring(0, colse.length()-1)+";"+open.substring(0, open.length()-1);
        }
        
        request.setAttribute("devicesName",ret);
        request.setAttribute("disabledDevName", disabledDevName.length() > 0 ? disabledDevName.substring(0,disabledDevName.length()-1):null);
        request.setAttribute("noSupportDevName", noSupportDevName.length() > 0 ? noSupportDevName.substring(0,noSupportDevName.length()-1):null);
        request.setAttribute("offlineDevName", offlineDevName.length() > 0 ? offlineDevName.substring(0,offlineDevName.length()-1):null);
        // Returns 1 only when the advanced access function check returns SUCCESS, otherwise 0.
        request.setAttribute("validity",LicenseCheckUtil.isSupportFunction(SystemFunction.ADVANCDACC) == LicenseCheckUtil.ResultCode.SUCCESS ? 1 : 0);
    	return type;
    }
    
	
}
