package com.zk.acc.web;
import com.zk.acc.biz.IAccDevCmdBiz;
import com.zk.acc.biz.IAccDevOpBiz;
import com.zk.acc.biz.IAccDeviceBiz;
import com.zk.acc.biz.IAccDeviceOptionBiz;
import com.zk.acc.entity.AccDSTime;
import com.zk.acc.entity.AccDevice;
import com.zk.acc.util.AccDataUtil;
import com.zk.acc.util.AccDeviceUtil;
import com.zk.acc.util.AccRedisUtil;
import com.zk.auth.aop.annotation.AuthLicenseFilterOperateAnnotation;
import com.zk.auth.aop.annotation.AuthLicenseFilterOperateAnnotations;
import com.zk.bll.util.BllCommonUtil;
import com.zk.bll.util.BllDataUtil;
import com.zk.bll.web.DeviceAction;
import com.zk.cmd.protocol.CmdNetConnectMode;
import com.zk.common.aop.annotation.LogDB;
import com.zk.common.aop.annotation.LogDBItem;
import com.zk.common.exception.ZKBusinessException;
import com.zk.common.util.PageUtil;
import com.zk.common.util.ProcessUtil;
import com.zk.common.util.SQLUtil;
import com.zk.common.util.Validator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * Prototype scope gives each lookup its own instance, which matters because request, retStr and
 * msgStr are instance state. The license filter makes issueVerifyParam need license code
 * accadvanced and bindChannel need vid.
 */
@Controller
@Scope("prototype")
@AuthLicenseFilterOperateAnnotations(value = { @AuthLicenseFilterOperateAnnotation(opName = "issueVerifyParam", licenseCode = "accadvanced"),
		@AuthLicenseFilterOperateAnnotation(opName = "bindChannel", licenseCode = "vid") })

public class AccDeviceAction extends DeviceAction<AccDevice, IAccDeviceBiz>
{

	private static Logger logger = Logger.getLogger(AccDeviceAction.class);

	@Autowired
	private IAccDevOpBiz accDevOpBiz;

	@Autowired
	private IAccDevCmdBiz accDevCmdBiz;

	@Autowired
	private IAccDeviceOptionBiz accDeviceOptionBiz;

