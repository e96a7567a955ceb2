package com.zk.acc.web;
import com.zk.acc.biz.IAccDevCmdBiz;
import com.zk.acc.biz.IAccDevOpBiz;
import com.zk.acc.biz.IAccDeviceBiz;
import com.zk.acc.entity.AccDevice;
import com.zk.acc.util.AccDeviceUtil;
import com.zk.acc.util.AccReadFileUtil;
import com.zk.auth.aop.annotation.AuthLicenseFilterOperateAnnotation;
import com.zk.auth.aop.annotation.AuthLicenseFilterOperateAnnotations;
import com.zk.auth.entity.AuthUser;
import com.zk.bll.util.BllCommonUtil;
import com.zk.bll.web.DeviceAction;
import com.zk.common.aop.annotation.LogDB;
import com.zk.common.aop.annotation.LogDBItem;
import com.zk.common.aop.annotation.RepeatSubmitLimit;
import com.zk.common.util.DictionaryMemoryUtils;
import com.zk.common.util.PageUtil;
import com.zk.common.util.ProcessUtil;
import com.zk.common.util.Validator;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.struts2.ServletActionContext;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * Prototype scope gives each request its own instance, so fields such as accDevice and devFile
 * hold that request's state.
 */
@Controller
@Scope("prototype")
@AuthLicenseFilterOperateAnnotations({
		/** 使能高级版授权校验方法 **/
		@AuthLicenseFilterOperateAnnotation(opName = "issueVerifyParam", licenseCode = "accadvanced"),
		/** 使能视频授权校验方法 **/
		@AuthLicenseFilterOperateAnnotation(opName = "bindChannel", licenseCode = "vid") })
