package com.zk.acc.web;
import com.zk.acc.biz.IAccDevOpBiz;
import com.zk.acc.biz.IAccDeviceBiz;
import com.zk.acc.biz.IAccDeviceOptionBiz;
import com.zk.acc.entity.AccDevice;
import com.zk.acc.util.AccConstUtil;
import com.zk.auth.aop.annotation.AuthLicenseFilterOperateAnnotation;
import com.zk.auth.aop.annotation.AuthLicenseFilterOperateAnnotations;
import com.zk.bll.util.BllCommonUtil;
import com.zk.bll.web.DeviceAction;
import com.zk.common.aop.annotation.LogDB;
import com.zk.common.aop.annotation.LogDBItem;
import com.zk.common.guard.LicenseCheckUtil;
import com.zk.common.guard.license.bean.SystemFunction;
import com.zk.common.util.DictionaryMemoryUtils;
import com.zk.common.util.PageUtil;
import com.zk.common.util.ProcessUtil;
import com.zk.common.util.PropertiesUtil;
import com.zk.common.util.Validator;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * Prototype scope gives a new instance per lookup, and the methods keep per-call results in the
 * instance fields retStr and msgStr.
 */
@Controller
@Scope("prototype")
@AuthLicenseFilterOperateAnnotations({@AuthLicenseFilterOperateAnnotation(opName = "issueVerifyParam", licenseCode = "accadvanced"),
@AuthLicenseFilterOperateAnnotation(opName = "bindChannel", licenseCode = "vid")})
public class AccDeviceAction extends DeviceAction<AccDevice,IAccDeviceBiz>{
	private static Logger logger = Logger.getLogger(AccDeviceAction.class);
	@Autowired
	private IAccDevOpBiz accDevOpBiz;
	@Autowired
	private IAccDeviceOptionBiz accDeviceOptionBiz;
	
	private DictionaryMemoryUtils dictionary = DictionaryMemoryUtils.getInstance();

	// 根据设备类型同步设备数据，获取该设备类型下的功能
		public String syncAllDataByDevType(){
			try{
				String devType = request.getParameter("devType");
				String devIds = request.getParameter("devId");
				JSONObject data = new JSONObject();
				// The set's insertion order fixes the checkbox order, and a function found on
				// several devices is listed once.
				Set<String> funcSet = new LinkedHashSet<String>();
				// 根据同步类型获取功能
				if("CONTROL".equals(devType)){
					// 脱机设备功能
					funcSet = new LinkedHashSet<String>(AccConstUtil.DEVICE_CONTROL_FUNCTION);
				}else if("FINGERVEIN".equals(devType)){
					// 指静脉脱机设备不添加类型功能
				}else if("ONEMACHINE".equals(devType)){
					// 一体机功能
					funcSet = new LinkedHashSet<String>(AccConstUtil.DEVICE_ACCESS_FUNCTION);
				}else if("WLOCK".equals(devType)){
					// 无线门锁功能
					funcSet = new LinkedHashSet<String>(AccConstUtil.DEVICE_WIRELESS_LOCK_FUNCTION);
				}
				
				// When devId is absent or the literal "undefined", only the device type's base
				// functions are offered.
				List<AccDevice> devList = new ArrayList<AccDevice>();
				// 循环遍历同步的设备，取出设备功能集合
				if (Validator.isNotNull(devIds)&&!devIds.equals("undefined")) {
					devList = biz.findIn("id", BllCommonUtil.strToIntegerArray(devIds));
				}
				for (AccDevice dev : devList) {
					// Functions are united over all selected devices, so one device supporting a
					// function is enough to list it.
					if(accDeviceOptionBiz.isSupportFun(dev.getSn(), "~CardFormatFunOn")||
							accDeviceOptionBiz.getAccSupportFunListVal(dev.getId(), 6)){
						funcSet.add("wiegandFmt");
					}
					if(accDeviceOptionBiz.isSupportFun(dev.getSn(), "OutRelaySetFunOn")){
						funcSet.add("outRelaySet");
					}
					if(dev.getCommType().equals((short) 3) && dev.getMachineType() != 40) {// 通信方式为3且机器类型不为40时显示后台验证参数功能
						funcSet.add("backgroundVerifyParam");
					}
					if(accDeviceOptionBiz.getAccSupportFunListVal(dev.getId(), 8)){
						funcSet.add("auxinSet");
					}
					if(accDeviceOptionBiz.getAccSupportFunListVal(dev.getId(), 12)) {
						funcSet.add("verifyModeRule");
					}
				}
				StringBuffer devFunc = new StringBuffer("");
				// 功能集合存在值则返回有功能选择的表格，反之则返回提示不存在功能的表格
				if (funcSet.size() > 0) {
					// The ${...} keys are written unresolved into the HTML.
					String selectAll = "${acc_dev_unselectAll}";
					devFunc.append("<table width='750px'><tr><td width='15%'><div><input type='button' style='width:100px;height:23px;' id='checkAll' name='checkAll' value='"+selectAll+"'/></div></td><td><div><table><tr>");
					int i= 0;
					// 获取同步功能
					for (String func : funcSet) {
						String funcName = "${acc_dev_" + func + "}";
						// Every checkbox starts checked and shares the name optBox, with the
						// function key as both id and value.
						devFunc.append("<td width='15%'><input type='checkbox' id='"+func+"' name='optBox' value='" + func + "' checked='checked'/>"+funcName+"</td >");
						// A row closes after every third checkbox. With 7 functions, the rows hold
						// 3, 3 and 1.
						if((i+1) % 3 == 0){
							devFunc.append("</tr><tr>");
						}
						i++;
					}
				} else {
					devFunc.append("<table width='750px'><tr><td width='600px'><span class='warningImage'></span><span class='warningColor'>${acc_dev_noOption}</span></td></tr></table>");
				}
				devFunc.append("</tr></div></table>");
				data.put("function",devFunc);
				printWriter(data);
			}catch (Exception e) {
				// On failure nothing is written to the response; the exception is only logged.
				logger.error("exception", e);
			}
			return null;
		}
		