	/**
	 * 设置夏令时
	 * 
	 * @return
	 */
	@LogDB(items = { @LogDBItem(idsNameInReq = "devIds", entityClass = "AccDevice", entityFields = { "alias", "sn" }) })
	public String setDSTime()
	{
		// Each device gets two progress marks: lastTotal is 30% into its slice, and total is the
		// end of the slice. With 4 devices, device 0 reports 7 and then 25.
		int lastTotal = 0;
		ProcessUtil processUtil = new ProcessUtil();
		try
		{
			String dstimeId = request.getParameter("dstimeId");
			AccDSTime accDSTime = null;
			// If dstimeId is missing, accDSTime stays null and every device takes the delete
			// branch below.
			if (Validator.isNotNull(dstimeId))
			{
				accDSTime = biz.getAccDSTime(dstimeId);
			}
			String devIds = request.getParameter("devIds");
			if (StringUtils.isNotBlank(devIds))
			{
				processUtil.beginProcess("${common_op_processing}...<br/>");
				// If a command throws partway through, devices already handled stay merged, the
				// rest are skipped, and the reply is 400.
				List<AccDevice> list = biz.findIn("id", BllCommonUtil.stringToList(devIds));
				int size = list.size();
				for (int i = 0; i < size; i++)
				{
					AccDevice dev = list.get(i);
					int total = (int) ((float) (i + 1) / (float) size * 100);
					lastTotal = (int) (((i + 0.3) / (float) size) * 100);
					if (Validator.isNotNull(accDSTime))
					{
						// 发送设置夏令时时间表命令并启用
						processUtil.setProcess(processUtil.new ProcessBean(30, lastTotal, dev.getAlias() + ":" + "${acc_dev_dstSettingTip}" + "<br/>"));
						// 判断是否支持独立广播
						if (accDeviceOptionBiz.isSupportFun(dev.getSn(), "~DSTF"))
						{ // 支持独立广播
							// Firmware with ~DSTF gets the stand-alone DST commands, enabled first
							// and then written.
							accDevCmdBiz.enableStandAloneDST(dev);
							accDevCmdBiz.setStandAloneDST(dev, accDSTime);
						}
						else
						{// 不支持独立广播, 兼容旧固件
							// On older firmware the existing table is deleted before the new one
							// is written and enabled.
							accDevCmdBiz.delDST(dev);
							accDevCmdBiz.setDST(dev, accDSTime);
							accDevCmdBiz.enableDST(dev);
						}
					}
					else
					{
						// 发送删除夏令时时间表命令并停用
						processUtil.setProcess(processUtil.new ProcessBean(30, lastTotal, dev.getAlias() + ":" + "${acc_dev_dstDelTip}" + "<br/>"));
						if (accDeviceOptionBiz.isSupportFun(dev.getSn(), "~DSTF"))
						{// 支持独立广播
							accDevCmdBiz.disableStandAloneDST(dev);
							accDevCmdBiz.delStandAloneDST(dev);
						}
						else
						{
							// 不支持独立广播, 兼容旧固件
							accDevCmdBiz.delDST(dev);
						}
					}
					// 级联时，只有顶层设备才需要更新时间
					if (dev.getParentDevice() == null)
					{
						accDevCmdBiz.setTime("acc", dev, new Date());
					}
					// 更新设备的夏令时时间表ID
					dev.setAccDSTime(accDSTime);
					// Saved only after this device's commands are issued without error, so the
					// stored DST table follows what was sent.
					biz.merge(dev);
					processUtil.setProcess(processUtil.new ProcessBean(100, total, dev.getAlias() + ":" + "${acc_dev_dstCmdSuccess}" + "<br/>"));
				}
			}
			retStr = "ok";
		}
		catch (Exception e)
		{
			retStr = "400";
			logger.error("exception", e);
		}
		finally
		{
			// Runs on success and on failure, so the progress bar always closes and the client
			// always gets a reply.
			processUtil.finishProcess("${common_progress_finish}");
			writerRetResult(retStr, msgStr);
		}
		return null;
	}

	/**
	 * 设置时区
	 * 
	 * @return
	 */
	@LogDB(items = { @LogDBItem(idsNameInReq = "devIds", entityClass = "AccDevice", entityFields = { "alias", "sn" }) })
	public String setTimeZone()
	{
		int lastTotal = 0;
		ProcessUtil processUtil = new ProcessUtil();
		try
		{
			String ids = request.getParameter("devIds");
			String timeZone = request.getParameter("timeZone");
			processUtil.beginProcess("${common_op_processing}...<br/>");
			// Unlike setDSTime, blank devIds are not checked here and go straight to
			// strToIntegerArray.
			List<AccDevice> list = biz.findIn("id", BllCommonUtil.strToIntegerArray(ids));
			int size = list.size();
			for (int i = 0; i < size; i++)
			{
				AccDevice dev = list.get(i);
				int total = (int) ((float) (i + 1) / (float) size * 100);
				lastTotal = (int) (((i + 0.3) / (float) size) * 100);
				processUtil.setProcess(processUtil.new ProcessBean(30, lastTotal, dev.getAlias() + ":" + "${acc_dev_timeZoneSetting}" + "<br/>"));
				// The current GMT time is encoded and sent together with the new zone.
				accDevOpBiz.setDeviceTimeZoneToDev(list.get(i), timeZone, BllDataUtil.encodeTime(AccDataUtil.getGMT()));
				dev.setTimeZone(timeZone);
				biz.merge(dev);
				processUtil.setProcess(processUtil.new ProcessBean(100, total, dev.getAlias() + ":" + "${acc_dev_timeZoneCmdSuccess}" + "<br/>"));
			}
			retStr = "ok";
		}
		catch (Exception e)
		{
			retStr = "400";
			logger.error("exception", e);
		}
		finally
		{
			processUtil.finishProcess("${common_progress_finish}");
			writerRetResult(retStr, msgStr);
		}
		return null;
	}