public class AccDeviceAction extends
		DeviceAction<AccDevice, IAccDeviceBiz> {
	private static Logger logger = Logger.getLogger(AccDeviceAction.class);

	@Autowired
	private IAccDevOpBiz accDevOpBiz;
	@Autowired
	private IAccDevCmdBiz accDevCmdBiz;

	private AccDevice accDevice = new AccDevice();
	private File devFile;
	// Struts fills this from the upload field devFile, following the <field>FileName convention.
	private String devFileFileName;
	
	private DictionaryMemoryUtils dictionary = DictionaryMemoryUtils.getInstance();
	
	@LogDB(items = @LogDBItem(idsNameInReq = "accDevice.id", entityClass = "AccDevice", entityFields = {
			"alias", "sn" }))
	public String updateServerIPAndPort() {
		String webServerPort = request.getParameter("webServerPort");
		String webServerIP = request.getParameter("webServerIP");
		String clearAllData = request.getParameter("clearAllData");

		((IAccDeviceBiz) biz).updateServerIPAndPort(accDevice.getId(),
				webServerPort, webServerIP, clearAllData);

		msgStr = "${acc_dev_rebootAfterOperate}";
		writerRetResult(retStr, msgStr);
		return null;
	}

	public String updateIPCLinkServerIp() {
		// Short.parseShort throws on a missing or non-numeric value, and rejects ports above
		// 32767.
		short ipclinkServerPort = Short.parseShort(request
				.getParameter("ipclinkServerPort"));
		String ipclinkServerIP = request.getParameter("ipclinkServerIP");
		short ipclinkFunOn = Short.parseShort(request
				.getParameter("ipclinkFunOn"));

		((IAccDeviceBiz) biz).updateIPCLinkServerAddr(accDevice.getId(),
				ipclinkServerIP, ipclinkServerPort, ipclinkFunOn);

		msgStr = "${acc_dev_rebootAfterOperate}";

		writerRetResult(retStr, msgStr);
		return null;
	}

	/**
	 * 从设备获取参数配置
	 */
	@LogDB(items = @LogDBItem(idsNameInReq = "ids", entityClass = "AccDevice", entityFields = {
			"alias", "sn" }))
	public String getOptFromDev() {

		String ids = request.getParameter("ids");
		StringBuffer failedDev=new StringBuffer("");
		try {
			retStr = "ok";
			if (Validator.isNotNull(ids)) {
				List<AccDevice> devList = ((IAccDeviceBiz) biz).findIn("id", idsArr);
				List<String> cmdIdList=new ArrayList<String>();
				Integer cmdIdTemp;
				Map<Integer,String> cmdIdAndDevNameMap=new HashMap<Integer,String>();
				String devAliaList="";
				String describe;
				for (AccDevice dev : devList) {
					// Offline devices are reported and skipped, so no commands are queued for
					// them.
					if (AccDeviceUtil.getDevConnectState(dev.getSn()) != 1) {
						failedDev.append(dev.getAlias()
										+ ",${common_dev_offlinePrompt}<br>");

						retStr = "500";
						request.setAttribute("getParamRes", retStr);
						request.setAttribute("errorReason",
								"${common_deviceConnError}");
						continue;
					}
					
					cmdIdTemp=0;
					// Option groups 1 and 2 are fetched, plus group 3 for new access control
					// devices.
					int optionCount=3;
					if (AccDeviceUtil.isNewAccessControlDevice(dev)){
						optionCount=4;
					}
					for (int i = 1; i < optionCount; i++) {
						List<Integer> cmdIds=accDevOpBiz.getOptFromDev(dev, i,300);
						for (int cmdId : cmdIds) {
							if (cmdId >= 0) {
								cmdIdTemp = cmdId;
								cmdIdList.add(String.valueOf(cmdId));
								cmdIdAndDevNameMap.put(cmdId, dev.getAlias());
							} else {
								// A negative id means the send failed. The last accepted id for
								// this device is withdrawn so its result is not awaited. The break
								// ends only this option group, and later groups still run.
								if (cmdIdTemp != 0) {
									cmdIdList.remove(String.valueOf(cmdIdTemp));
									cmdIdAndDevNameMap.remove(cmdIdTemp);
								}
								describe = (i == 1 ? "${acc_dev_baseOptionTip}"
										: "${acc_dev_funOptionTip}");
								failedDev.append(dev.getAlias() + ":"
													+ describe
													+ ",${common_op_failed}<br>");

								retStr = "400";
								request.setAttribute("getParamRes", retStr);
								request.setAttribute("errorReason",
										"${acc_dev_sendComandoTip}");
								break;
							}
						}
					}
					((IAccDeviceBiz)biz).evit(dev);
				}
				
				if (cmdIdList.size() > 0) {
					Integer result=null;
					// List.toString gives "[12, 13]", so this leaves "12, 13" with the spaces
					// kept.
					String cmdIds=cmdIdList.toString().replace("[", "").replace("]", "");
					JSONObject retJson = accDevOpBiz.getCmdRet(cmdIds,300);
					for (String cmdIdStr : cmdIdList) {
						result=retJson.has(cmdIdStr)?retJson.getJSONObject(cmdIdStr).getInt("result"):null;
						// A device whose alias already appears in failedDev is not reported twice.
						// This is a substring match on the alias.
						if(failedDev.indexOf(cmdIdAndDevNameMap.get(Integer.parseInt(cmdIdStr)))==-1){
							if(Validator.isNull(result)){
								failedDev.append(cmdIdAndDevNameMap.get(Integer.parseInt(cmdIdStr)) + ",${common_op_failed}<br>");
								retStr = "400";
							}else if(result<0){
								devAliaList=devAliaList+cmdIdAndDevNameMap.get(Integer.parseInt(cmdIdStr))+" ";
								// The result code is translated through the commStatus dictionary.
								// When there is no entry, the raw code is shown.
								String failedInfo=(String) ((Map) dictionary.getDictionarysMap().get("commStatus")).get(result.toString());
								failedInfo=Validator.isNotNull(failedInfo)?failedInfo:result.toString();
								failedDev.append(cmdIdAndDevNameMap.get(Integer.parseInt(cmdIdStr)) + ",${common_op_failed},${common_dev_errorCode}:"+failedInfo+"<br>");
								retStr = "400";
							}
						}
					}
					
					if (retStr.equals("400")) {
						request.setAttribute("errorReason", "${common_dev_getDevOptFails}");
						request.setAttribute("errorDevices", devAliaList);
					}
					request.setAttribute("getParamRes", retStr);
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		// When upgradeFW is set, the calling flow writes the response itself.
		if(request.getAttribute("upgradeFW")==null){
			writerRetResult(retStr, failedDev.toString());
		}
		return null;
	}

	@LogDB(items = @LogDBItem(idsNameInReq = "ids", entityClass = "AccDevice", entityFields = {
			"alias", "sn" }))
	public void upgradeFirmware() {
		ProcessUtil processUtil=new ProcessUtil();
		try {			
			processUtil.beginProcess("<font color='black'>${common_op_startProcessing}</font><br/>");
			List<AccDevice> devList = ((IAccDeviceBiz) biz).findIn("id", BllCommonUtil.stringToList(ids));
			
			String upgradeType=request.getParameter("upgradeType");
			if(StringUtils.isNotBlank(upgradeType)&&upgradeType.equals("device")){
				//检查升级协议是否匹配
				boolean allowUpgrade=true;
				// The type is read from the Protype key first, falling back to FirmwareProtype
				// when that is empty.
				String newFwType=AccReadFileUtil.getKeyValue("Protype", devFile.getPath());
				if(Validator.isNull(newFwType)){
					newFwType=AccReadFileUtil.getKeyValue("FirmwareProtype", devFile.getPath());
				}
				
				for (AccDevice accDevice : devList) {
					boolean pushDev=accDevice.getCommType()==3?true:false;
					boolean pushFireware=StringUtils.isNotBlank(newFwType)&&newFwType.equals("push")?true:false;
					// The upgrade is allowed only when each device's push state (commType 3)
					// matches a firmware type of "push". One mismatch rejects the whole batch.
					if(pushDev^pushFireware){
						allowUpgrade=false;
					}
				}
				
				if(!allowUpgrade){
					processUtil.finishProcess("<font color='red'>${acc_dev_upgradeProtocolNoMatch}...</font><br/>");
					retStr="400";
					return;
				}
			}
			
			String realPath = ServletActionContext.getServletContext().getRealPath(File.separator + "fireware");
			
			String fileType=request.getParameter("devRadio");
			processUtil.setProcess(processUtil.new ProcessBean(100, 0, "<font color='black'>${acc_dev_transferFilesTip}...</font><br/>"));

			File filePath=null;
			if ((devFileFileName != null) && (devFile != null)
					&& (realPath != null)) {
				String fileName="";
				// Device and reader firmware are stored under fixed names that overwrite the
				// previous upload.
				switch (upgradeType) {
				case "device":
					fileName="emfw.cfg";
					break;
				case "reader":
					fileName="reader.bin";
					break;
				default:
					// 只取文件名，防止路径穿越
					fileName=new File(devFileFileName).getName();
					break;
				}
				
				new File(realPath).mkdir();
				// The target is realPath/<devRadio base name, lower case>/<username>/<fileName>.
				// getName keeps only the last path element of devRadio.
				filePath=new File(new File(realPath), (new File(fileType.toLowerCase()).getName()+File.separator+((AuthUser) request.getSession().getAttribute("user")).getUsername()+File.separator + fileName));
				if (!filePath.getParentFile().getParentFile().exists()) {
					filePath.getParentFile().getParentFile().mkdirs();
				}
				if (!filePath.getParentFile().exists()) {
					filePath.getParentFile().mkdirs();
				}
				FileUtils.copyFile(devFile, filePath);
				// The temporary upload is removed and its name cleared once it has been copied.
				devFile.delete();
				devFileFileName=null;
			}
			processUtil.setProcess(processUtil.new ProcessBean(100, 45, "<font color='black'>${common_dev_fileUploadSuccess}...</font><br/>"));

			StringBuffer retCmdBuf=new StringBuffer();
			for (AccDevice device : devList) {
				retCmdBuf.append(accDevCmdBiz.upgradeFirmware("acc", device, filePath)).append(",");
			}
			processUtil.setProcess(processUtil.new ProcessBean(100, 50, "<font color='black'>${common_dev_cmdSendSucceed},${common_dev_upgrade}...</font><br/>"));
			// Non-device upgrades return once the commands are sent, without waiting for results.
			// The finally block still reports.
			if(StringUtils.isNotBlank(upgradeType)&&!upgradeType.equals("device")){
				return;
			}
			// The trailing comma is dropped before the ids are sent. The wait of 30*60 is six
			// times the 300 used for option reads.
			JSONObject retJson=accDevOpBiz.getCmdRet(retCmdBuf.substring(0, retCmdBuf.length()-1),30*60);
			JSONObject obj;
			int total;
			List<AccDevice> successDevList=new ArrayList<AccDevice>();
			// There is one entry per device, in devList order. String.split keeps empty entries in
			// the middle, so index i still matches devList.get(i) below.
			String[] cmdIdArray=retCmdBuf.toString().split(",");
			for (int i = 0; i < cmdIdArray.length; i++) {
				if (cmdIdArray[i].equals("")||retJson.isNull(cmdIdArray[i])) {continue;}
				
				// Integer division: with 4 devices 50/4 = 12, so progress runs 42, 54, 66, 78.
				// With one device it jumps straight to 80.
				total=(50/devList.size()*(i+1))+30;
				obj = retJson.getJSONObject(cmdIdArray[i]);
				AccDevice dev=((IAccDeviceBiz) biz).findUniqueBy("sn", obj.getString("sn"));
				if (obj.getInt("result")>=0) {
					processUtil.setProcess(processUtil.new ProcessBean(70, total, "<font color='black'>"+dev.getAlias()+":"+("${common_dev_upgradeSuccess}") + "," +("${common_dev_reboot}") + "...</font><br/>"));
					// Devices with a parent are rebooted through the entry from devList rather
					// than the one looked up by serial number.
					AccDevice accDev=devList.get(i);
					if (accDev.getParentDevice()!=null) {
						accDevCmdBiz.reboot("acc",accDev);
						successDevList.add(accDev);
					}else{
						accDevCmdBiz.reboot("acc",dev);
						successDevList.add(dev);
					}
				} else {
					String failedInfo=(String) ((Map) dictionary.getDictionarysMap().get("commStatus")).get(obj.getString("result"));
					failedInfo=Validator.isNotNull(failedInfo)?failedInfo:obj.getString("result");
					processUtil.setProcess(processUtil.new ProcessBean(total+20, total+20, "<font color='red'>"+dev.getAlias()+":"+("${common_dev_upgradeFail}") + ",${common_dev_errorCode}:"+failedInfo+"...</font><br/>"));
				}
			}
			
			if(successDevList.size()>0){
				// 等待设备重启后重新连接，未连接时延长等待
				int count=5;
				for (int i = 1; i <= count; i++) {
					// The wait is capped here: count starts at 5 and grows by one for each check
					// that finds the first device offline, but the loop breaks at i == 12, so it
					// sleeps at least 5 × 15 s = 75 s and at most 11 × 15 s = 165 s.
					if (i==12) {
						processUtil.setProcess(processUtil.new ProcessBean(70+i, 70+i, "<font color='black'>...</font><br/>"));
						break;
					}
					if(i==1){
						processUtil.setProcess(processUtil.new ProcessBean(70+i, 70+i, "<font color='black'>"+("${common_devOpType_connect}")+"...</font><br/>"));
						processUtil.setProcess(processUtil.new ProcessBean(70+i, 70+i, String.format((PageUtil.i18n("${common_dev_dealTimeout}")), 3+PageUtil.i18n("${common_minutes}"))+"<br/>"));
					}else if (AccDeviceUtil.getDevConnectState(devList.get(0).getSn()) != 1){
						count++;
					}
					Thread.sleep(15000L);
				}
				for (AccDevice dev : successDevList) {
					processUtil.setProcess(processUtil.new ProcessBean(85, 85, "<font color='black'>"+dev.getAlias()+":"+("${common_devOpType_dataUpdate}") + "...</font><br/>"));
					int optionCount=3;
					if (AccDeviceUtil.isNewAccessControlDevice(dev)){
						optionCount=4;
					}
					for (int i = 1; i < optionCount; i++) {
						accDevOpBiz.getOptFromDev(dev, i,300);
					}
					processUtil.setProcess(processUtil.new ProcessBean(90, 90, "<font color='black'>"+dev.getAlias()+":"+("${common_dev_upgradeSuccess}") + "</font><br/>"));
				}
			}
			
		} catch (Exception e) {
			retStr = "400";
			logger.error("exception", e);
		}finally{
			if(retStr=="400"){
				processUtil.finishProcess("<font color='red'>${common_dev_upgradeFail}...</font><br/>");
			}else{
				processUtil.finishProcess("<font color='black'>${common_progress_finish}</font><br/>");
			}
			writerRetResult(retStr, msgStr);
		}
	}

	/**
	 * 从设备上传交易记录，get_records 为 3 时先检查更新再获取
	 */
	@LogDB(items = @LogDBItem(idsNameInReq = "devIds", entityClass = "AccDevice", entityFields = {
			"alias", "sn" }))
	@RepeatSubmitLimit
	public String uploadTransaction() {
		ProcessUtil dealRate = new ProcessUtil();

		List<AccDevice> devList = ((IAccDeviceBiz) biz)
				.findIn("id", BllCommonUtil
						.strToIntegerArray(request.getParameter("devIds")));

		dealRate.beginProcess("${common_op_startProcessing}...<br/>");
		String records = request.getParameter("get_records");
		// get_records "1" asks for new records only. "3" first checks for updates, which may queue
		// several commands per device.
		boolean newLog = "1".equals(records);
		List<Integer> cmdIdList = new ArrayList<Integer>();
		int total = 0;
		AccDevice dev = null;
		int devSize = devList.size();
		for (int i = 0; i < devSize; i++) {
			dev = devList.get(i);
			if(!"3".equals(records)){
				cmdIdList.add(accDevCmdBiz.getTableDataFromDev(dev,
						"transaction", newLog, true));
			} else {
				cmdIdList.addAll(((IAccDeviceBiz) biz)
						.checkUpdateAndGetTrans(dev, true));
			}
			
			dealRate.setProcess(dealRate.new ProcessBean(100, total,
					dev.getAlias() + ":"
							+ ("${common_dev_cmdSendSucceed}") + "<br/>"));
		}

		// 0 means finished, -1 means fetching events failed, and 1 means the server was busy.
		int ret = ((IAccDeviceBiz) biz).dealQueryDataFromRedis(cmdIdList,
				3600000, dealRate, newLog,"3".equals(records));

		if (ret == 0) {
			retStr = "ok";
			dealRate.finishProcess("${common_progress_finish}");
		} else if (ret == -1) {
			dealRate.finishProcess("<font color='red'>${common_commStatus_getEventFailed}...</font><br/>");
		} else if (ret == 1) {
			dealRate.finishProcess("<font color='#E57A14'>${common_progress_busyFailed}</font><br/>");
		}
		writerRetResult(retStr, msgStr);
		return null;
	}

	@LogDB(items = @LogDBItem(idsNameInReq = "devIds", entityClass = "AccDevice", entityFields = {
			"alias", "sn" }))
	@RepeatSubmitLimit
	public String uploadPersonInfo() {
		String ids = request.getParameter("devIds");
		String dataType = request.getParameter("dataType");
		String dataCountOnly = request.getParameter("dataCountOnly");

		// In count-only mode, dataType must parse as a short.
		if (Validator.isNotNull(dataCountOnly) && "true".equals(dataCountOnly)) {
			sendCmdAndGetDataCount(Short.valueOf(dataType), ids);
		} else {
			// 重复提交校验
			String clientId = request.getParameter("clientId");
			// A clientId equal to the previous one in this session is treated as a repeated
			// submit. It is only logged.
			if (!clientId.equals(request.getSession().getAttribute(
					"beforeClientId"))) {
				request.getSession().setAttribute("beforeClientId", clientId);
				((IAccDeviceBiz) biz).uploadPersonInfo(ids, dataType);
			} else {
				logger.info("---------clientId:" + clientId);
			}
		}
		writerRetResult(retStr, msgStr);
		return null;
	}

	@LogDB(items = @LogDBItem(idsNameInReq = "devIds", entityClass = "AccDevice", entityFields = {
			"alias", "sn" }))
	public String syncAllData() {
		ProcessUtil processUtil = new ProcessUtil();
		try {
			String[] optBox = request.getParameterValues("optBox");
			processUtil.beginProcess("${common_op_processing}...<br/>");

			List<AccDevice> list = ((IAccDeviceBiz) biz)
					.findIn("id", BllCommonUtil
							.strToIntegerArray(request.getParameter("devIds")));

			// The list is reordered before the indices are used for progress.
			AccDeviceUtil.moveUpParentDevList(list);
			int size = list.size();
			for (int i = 0; i < size; i++) {
				AccDevice dev = list.get(i);
				// For 4 devices and i = 0, progress starts at 7 (0.3/4) and ends at 25 (1/4).
				int total = (int) (((float) (i + 1) / (float) size) * 100F);
				int lastTotal = (int) (((i + 0.3) / (float) size) * 100D);
				processUtil.setProcess(processUtil.new ProcessBean(30, lastTotal,
						dev.getAlias() + ":"
								+ ("${common_dev_syncPrompt}") + "<br/>"));
				
				accDevOpBiz.syncDataToDev(dev, optBox);
				
				List<AccDevice> asWgReaderDevList=((IAccDeviceBiz) biz).getDevAsWGReaderByDevId(dev.getId());
				for (AccDevice asWgReaderDev : asWgReaderDevList) {
					// Devices returned for this one are sent only access levels and time
					// zones/holidays, whatever optBox holds.
					accDevOpBiz.syncDataToDev(asWgReaderDev, new String[]{"accLevel","timeZoneAndHoliday"});
				}
				
				processUtil.setProcess(processUtil.new ProcessBean(100, total,
						dev.getAlias() + ":"
								+ ("${common_dev_syncSuccess}") + "<br/>"));
			}
		} catch (Exception e) {
			retStr = "400";
			logger.error("exception", e);
		} finally {
			// This always finishes the progress, even after a failure, so the client stops
			// polling.
			processUtil
					.finishProcess("${common_progress_finish},${common_progress_syncAllDataTip}");
			writerRetResult(retStr, msgStr);
		}
		return null;
	}
}