		// 下发后台验证参数
		@LogDB(items = @LogDBItem(idsNameInReq = "devIds", entityClass = "AccDevice", entityFields={"alias","sn"}))
		public String issueBGVerifyParam(){
			String ids = request.getParameter("devIds");
			String enabled = request.getParameter("verifyParam");
			String offlineRule = request.getParameter("offlineRule");
			ProcessUtil processUtil = new ProcessUtil();
			try{
				// 若是启用后台验证，验证是否有高级版权限，无权限返回提示过期的标识
				if (LicenseCheckUtil.isSupportFunction(SystemFunction.ADVANCDACC) == LicenseCheckUtil.ResultCode.SUCCESS
						|| !enabled.equals(AccConstUtil.ENABLE.toString())) {
					// This path is reached when the advanced licence check succeeds or the request
					// does not enable background verification, so disabling needs no licence.
					processUtil.beginProcess("${common_op_processing}...<br/>");
					List<AccDevice> devList = new ArrayList<AccDevice>();
					if(Validator.isNotNull(ids)){
						devList = biz.findIn("id",BllCommonUtil.strToIntegerArray(ids));
					}
					StringBuffer retCmdBuf = new StringBuffer();
					for (int i=0;i<devList.size();i++) {
						AccDevice dev=devList.get(i);
						retCmdBuf.append(accDevOpBiz.issueVerifyParamToDev(dev, enabled, offlineRule, true)).append(",");
						// Each device's send step adds 50/devList.size() points using integer
						// division. With 3 devices that is 16, so the steps land at 16, 32 and 48.
						int lastTotal = (i + 1) * (50/devList.size());
						processUtil.setProcess(processUtil.new ProcessBean(30, lastTotal,dev.getAlias()+":"+"${common_dev_cmdSendSucceed}<br/>${common_dev_waitResults}<br/>"));
					}
					// Command ids are joined with a trailing comma, and the substring drops that
					// last comma before the results are requested with 500 as the wait argument.
					JSONObject retJson = accDevOpBiz.getCmdRet(retCmdBuf.substring(0, retCmdBuf.length() - 1),500);
					AccDevice dev = null;
					for (String cmdIdElem : retCmdBuf.toString().split(",")) {
						if(!cmdIdElem.equals("")){
							for (int i = 1; i<= 1; i++) {
								int total = i * (50/devList.size());
								// A command with no entry in the result JSON produces neither a
								// progress message nor a mode update.
								if(!retJson.isNull(cmdIdElem)){
									JSONObject obj = retJson.getJSONObject(cmdIdElem);
									String sn = obj.getString("sn");
									dev = biz.findUniqueBy("sn", sn);
									String alias=dev.getAlias();
									int retCmdResult = obj.getInt("result");
									
									// Only a non-negative result stores the new verify mode on the
									// device. A failed device keeps its previous mode.
									if (retCmdResult >= 0) {
										processUtil.setProcess(processUtil.new ProcessBean(100, total, alias+":"+"${acc_dev_verifyParamSuccess}"+"<br/>"));
										// 更新设备的后台验证模式
										biz.updateAutoServerMode(dev, enabled);
									}else if (retCmdResult <= -1) {
										// Negative codes are looked up in the commStatus
										// dictionary, and the raw code is shown when no text is
										// found.
										String failedInfo = dictionary.getDictionarysMap().get("commStatus").get(obj.getString("result"));
										failedInfo = (Validator.isNotNull(failedInfo))? failedInfo : obj.getString("result");
										processUtil.setProcess(processUtil.new ProcessBean(100, total, "${acc_dev_getInfoFail},${common_dev_errorCode}:"+failedInfo+"</br>"));
									}
								}
							}
						}
					}
					// "ok" is returned even when some devices failed; the per-device outcomes
					// appear only in the progress messages.
					retStr = "ok";
				}else{
					retStr = "expired";
					msgStr = PageUtil.i18n("${acc_validity_period}");
				}
			}catch(Exception e){
				retStr = "400";
				logger.error("exception", e);
			}finally{
				// The finally block closes the progress and writes the response on every path,
				// including expired and error.
				processUtil.finishProcess("${common_progress_finish}");
				writerRetResult(retStr,msgStr);
			}
			return null;
		}
		//获取设备信息
		public String getDevInfo() {
			String data = null;
			try {
				String ipAddress = request.getParameter("ipAddress");
				String ipPort = request.getParameter("ipPort");
				String commPwd = request.getParameter("commPwd");
				String comAddress = request.getParameter("comAddress");
				String comPort = request.getParameter("comPort");
				String baudrate = request.getParameter("baudrate");
				String commType = request.getParameter("commTypeVal");
				String fourToTwo = request.getParameter("fourToTwo");
				String acpanelType = request.getParameter("acpanelType");
				// 1.处理通信参数
				String url = processConnectParam(commType, commPwd, ipAddress, ipPort, comAddress, comPort, baudrate);
				// 处理四门控制器切换为双门
				if (StringUtils.isNotBlank(acpanelType) && "4".equals(acpanelType)) {//4门存在双门
					url += "&Door4ToDoor2="+fourToTwo;
					String result = PropertiesUtil.sendWebRequest("pull/?type=setDoor4ToDoor2&" + url);
					JSONObject resultJson = new JSONObject(result);
					// After an accepted switch, the request thread blocks for 30 seconds before
					// device info is requested.
					if (resultJson.has("result") && resultJson.getInt("result") >= 0) {
						// 等待30s
						Thread.sleep(1000 * 30);
					}
				}
				String devInfo = PropertiesUtil.sendWebRequest("pull/?type=getDevInfo&" + url);
				JSONObject devInfoJson = new JSONObject(devInfo);
				// A negative result means the pull request failed, and getCommReason turns the
				// code into the message.
				if (devInfoJson.has("result") && devInfoJson.getInt("result") < 0) {
					msgStr = getCommReason(devInfoJson.getString("result"));// 通信失败原因提示
					retStr = "500";
				} else {
					data = devInfoJson.getString("data");
					// 2.判断设备是否授权
					JSONObject optionJson = new JSONObject();
					// data is a comma-separated list of key=value pairs, and a key without '='
					// maps to an empty string. For example, "MachineType=2,LockCount=4" gives
					// MachineType 2 and LockCount 4. In "a=b=c", only "b" is kept for key a.
					String[] dataArray = data.split(",");
					for (String dataStr : dataArray) {
						String[] dataStrArray = dataStr.split("=");
						optionJson.put(dataStrArray[0], dataStrArray.length > 1 ? dataStrArray[1] : "");
					}
					if (optionJson.has("MachineType")) {
						logger.info("--------------------------pull license:"+LicenseCheckUtil.getDeviceCount(LicenseCheckUtil.LicenseModule.PULL));
						logger.info("--------------------------c3 license:"+LicenseCheckUtil.isSupportFunction(SystemFunction.C3));
						boolean dcpMachineFlag = false;
						// The parsed values are stored as strings, so this is a string match
						// against ENABLE.
						if (optionJson.has("DCPMachine") && String.valueOf(AccConstUtil.ENABLE).equals(optionJson.get("DCPMachine"))) {
							dcpMachineFlag = true;// 非c3
						}
						String machineType = optionJson.getString("MachineType");
						logger.info("--------------------------SN:"+optionJson.getString("~SerialNumber")+"--------------------------machineType:"+machineType);
						// A DCPMachine value equal to ENABLE, or a machine type other than 1, 2 or
						// 4, goes straight to the count check. Only types 1, 2 and 4 need the C3
						// licence first.
						if (dcpMachineFlag || !(String.valueOf(4).equals(machineType) || String.valueOf(1).equals(machineType) || String.valueOf(2).equals(machineType))) {//DCP设备或其他机器类型
							// 校验设备数量授权
							validDevCount(optionJson);
						} else{//机器类型为4、1、2
							// 先验证c3授权，再校验数量
							LicenseCheckUtil.ResultCode resultCode = LicenseCheckUtil.isSupportFunction(SystemFunction.C3);
							logger.info("-------------add C3 dev zh_CN-------------resultCode:"+resultCode);
							if (LicenseCheckUtil.ResultCode.SUCCESS == resultCode) {
								//验证c3合法性
								validDevCount(optionJson);
							} else {
								if (LicenseCheckUtil.ResultCode.UNSUPPORT == resultCode) {
									String deviceName = optionJson.has("~DeviceName") ? optionJson.getString("~DeviceName") : "";
									msgStr = String.format(PageUtil.i18n("${acc_dev_noC3LicenseTip}"), deviceName);
									// license过期和其他相关错误提示
								} else if (LicenseCheckUtil.ResultCode.TRIALEXPIRED == resultCode) {
									msgStr = PageUtil.i18n("${common_license_trialExpired}");
								} else if (LicenseCheckUtil.ResultCode.EXPIRED == resultCode) {
									msgStr = PageUtil.i18n("${common_license_expired}");
								} else if (LicenseCheckUtil.ResultCode.UNAUTH == resultCode) {
									msgStr = PageUtil.i18n("${auth_license_noLicense}");
								} else {
									msgStr = PageUtil.i18n("${auth_license_checkError}");
								}
								retStr = "noLicense";// 无授权弹出升级授权判断
							}
						}
					} else {
						// 无MachineType属性，表示数据有误
						msgStr = String.format(PageUtil.i18n("${acc_dev_addError}"), "MachineType");
						retStr = "paramError";
					}
				}
			} catch(Exception e) {
				logger.error("getDevInfo error", e);
				// Any exception, including a JSON parse error, is rethrown, and no response is
				// written.
				throw new RuntimeException(e);
			}
			// data is written on every non-exception path, and it stays null when the pull request
			// failed.
			writerRetData(retStr, msgStr, data);
			return null;
		}
		// 校验添加的设备是否合法
		private void validDevCount(JSONObject optionJson) throws Exception{
			// Results go back through the inherited retStr and msgStr fields, which getDevInfo
			// writes to the response after this returns.
			logger.info("----------------0=hy-1=gn----------LicenseCheckUtil.getLanguagePack():"+LicenseCheckUtil.getLanguagePack()+ " ==========map:"+biz.getBeforeLicensedCount());
			LicenseCheckUtil.ResultCode resultCode = null;
			LicenseCheckUtil.ResultCode resultDoorCode = null;
			LicenseCheckUtil.ResultCode resultDeviceCode = null;
			// Language pack 1 checks only the pull-device count. Any other pack runs three checks:
			// the base check (1 device, 1 door), the door check using LockCount, and the
			// pull-device check.
			if (LicenseCheckUtil.getLanguagePack() != 1) {// 非国内才需校验基础版的
				Map<String, Integer> countMap = biz.getAfterLicensedCount(1,1,(short) 3);// 1个设备和1个门
				resultCode = LicenseCheckUtil.isCountOutRangeAcc(LicenseCheckUtil.LicenseModule.PUSH, countMap);
				
				// LockCount must be present and numeric, otherwise getString or parseInt throws
				// and getDevInfo rethrows.
				Map<String, Integer> countDoorMap = biz.getAfterLicensedCount(1, Integer.parseInt(optionJson.getString("LockCount")), (short) 3);// 门数量
				resultDoorCode = LicenseCheckUtil.isCountOutRangeAcc(LicenseCheckUtil.LicenseModule.PUSH, countDoorMap);
				
				Map<String, Integer> countDeviceMap = biz.getAfterLicensedCount(1, Integer.parseInt(optionJson.getString("LockCount")), (short) 1);// 脱机设备数量
				resultDeviceCode =LicenseCheckUtil.isCountOutRangeAcc(LicenseCheckUtil.LicenseModule.PULL, countDeviceMap);
			} else {// 国内直接校验脱机设备数量
				Map<String, Integer> countMap = biz.getAfterLicensedCount(1, Integer.parseInt(optionJson.getString("LockCount")), (short) 1);// 1个设备
				resultCode = LicenseCheckUtil.isCountOutRangeAcc(LicenseCheckUtil.LicenseModule.PULL, countMap);
			}
			String sn = optionJson.getString("~SerialNumber");
			// A serial starting with D is refused outside language pack 1 before any count result
			// is read, even when every count check passed.
			if (sn.trim().startsWith("D") && LicenseCheckUtil.getLanguagePack() != 1) {// 非国内与D开头不匹配 
				retStr = "noLicense";
				msgStr = PageUtil.i18n("${acc_dev_mismatchedDevice}");
			} else if (LicenseCheckUtil.ResultCode.SUCCESS == resultCode) {
				retStr = "ok";
				// Once the base check succeeds, a failing pull-device check outranks a door
				// overage. A door overage only returns "message", and the device can still be
				// added.
				Map<String, Integer> beforeCountMap = biz.getBeforeLicensedCount();
				if (LicenseCheckUtil.getLanguagePack() != 1 && LicenseCheckUtil.ResultCode.SUCCESS !=resultDeviceCode) {
					retStr = "deviceLimit";
					if(LicenseCheckUtil.getDeviceCount(LicenseCheckUtil.LicenseModule.PULL)>0){//脱机设备已经达到上限
						msgStr = String.format(PageUtil.i18n("${acc_dev_notContinueAddPullDevice}"), (Integer) beforeCountMap.get("pullDevCount"));
					}else{//该系统不支持添加脱机设备
						msgStr = PageUtil.i18n("${acc_dev_cannotAddPullDevice}");
					}
				} else if (LicenseCheckUtil.getLanguagePack() != 1
						&& LicenseCheckUtil.ResultCode.OVER==resultDoorCode) {//国内不需要检验门数量
					retStr = "message";
					// Remaining door slots are the PUSH licence count minus the existing push and
					// pull gates. For example, 64 licensed with 40 push and 10 pull gates gives
					// 14.
					msgStr = String.format(PageUtil.i18n("${acc_dev_maybeDisabled}"), LicenseCheckUtil.getDeviceCount(LicenseCheckUtil.LicenseModule.PUSH)
							- ((Integer) beforeCountMap.get("pushGateCount") + (Integer) beforeCountMap.get("pullGateCount")));
				}
			} else {
				if (LicenseCheckUtil.ResultCode.OVER == resultCode) {
					Map<String, Integer> beforeCountMap = biz.getBeforeLicensedCount();
					if (LicenseCheckUtil.getLanguagePack() == 1) {
						// The counts in these messages are the totals before this device is added.
						msgStr = String.format(PageUtil.i18n("${common_dev_maxCount}"), (Integer) beforeCountMap.get("pullDevCount"));
						logger.info("-------pullDev_acc_gn" + optionJson.getString("~SerialNumber") + " add failed for license, and licenseCount is "
								+ LicenseCheckUtil.getDeviceCount(LicenseCheckUtil.LicenseModule.PULL) + ", current pullDevCount is "
								+ (Integer) beforeCountMap.get("pullDevCount"));
					} else {
						msgStr = String.format(PageUtil.i18n("${acc_door_pushMaxCount}"),
								(Integer) beforeCountMap.get("pushGateCount")+ (Integer) beforeCountMap.get("pullGateCount"));
						logger.info("-------pullDoor_acc_hw" + optionJson.getString("~SerialNumber") + " add failed for license, and licenseCount is "
								+ LicenseCheckUtil.getDeviceCount(LicenseCheckUtil.LicenseModule.PULL) + ", current pullDeviceCount is "
								+ ((Integer) beforeCountMap.get("pullDevCount")+ (Integer) beforeCountMap.get("pushGateCount")));
					}
				} else if (LicenseCheckUtil.ResultCode.TRIALEXPIRED == resultCode) {
					msgStr = PageUtil.i18n("${common_license_trialExpired}");
				} else if (LicenseCheckUtil.ResultCode.EXPIRED == resultCode) {
					msgStr = PageUtil.i18n("${common_license_expired}");
				} else if(LicenseCheckUtil.ResultCode.UNAUTH==resultCode){
					msgStr = PageUtil.i18n("${auth_license_noLicense}");
				}else{
					// license不合法提示
					msgStr = PageUtil.i18n("${auth_license_checkError}");
				}
				retStr = "noLicense";// 无授权弹出升级授权判断
			}
		}


}