	public String enableDst()
	{
		ProcessUtil processUtil = new ProcessUtil();
		try
		{
			String ids = request.getParameter("devIds");
			processUtil.beginProcess("${common_op_processing}...<br/>");
			List<AccDevice> list = biz.findIn("id", BllCommonUtil.strToIntegerArray(ids));
			int size = list.size();
			for (int i = 0; i < size; i++)
			{
				AccDevice dev = list.get(i);
				int total = (int) ((float) (i + 1) / (float) size * 100);
				int lastTotal = (int) (((i + 0.3) / (float) size) * 100);
				processUtil.setProcess(processUtil.new ProcessBean(30, lastTotal, dev.getAlias() + ":" + "${acc_dev_enablingdST}" + "...<br/>"));
				accDevCmdBiz.enableDST(list.get(i));
				processUtil.setProcess(processUtil.new ProcessBean(100, total, dev.getAlias() + ":" + "${acc_dev_dstEnableCmdSuccess}" + "...<br/>"));
			}
		}
		catch (Exception e)
		{
			retStr = "400";
			logger.error("exception", e);
		}
		finally
		{
			processUtil.finishProcess("${common_progress_finish}");
			writerRetResult(retStr, msgStr);
		}
		return null;
	}

	public String disableDst()
	{
		ProcessUtil processUtil = new ProcessUtil();
		try
		{
			String ids = request.getParameter("devIds");
			processUtil.beginProcess("${common_op_startProcessing}<br/>");
			List<AccDevice> list = biz.findIn("id", BllCommonUtil.strToIntegerArray(ids));
			int size = list.size();
			for (int i = 0; i < size; i++)
			{
				AccDevice dev = list.get(i);
				int total = (int) ((float) (i + 1) / (float) size * 100);
				int lastTotal = (int) (((i + 0.3) / (float) size) * 100);
				processUtil.setProcess(processUtil.new ProcessBean(30, lastTotal, dev.getAlias() + ":" + "${acc_dev_disablingDst}" + "...<br/>"));
				accDevCmdBiz.disableDST(list.get(i));
				processUtil.setProcess(processUtil.new ProcessBean(100, total, dev.getAlias() + ":" + "${acc_dev_dstDisableCmdSuccess}" + "...<br/>"));
			}
		}
		catch (Exception e)
		{
			retStr = "400";
			logger.error("exception", e);
		}
		finally
		{
			processUtil.finishProcess("${common_progress_finish}");
			writerRetResult(retStr, msgStr);
		}
		return null;
	}
	
	/**
	 * 检查是否已经设置联动输出
	 * @return
	 */
	public String checkCombOpenDoor(){
		try {
			String ids = request.getParameter("devIds");
			if(Validator.isNotNull(ids)){
				// The returned aliases end with a one-character separator, which the substring
				// below drops.
				StringBuffer devAliasBuf = biz.checkCombOpenDoor(ids);
				if(devAliasBuf.length() > 0){
					msgStr = String.format(PageUtil.i18n("${acc_dev_combOpenDoorTip}"), (devAliasBuf.length() > 0 ? devAliasBuf.substring(0, devAliasBuf.length() - 1) : ""));
					retStr = "hasBeenSetCombOpenDoor";
				} else {
					retStr = "ok";
				}
			}
		} catch(Exception e){
			// Rethrowing skips writerRetResult, so the client gets no result body on failure.
			throw new RuntimeException(e);
		}

		// When devIds is absent, retStr is written unchanged.
		writerRetResult(retStr, msgStr);
		return null;
	}

	/**
	 * 判断是否存在门禁设备
	 * */
	public boolean isExistDevice()
	{
		// The count query returns one row, and its first value is the number of devices.
		long accDevCount = (Long) biz.find(SQLUtil.getHQL("acc.deviceAction.getDevCount"), new Object[0]).get(0);
		if (accDevCount <= 0)
			return false;
		else
			return true;
	}
	
	/**
	 * 获取服务器所在时区
	 * 
	 * @return
	 */
	public String getServerTimeZone()
	{
		String serverTZ = AccDataUtil.getServerTimeZone();
		msgStr = serverTZ;
		writerRetResult(retStr, msgStr);
		return null;
	}

	/**
	 * 时区值转换为键，如 +0530 转为 UTC+530_+0530
	 */
	public String getTZKeyByVal(String tzVal)
	{
		// Expects a signed four-digit offset. "+0530" gives 530, minutes "30", hours 5, key
		// "UTC+530_+0530". "-0800" gives no minute part, key "UTC-8_-0800". Non-numeric input
		// throws NumberFormatException.
		int tempNum = Integer.parseInt(tzVal);
		String deliveryVal = "";
		if (tempNum % 100 != 0)
		{
			deliveryVal = Math.abs(tempNum % 100) + "";
		}
		// The sign is copied from the first character of tzVal, not from tempNum.
		return "UTC" + tzVal.substring(0, 1) + (Math.abs(tempNum / 100)) + deliveryVal + "_" + tzVal;
	}
	
	/**
	 * 获取设备RS485参数列表
	 * @param id
	 * @param request
	 * @return
	 */
    public String getDevRS485Param(Object id, HttpServletRequest request) {
    	String ret = "";
    	AccDevice dev = (AccDevice) biz.get(Integer.parseInt(id.toString()));
		// Both port and address must be set; otherwise the result is an empty string. Example:
		// "COM1(2) 38400".
		if(dev.getComPort() != null && dev.getComAddress() != null){
			ret = String.format("COM%s(%s) %s", dev.getComPort(), dev.getComAddress(), dev.getBaudrate());
		}
        return ret;
		
	}
    /**
     * 按连接状态筛选设备，获取可升级固件的设备名称
     * @return
     */
	public String getDevIdsByUpgradeFirmware(){
			String type = request.getParameter("type");
			String checkOffline = request.getParameter("checkOffline");
			// Without a type, no request attributes are set.
			if (type == null || type.isEmpty()) {
				return null;
			}
			// idsArr is inherited state, filled before this action runs.
			List<AccDevice> list = biz.findIn("id", idsArr);
			Map<String, String> devNameMap = new HashMap<String, String>();
			StringBuffer disabledDevName = new StringBuffer("");
			StringBuffer offlineDevName = new StringBuffer("");
			StringBuffer supportDevFun = new StringBuffer("");
			AccDevice dev = null;
			StringBuffer sb = new StringBuffer();
			
			// A device takes the family of the first pattern that matches. HashMap order is
			// unspecified, so no name should match two patterns.
			Map<String, String> regExMap = new HashMap<String, String>();
			// 解析设备名称
			regExMap.put("(?i)(Inbio)(1|2|4)60", "InBioX60"); // InBio460/260/160
			regExMap.put("(?i)(Inbio)(2|4)80", "InBioX80"); // InBio480/280
			regExMap.put("(?i)(C)3-(1|2|4)00", "C3"); // C3-400/200/100
			regExMap.put("(?i)(K)2-(1|2|4)00", "K2"); // K2-400/200/100
			regExMap.put("^F20", "F20"); 
			regExMap.put("^TF2000", "TF2000");
			regExMap.put("^TA1200", "TA1200");
			regExMap.put("^FV300", "FV300");
			regExMap.put("^V300", "V300");
			// 按连接状态筛选设备
			for (int i = 0; i < list.size(); i++) {
				dev = list.get(i);
				// State 1 devices are kept and grouped by family. State 2 devices are listed as
				// disabled. Any other state is listed as offline, unless checkOffline is set, in
				// which case the raw name is kept instead.
				if (AccDeviceUtil.getDevConnectState(dev.getSn()) == 1) {
					String name = dev.getDeviceName();
					String value = name;
					for (String regEx : regExMap.keySet()) {
						if (Pattern.compile(regEx).matcher(dev.getDeviceName()).find()) {
							name = regEx;
							value = regExMap.get(regEx);
							break;
						}
					}
					sb.append(dev.getId()).append(",");
					devNameMap.put(name, value);
				} else {
					if (AccDeviceUtil.getDevConnectState(dev.getSn()) == 2) {
						disabledDevName.append(dev.getAlias()).append(",");
					} else {
						if (Validator.isNotNull(checkOffline)) { // 检测设备状态时保留其设备名称
							String name = dev.getDeviceName();
							String value = name;
							devNameMap.put(name, value);
						} else {
							offlineDevName.append(dev.getAlias()).append(",");
						}
					}
					// Stepping i back after removal keeps the next element from being skipped.
					list.remove(i--);
				}
			}

			StringBuffer devName = new StringBuffer("");
			boolean isNeed = false;
			for (String key : devNameMap.keySet()) {
				devName.append(devNameMap.get(key)).append(":");
				int innerLen = list.size();
				for (int j = 0; j < innerLen; j++) {
					// Keys are either a pattern or a raw device name. The equals test catches raw
					// names that do not match as a pattern.
					if (Pattern.compile(key).matcher(list.get(j).getDeviceName()).find() || key.equals(list.get(j).getDeviceName())) {
						if (AccDeviceUtil.getDevConnectState(list.get(j).getSn()) == 1) {
							isNeed = true;
							devName.append(list.get(j).getAlias()+"&"+list.get(j).getId()).append(",");
						}
					}
				}

				if (isNeed) {
					devName.append(";");
				} else {
					if (devName.indexOf(";") < 0) {
						devName = new StringBuffer("");
					} else {
						devName.substring(0, devName.lastIndexOf(";") - 1);
					}
				}
			}
			
			// Each buffer ends with a trailing separator, which is cut off here. devicesName looks
			// like "InBioX60:Door1&3,Door2&5,;C3:Gate&7,", and its final character is cut as well.
			request.setAttribute("retIds", sb.toString().equals("")?"":sb.substring(0,sb.length()-1));
			request.setAttribute("devicesName", devName.toString().equals("")?"":devName.substring(0,devName.length()-1));
			request.setAttribute("disabledDevName", disabledDevName.toString().equals("")?"":disabledDevName.substring(0,disabledDevName.length()-1));
			request.setAttribute("offlineDevName", offlineDevName.toString().equals("")?"":offlineDevName.substring(0,offlineDevName.length()-1));
			request.setAttribute("supportDevFun", supportDevFun.toString().equals("")?"":supportDevFun.substring(0,supportDevFun.toString().length()-1));
		if(Validator.isNotNull(checkOffline)) {
			request.setAttribute("checkOffline", checkOffline);
		}
			return type;
	}
	
	@LogDB(items = { @LogDBItem(idsNameInReq = "id", entityClass = "AccDevice", entityFields = { "alias", "sn" }) })
	public String updateNetConnectMode(){
		String devId = request.getParameter("id");
		if(Validator.isNotNull(devId)){
			// The value is cast to byte, so an unknown or out-of-range mode yields null and is
			// rejected before any command is sent.
			int mode = Integer.valueOf(request.getParameter("netConnectMode"));
			AccDevice dev = (AccDevice) biz.get(Integer.parseInt(devId));
			
			CmdNetConnectMode netConnectMode = CmdNetConnectMode.getNetConnectModeByValue((byte)mode);
			if (netConnectMode == null) {
				throw new ZKBusinessException("${common_commStatus_dataParamError}");
			}
			try {
				String wirelessSSID = request.getParameter("wirelessSSID");
				String wirelessKey = request.getParameter("wirelessKey");
				int cmdId = accDevCmdBiz.setNetConnectMode("acc", dev, netConnectMode.param(), wirelessSSID, wirelessKey);
				// The reboot is queued right after the mode change. Options are stored only if the
				// mode command then reports a result of zero or more within the wait of 20.
				accDevCmdBiz.reboot("acc", dev);
				JSONObject retJson = accDevOpBiz.getCmdRet(String.valueOf(cmdId), 20);
				JSONObject obj = retJson.getJSONObject(String.valueOf(cmdId));
				if(obj.getInt("result") >= 0){
					accDeviceOptionBiz.setDevOptValByName(dev, "NetConnectMode", String.valueOf(netConnectMode.value()));
					if(netConnectMode == CmdNetConnectMode.ModeWIFI){
						// SSID and key are stored only for the Wi-Fi mode.
						accDeviceOptionBiz.setDevOptValByName(dev, "WirelessSSID", wirelessSSID);
						accDeviceOptionBiz.setDevOptValByName(dev, "WirelessKey", wirelessKey);
					}
				}
			} catch (Exception e) {
				// Failures are only logged, and the client still gets a normal reply.
				logger.info(e);
			}
		}
		writerRetResult(retStr, msgStr);
		return null;
	}
	
	/**
	 * 切换网络测试
	 * */
	public String switchNetWorkTest()
	{
		if (Validator.isNotNull(id)) 
		{
			byte current = Byte.valueOf(request.getParameter("currentMode"));
			byte mode = Byte.valueOf(request.getParameter("netConnectMode"));
			
			CmdNetConnectMode currentMode = CmdNetConnectMode.getNetConnectModeByValue(current);
			CmdNetConnectMode netConnectMode = CmdNetConnectMode.getNetConnectModeByValue(mode);
			if (netConnectMode == null) 
			{
				throw new ZKBusinessException("${common_commStatus_dataParamError}");
			}
			AccDevice dev =  (AccDevice)biz.get(id);
			if(netConnectMode == CmdNetConnectMode.ModeWIFI)
			{
				String wirelessSSID = request.getParameter("wirelessSSID");
				String wirelessKey = request.getParameter("wirelessKey");
				// For a Wi-Fi target, the temporary credentials are sent ahead of the switch test
				// command.
				accDevCmdBiz.setTempWIFI("acc", dev,  wirelessSSID, wirelessKey);
			}
			int cmdId = accDevCmdBiz.switchNetWorkTest("acc", dev, CmdNetConnectMode.getSwitchNetWorkParam(currentMode, netConnectMode));
			// The command id goes back to the client, which polls getCmdResultById with type
			// testNetConnect.
			writerRetData(retStr, msgStr, cmdId);
		}
		else
		{
			writerRetResult(retStr, msgStr);
		}
		
		return null;
	}
	
	/**
	 * 获取命令执行结果
	 * @return
	 */
	public String getCmdResultById() {
		try {
			String cmdId = request.getParameter("cmdId");
			if (Validator.isNotNull(cmdId)) {
				JSONObject retJson = accDevOpBiz.getCmdRet(cmdId, 60);
				JSONObject obj = retJson.getJSONObject(cmdId);
				String type = request.getParameter("type");
				if("identityCard".equals(type)) { //获取身份证信息时，处理消息格式
					// Card data is read only for a positive result. It is stored under a key built
					// from the command id, and only the first element of its data array is used.
					if(obj.getInt("result") > 0) {
						String key = "Identity_Card_Info_" + cmdId;
						JSONObject jsonData = AccRedisUtil.getJson(key);
						
						if(jsonData != null && jsonData.has("data")) {
							JSONArray jsonArray = jsonData.getJSONArray("data");
							JSONObject jsonObject = jsonArray.getJSONObject(0);
							obj.put("identityCardInfo", jsonObject);
						}
					}
				}else if("testNetConnect".equals(type)) { //网络测试
					if(obj.getInt("result") != 0) {
						// -2 maps to 500 and any other nonzero result maps to 400. A result of 0
						// leaves retStr as it is.
						if( obj.getInt("result") == Integer.valueOf("-2").intValue() ) {
							retStr = "500";
						}else { //其他错误
							retStr = "400";
						}
					}
				}
				writerRetData(retStr, msgStr, obj);
			} else {
				writerRetResult(retStr, msgStr);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
			// On a JSON error the reply carries no command data.
			writerRetResult(retStr, msgStr);
		}

		return null;
	}
	
	
}
