package com.zk.acc.biz.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.zk.acc.bean.AccDoorAndReaderBean;
import com.zk.acc.bean.AccPersonOptBean;
import com.zk.acc.biz.IAccAuxInBiz;
import com.zk.acc.biz.IAccAuxOutBiz;
import com.zk.acc.biz.IAccCombOpenDoorBiz;
import com.zk.acc.biz.IAccDSTimeBiz;
import com.zk.acc.biz.IAccDealDevCQDataBiz;
import com.zk.acc.biz.IAccDevCmdBiz;
import com.zk.acc.biz.IAccDevLogicBiz;
import com.zk.acc.biz.IAccDevOpBiz;
import com.zk.acc.biz.IAccDeviceAuthorizeBiz;
import com.zk.acc.biz.IAccDeviceBiz;
import com.zk.acc.biz.IAccDeviceEventBiz;
import com.zk.acc.biz.IAccDeviceOptionBiz;
import com.zk.acc.biz.IAccDeviceVerifyModeBiz;
import com.zk.acc.biz.IAccDoorBiz;
import com.zk.acc.biz.IAccFilterBiz;
import com.zk.acc.biz.IAccGlobalLinkageBiz;
import com.zk.acc.biz.IAccGlobalVerifyBiz;
import com.zk.acc.biz.IAccHolidayBiz;
import com.zk.acc.biz.IAccLevelBiz;
import com.zk.acc.biz.IAccQueryDevRuleBiz;
import com.zk.acc.biz.IAccReaderBiz;
import com.zk.acc.biz.IAccTimeSegBiz;
import com.zk.acc.biz.IAccTransactionBiz;
import com.zk.acc.dao.IAccDeviceDao;
import com.zk.acc.entity.AccAuxIn;
import com.zk.acc.entity.AccAuxOut;
import com.zk.acc.entity.AccDSTime;
import com.zk.acc.entity.AccDevice;
import com.zk.acc.entity.AccDeviceAuthorize;
import com.zk.acc.entity.AccDeviceEvent;
import com.zk.acc.entity.AccDeviceOption;
import com.zk.acc.entity.AccDeviceVerifyMode;
import com.zk.acc.entity.AccDoor;
import com.zk.acc.entity.AccLevel;
import com.zk.acc.entity.AccReader;
import com.zk.acc.innerinvoke.AccDeviceInnerInvokeAbstract;
import com.zk.acc.innerinvoke.AccInnerInvokeAbstract;
import com.zk.acc.innerinvoke.AccIvideoInnerInvokeAbstract;
import com.zk.acc.resources.AccCmdRouter;
import com.zk.acc.util.AccConstUtil;
import com.zk.acc.util.AccDataUtil;
import com.zk.acc.util.AccDeviceUtil;
import com.zk.acc.util.AccGetLocalIpAddrUtil;
import com.zk.acc.util.AccRedisHandle;
import com.zk.acc.util.AccRedisUtil;
import com.zk.auth.util.AuthOperateUtil;
import com.zk.auth.util.AuthPermUtil;
import com.zk.base.biz.IBaseAreaBiz;
import com.zk.base.biz.IBaseAreaExtBiz;
import com.zk.base.biz.IBaseMapPosBiz;
import com.zk.base.entity.BaseArea;
import com.zk.base.util.BaseStringUtil;
import com.zk.base.util.InvokeUtil;
import com.zk.base.util.JSONObjectUtil;
import com.zk.bll.bean.BllCmdDigest;
import com.zk.bll.bean.DevCQDataBean;
import com.zk.bll.biz.impl.DeviceBiz;
import com.zk.bll.util.BllCommonUtil;
import com.zk.bll.util.BllDataUtil;
import com.zk.cmd.protocol.CmdCommType;
import com.zk.cmd.protocol.CmdDigest;
import com.zk.cmd.protocol.CmdEgg;
import com.zk.cmd.reader.CmdReaderGenerator;
import com.zk.common.exception.ZKBusinessException;
import com.zk.common.guard.LicenseCheckUtil;
import com.zk.common.util.ConstUtil;
import com.zk.common.util.ConverterUtil;
import com.zk.common.util.DictionaryMemoryUtils;
import com.zk.common.util.PageUtil;
import com.zk.common.util.ProcessUtil;
import com.zk.common.util.PropertiesUtil;
import com.zk.common.util.SQLUtil;
import com.zk.common.util.StringUtil;
import com.zk.common.util.Validator;
import com.zk.vid.biz.IVidChannel2EntityBiz;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.Validate;
import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring service whose dao field and generic helpers (save, get, findIn, findBy, deleteByIds,
 * merge) come from DeviceBiz, typed here to AccDevice and IAccDeviceDao. The class keeps no
 * per-call state of its own apart from the shared dictionary: device data lives in database rows,
 * in device option rows, or in cache entries reached through AccRedisUtil.
 */
@Service
public class AccDeviceBiz extends DeviceBiz<AccDevice, IAccDeviceDao> implements IAccDeviceBiz {
	/**
	 * Singleton dictionary used only on the command-failure paths. There it turns a numeric
	 * command result into text through its "commStatus" map, and the raw number is shown when that
	 * map has no entry for the code.
	 */
	private DictionaryMemoryUtils dictionary = DictionaryMemoryUtils.getInstance();
	
	// 日志
	public static Logger logger = Logger.getLogger(AccDeviceBiz.class);
	@Autowired
	private IAccLevelBiz accLevelBiz;
	@Autowired
	private IAccDevLogicBiz accDevLogicBiz;
	@Autowired
	private IAccDevOpBiz accDevOpBiz;
	@Autowired
	private IAccGlobalLinkageBiz accGlobalLinkageBiz;
	@Autowired
	private IAccGlobalVerifyBiz accGlobalVerifyBiz;
	@Autowired
	private IAccDeviceOptionBiz accDeviceOptionBiz;
	@Autowired
	private IAccDevCmdBiz accDevCmdBiz;
	@Autowired
	private IAccDoorBiz accDoorBiz;
	@Autowired
	private IAccReaderBiz accReaderBiz;
	@Autowired
	private IAccAuxInBiz accAuxInBiz;
	@Autowired
	private IAccAuxOutBiz accAuxOutBiz;
	@Autowired
	private IAccDeviceEventBiz accDeviceEventBiz;
	@Autowired
	private IAccDeviceVerifyModeBiz accDeviceVerifyModeBiz;
	@Autowired
	private IBaseAreaBiz baseAreaBiz;
	@Autowired
	private IBaseMapPosBiz baseMapPosBiz;
	@Autowired
	private IVidChannel2EntityBiz vidChannel2EntityBiz;
	/**
	 * Only delDevHandle uses this, and it is told about the raw id string first, before the module
	 * dependency checks can refuse the deletion.
	 */
	@Autowired
	private AccInnerInvokeAbstract accInnerInvoke;
	@Autowired
	private IAccDSTimeBiz accDSTimeBiz;
	@Autowired
	private IAccFilterBiz accFilterBiz;
	@Autowired
	private IAccCombOpenDoorBiz accCombOpenDoorBiz;
	@Autowired
	private IAccQueryDevRuleBiz accQueryDevRuleBiz;
	@Autowired
	private IBaseAreaExtBiz baseAreaExtBiz;
	@Autowired
	private IAccTimeSegBiz accTimeSegBiz;
	@Autowired
	private IAccHolidayBiz accHolidayBiz;
	@Autowired
	private IAccTransactionBiz accTransactionBiz;
	@Autowired
	private IAccDealDevCQDataBiz accDealDevCQDataBiz;
	@Autowired
	private IAccDeviceAuthorizeBiz accDeviceAuthorizeBiz;
	/**
	 * Used by delDevice to remove the records that depend on one device before its map, video and
	 * cache links are cleared.
	 */
	@Autowired
	private AccDeviceInnerInvokeAbstract accDeviceInnerInvoke;
	@Autowired
	private AccIvideoInnerInvokeAbstract accIvideoInnerInvoke;
	/**
	 * Concrete person service, used here for biophoto counts in queryDevUsage and for resending
	 * every person with privilege 0 in clearAdministrator.
	 */
	@Autowired
	private AccPersonBiz accPersonBiz;

	/**
	 * 设备信息同步
	 */
	@Override
	public String updateDevInfo(JSONObject devInfo) {
		// Registers a device described by a JSON payload, or refreshes an existing device with the
		// same SN, and returns "success" or "failed". addDev and setPushDevice both compare the
		// result against that exact string. Any exception, including a required key that getString
		// or getInt cannot find, is logged and turned into "failed" instead of being thrown.
		try {
			logger.info("----AccDevice addDevInfo---begin----" + devInfo.getString("SN"));
			BaseArea baseArea = new BaseArea();
			// The lookup by SN picks the branch: null means a new device is built from the
			// payload, and otherwise only a few fields of the stored row are touched.
			AccDevice device = dao.findUniqueBy("sn", devInfo.getString("SN"));
			
			if (device == null) {
				//判断License
				short commType = (short) devInfo.getInt("CommType");
				short machineType = (short) devInfo.getInt("MachineType");
				// Only commType 3, counted as push by getAfterLicensedCount, is checked, and
				// machineType 40 is exempt. The counts include one extra device and one extra
				// door. For example, 5 push devices and 12 push doors become 6 and 13 before they
				// are compared against the PUSH license.
				if (commType == 3 && machineType != 40) {
					Map<String, Integer> countMap = getAfterLicensedCount(1, 1, (short) 3);
					logger.info("--------------------------pull license:" + LicenseCheckUtil.getDeviceCount(LicenseCheckUtil.LicenseModule.PULL));
					logger.info("--------------------------push license:" + LicenseCheckUtil.getDeviceCount(LicenseCheckUtil.LicenseModule.PUSH));
					logger.info("-------------0=hy-1=gn-------------language:" + LicenseCheckUtil.getLanguagePack());

					LicenseCheckUtil.ResultCode resultCode = LicenseCheckUtil.isCountOutRangeAcc(LicenseCheckUtil.LicenseModule.PUSH, countMap);
					logger.info("-------------add push dev-------------resultCode:" + resultCode);
					if (LicenseCheckUtil.ResultCode.SUCCESS != resultCode) {
						logger.info("-------pushDev_acc" + devInfo.getString("SN") + " auto add failed for license, and " + "licenseCount is " + LicenseCheckUtil.getDeviceCount(LicenseCheckUtil.LicenseModule.PUSH) + ", "
								+ "current pushGateCount is " + getBeforeLicensedCount().get("pushGateCount") + ", " + "current pushDevCount is " + getBeforeLicensedCount().get("pushDevCount"));
						// The device is refused before anything is saved. The log line calls
						// getBeforeLicensedCount twice to report the current push door and device
						// counts.
						return "failed";
					}
				}

				device = new AccDevice();
				
				if (devInfo.has("ParentSN")) {
					// The parent must already be stored under ParentSN; a null parent makes the
					// following calls throw, which ends in "failed". The child SN is authorized on
					// the parent with flag 2, and the parent's cached Device_Authorize_ entry is
					// deleted.
					AccDevice parentDev = dao.findUniqueBy("sn", devInfo.getString("ParentSN"));
					device.setParentDevice(parentDev);
					accDevCmdBiz.authorizeChildDevice(parentDev, Lists.newArrayList(devInfo.getString("SN")), (byte) 2, true);
					AccRedisUtil.del("Device_Authorize_" + parentDev.getSn());
				}
				
				
				// Temporary registration info cached by SN may be null. When present it supplies
				// defaults for iconType, devName, door4ToDoor2 and areaId that the payload can
				// override.
				Map<String, String> tempInfo = AccRedisUtil.getAuthDeviceTempInfoBySn(devInfo.getString("SN"));
				device.setMachineType(machineType);
				if (tempInfo != null && tempInfo.get("iconType") != null) {
					device.setIconType(Short.valueOf(tempInfo.get("iconType")));
				}
				//非串口设备时，设置IP
				if (commType != 2) {
					// For every comm type except 2, the alias is taken from the payload Alias
					// first, then the cached devName, then the IPAddress. IpPort is stored only
					// when the payload carries it.
					device.setIpAddress(devInfo.getString("IPAddress"));
					if(devInfo.has("IpPort")){
						device.setIpPort(devInfo.getInt("IpPort"));
					}
					if (devInfo.has("Alias")){
						device.setAlias(devInfo.getString("Alias"));
					}else {
						if (tempInfo != null && tempInfo.get("devName") != null) {
							device.setAlias(tempInfo.get("devName").toString());
						} else {
							device.setAlias(devInfo.getString("IPAddress"));
						}
					}
				} else {
					// For commType 2 the default alias joins port and address, so ComPort "1" and
					// ComAddress "3" give "COM1_3"; a payload Alias still wins. ComPort, Baudrate
					// and ComAddress are required here.
					String alias = String.format("COM%s_%s", devInfo.getString("ComPort"), devInfo.getString("ComAddress"));
					device.setAlias(devInfo.has("Alias") ? devInfo.getString("Alias") : alias);
					device.setComPort((short) devInfo.getInt("ComPort"));
					device.setBaudrate(devInfo.getInt("Baudrate"));
					device.setComAddress((short) devInfo.getInt("ComAddress"));
				}
				//四门二门或标准设备
				if ((devInfo.has("Alias") && "1".equals(devInfo.getString("door4ToDoor2")))||(tempInfo != null&&"1".equals(tempInfo.get("door4ToDoor2")))) {
					device.setAcpanelType((short) 4);
					device.setFourToTwo(true);
				}else {
					device.setAcpanelType(Short.parseShort(devInfo.getString("LockCount")));
					device.setFourToTwo(false);
				}
				// machineType 101 overrides acpanelType with ACCESS_CONTROL_DEVICE, even after the
				// four-to-two choice. machineType 301 resets the alias to the payload Alias or the
				// SN, which replaces the IP or COM default chosen above.
				if (machineType == 101) {
					device.setAcpanelType(AccConstUtil.ACCESS_CONTROL_DEVICE);
				}else {
					//未指定别名时，设备名称默认为设备SN
					if (machineType == 301) {
						device.setAlias(devInfo.has("Alias") ? devInfo.getString("Alias") : devInfo.getString("SN"));
					}
				}
				device.setSn(devInfo.getString("SN"));
				device.setDeviceName(devInfo.getString("~DeviceName"));
				device.setCommType(commType);
				// CommPwd is optional and defaults to an empty string. GATEIPAddress, NetMask,
				// FirmVer and ~DeviceName are read with getString and must be present.
				String commPwd = devInfo.has("CommPwd") ? devInfo.getString("CommPwd") : "";
				device.setCommPwd(commPwd);
				device.setGateway(devInfo.getString("GATEIPAddress"));
				device.setSubnetMask(devInfo.getString("NetMask"));
				device.setFwVersion(devInfo.getString("FirmVer"));
				
				// A payload IconType overrides the cached iconType because it is applied
				// afterwards.
				if (devInfo.has("IconType")) {
					device.setIconType(Short.valueOf(devInfo.getString("IconType")));
				}
				
				// Area precedence is payload BaseArea, then the cached areaId, then 1. For
				// example, with no BaseArea and a cached areaId of "5", the device goes to area 5.
				int pushAreaId = 1;
				if (tempInfo != null && tempInfo.get("areaId") != null) {
					pushAreaId = Integer.parseInt(tempInfo.get("areaId").toString());
				}
				int areaId = devInfo.has("BaseArea") ? devInfo.getInt("BaseArea") : pushAreaId;
				baseArea.setId(areaId);
				device.setBaseArea(baseArea);
				device.setEnabled(true);
				device.setIsRegistrationDevice(false);
				device.setTimeZone(devInfo.has("TimeZone")?devInfo.getString("TimeZone"):"");
				
				logger.info("----device added to the database--- begin----" + devInfo.getString("SN"));
				// The device row is saved before options, doors, readers, auxiliary points and
				// events, because each of those is built with a reference to this device.
				dao.save(device);
				logger.info("----device added to the database---end----" + devInfo.getString("SN"));
				//保存设备参数
				logger.info("----AccDevice---addDevOpt(devInfo)----begin---" + devInfo.getString("SN"));
				Set<AccDeviceOption> deviceOptionSet = accDeviceOptionBiz.addDevOpt(devInfo, device);
				logger.info("----AccDevice---addDevOpt(devInfo)----end---" + devInfo.getString("SN"));
				
				// 获取多网卡配置信息
				if (accDeviceOptionBiz.getAccSupportFunListVal(devInfo, 28)) {
					accDevCmdBiz.getOptions(device, "~SerialNumber,IPAddress1,NetMask1,GATEIPAddress1", 60);
				}
				//添加门、读头、辅助输入、辅助输出
				List<AccDoor> doorList = null;
				List<AccAuxIn> auxInList = null;
				List<AccAuxOut> auxOutList = null;
				// addDoorAndReader builds both lists together. Doors are saved before readers,
				// which hang off them. The aux-in and aux-out lists are created and stored by
				// their own services.
				AccDoorAndReaderBean doorAndReaderBean = accDoorBiz.addDoorAndReader(devInfo, device);
				doorList = doorAndReaderBean.getAccdoorList();
				accDoorBiz.save(doorList);
				logger.info("Add a door");
				accReaderBiz.save(doorAndReaderBean.getAccReaderList());
				logger.info("Add the reader");
				auxInList = accAuxInBiz.addAuxIn(devInfo, device);
				logger.info("Add addAuxIn");
				auxOutList = accAuxOutBiz.addAuxOut(devInfo, device);
				logger.info("Add addAuxOut");
				
				// Each feature block first clears the device-side table and then, where a setter
				// follows, writes the current configuration. Clearing first keeps rows from an
				// earlier registration of the same hardware from surviving next to the new ones.
				if (accDeviceOptionBiz.getAccSupportFunListVal(devInfo, 26)) {
					accDevCmdBiz.setDevPropertyToDev(device);
					accDevCmdBiz.clearDataByTableFromDev(device, "DevParameters");
					accDevCmdBiz.clearDataByTableFromDev(device, "userauthorize");
					accDevCmdBiz.clearDataByTableFromDev(device, "firstcard");
					accDevCmdBiz.clearDataByTableFromDev(device, "multimcard");
					accDevCmdBiz.clearDataByTableFromDev(device, "inoutfun");
					accDevCmdBiz.clearDataByTableFromDev(device, "InputIOSetting");
				}

				if (accDeviceOptionBiz.getAccSupportFunListVal(devInfo, 17)) {
					accDevCmdBiz.clearDataByTableFromDev(device, "DoorProperty");
					accDevCmdBiz.setDoorPropertyToDev(device, doorList);
				}

				if (accDeviceOptionBiz.getAccSupportFunListVal(devInfo, 21)) {
					accDevCmdBiz.clearDataByTableFromDev(device, "DoorParameters");
				}

				if (accDeviceOptionBiz.getAccSupportFunListVal(devInfo, 18)) {
					accDevCmdBiz.clearDataByTableFromDev(device, "ReaderProperty");
				}
				
				if (accDeviceOptionBiz.getAccSupportFunListVal(devInfo, 19)) {
					accDevCmdBiz.clearDataByTableFromDev(device, "AuxIn");
					accDevCmdBiz.setAuxInToDev(device, auxInList);
				}

				if (accDeviceOptionBiz.getAccSupportFunListVal(devInfo, 20)) {
					accDevCmdBiz.clearDataByTableFromDev(device, "AuxOut");
					accDevCmdBiz.setAuxOutToDev(device, auxOutList);
				}
				// Event types and verify modes are derived from the payload and stored. Their
				// lists are attached to the entity below only when they are non-empty.
				List<AccDeviceEvent> deviceEventList = accDeviceEventBiz.addEvent(devInfo, device);
				logger.info("Add addEvent");
				List<AccDeviceVerifyMode> verifyModeList = accDeviceVerifyModeBiz.addVerifyMode(devInfo, device);
				logger.info("Add addVerifyMode");

				/** 推送设备下发验证参数，成功后记录AutoServerMode参数 */
				if (commType == 3) {
					// For push devices, verify parameters are issued with DISABLE. When the result
					// is 0 or more, the AutoServerMode option is set to DISABLE by updating the
					// first existing row or creating a type 2 row, the same logic as
					// updateAutoServerMode.
					int ret = accDevOpBiz.issueVerifyParamToDev(device, String.valueOf(AccConstUtil.DISABLE), "0", true);

					if (ret >= 0) {
						List<AccDeviceOption> autoServerModeOptionList = accDeviceOptionBiz.findBy(new String[] { "device.sn", "name" }, new Object[] { device.getSn(), "AutoServerMode" });
						
						if (autoServerModeOptionList.size() > 0) {
							AccDeviceOption autoServerModeOption = autoServerModeOptionList.get(0);
							autoServerModeOption.setValue(String.valueOf(AccConstUtil.DISABLE));
							accDeviceOptionBiz.merge(autoServerModeOption);
						} else {
							AccDeviceOption autoServerModeOption = new AccDeviceOption();
							autoServerModeOption.setDevice(device);
							autoServerModeOption.setName("AutoServerMode");
							autoServerModeOption.setValue(String.valueOf(AccConstUtil.DISABLE));
							autoServerModeOption.setType((short) 2);
							accDeviceOptionBiz.save(autoServerModeOption);
						}
					}
				}
				
				// The freshly built collections are attached to the in-memory entity only when
				// non-empty, so an empty list leaves the entity's existing collection in place.
				if (deviceOptionSet.size() > 0) {
					device.setOptionSet(deviceOptionSet);
				}
				
				if (doorList != null && doorList.size() > 0) {
					device.setDoorList(doorList);
				}
				
				if (auxInList != null && auxInList.size() > 0) {
					device.setAuxInSet(new HashSet<>(auxInList));
				}
				
				if (auxOutList != null&& auxOutList.size() > 0) {
					device.setAccAuxOutSet(new HashSet<>(auxOutList));
				}
				
				if (deviceEventList.size() > 0) {
					device.setEventSet(new HashSet<>(deviceEventList));
				}
				
				if (verifyModeList.size() > 0) {
					device.setVerifyModeSet(new HashSet<>(verifyModeList));
				}
			} else {
				// For an existing device, re-authorization happens only when the payload has
				// ParentSN and the row already has a parent. It uses the stored parent, not the
				// payload's ParentSN, and then refreshes options through updateDevOpt. Otherwise
				// the options are left untouched.
				if (devInfo.has("ParentSN") && device.getParentDevice() != null) {
					AccDevice parentDev = device.getParentDevice();
					device.setParentDevice(parentDev);
					accDevCmdBiz.authorizeChildDevice(parentDev, Lists.newArrayList(devInfo.getString("SN")), (byte) 2, true);
					AccRedisUtil.del("Device_Authorize_" + parentDev.getSn());
					accDeviceOptionBiz.updateDevOpt(devInfo, device);
				}
				// The alias is backfilled from the payload IPAddress only when the stored alias is
				// empty.
				if (Validator.isNull(device.getAlias())) {
					device.setAlias(devInfo.getString("IPAddress"));
				}
				int areaId = devInfo.has("BaseArea") ? devInfo.getInt("BaseArea") : 1;
				baseArea.setId(areaId);
				logger.info("----device added to the database----begin---" + devInfo.getString("SN"));
				dao.save(device);
				logger.info("----device added to the database----end----" + devInfo.getString("SN"));
			}
			logger.info("Save the device parameters");
			logger.info("----AccDevice---addDevInfo---end----" + devInfo.getString("SN"));
			return "success";
		} catch (Exception e) {
			// The log call needs its own try because reading SN again can itself throw a
			// JSONException when the key is what was missing.
			try {
				logger.error("updateDevInfo error sn=" + devInfo.getString("SN"), e);
			} catch (JSONException e1) {
				logger.error("Exception:", e1);
			}
			return "failed";
		}
	}

	/**
	 * 仅更新设备-参数信息
	 */
	@Override
	public String updateDevOptInfo(JSONObject devInfo) {
		// Writes every top-level key of the payload as a device option through setDevOptValByName,
		// including SN itself. An unknown SN returns "failed" without writing anything, and any
		// exception also ends in "failed".
		try {
			logger.info("----AccDevice updateDevOptInfo ---begin----" + devInfo.getString("SN"));
			AccDevice dev = dao.findUniqueBy("sn", devInfo.getString("SN"));
			if (dev == null) {
				return "failed";
			}
			Iterator<String> iterator = devInfo.keys();
			while (iterator.hasNext()) {
				String key = iterator.next();
				accDeviceOptionBiz.setDevOptValByName(dev, key, devInfo.getString(key));
			}
			return "success";
		} catch (Exception e) {
			try {
				logger.error("updateDevInfo error sn=" + devInfo.getString("SN"), e);
			} catch (JSONException e1) {
				logger.error("Exception:", e1);
			}
			return "failed";
		}
	}

	@Override
	public boolean updateDevOption(DevCQDataBean devOptBean) {
		try {
			// Parses the bean's data string as the option payload. The method returns true even
			// when no matching device exists, and any failure is rethrown wrapped in a
			// RuntimeException.
			JSONObject optJson = new JSONObject(devOptBean.getData());
			// 设备不存在，则不保存设备参数
			AccDevice device = dao.findUniqueBy("sn", devOptBean.getSn());
			// When the payload's ~SerialNumber differs from the SN in the bean, the lookup
			// switches to the payload's SN, so the options go to that device instead.
			if (optJson.has("~SerialNumber") && !devOptBean.getSn().equals(optJson.get("~SerialNumber"))) {
				device = dao.findUniqueBy("sn", optJson.get("~SerialNumber"));
			} 
			if (device != null) {
				// SN保持原样，不处理
				// 更新发生变化的设备参数
				String oldDevFWVer = device.getFwVersion();
				// Column-level fields such as firmware, network settings and panel type are copied
				// onto the entity and saved before the per-key option rows are written.
				device = updateDevOptions(device, optJson);
				save(device);
				Set<AccDeviceVerifyMode> verifyModeSet = new HashSet<>();
				Set<AccDeviceOption> deviceOptionSet = new HashSet<>();
				Iterator<String> optionKeys = optJson.keys();
				String key = null;
				while (optionKeys.hasNext()) {
					key = optionKeys.next();
					// 验证方式、事件类型比较特殊，需处理
					if ("VerifyStyles".equals(key)) {
						if (!optJson.getString(key).equals(accDeviceOptionBiz.getOptVal(device.getSn(), key))) {
							verifyModeSet = saveDevVerifyMode(optJson, device);
						}
					} else if ("EventTypes".equals(key)) {
						if (!optJson.getString(key).equals(accDeviceOptionBiz.getOptVal(device.getSn(), key))) {
							accDeviceEventBiz.saveDevEventType(optJson, device);
						}
					}
					// Every key, including VerifyStyles and EventTypes, also becomes or updates an
					// option row.
					AccDeviceOption deviceOption = saveDevOption(device, key, optJson.getString(key));
					if (Validator.isNotNull(deviceOption)) {
						deviceOptionSet.add(deviceOption);
					}
				}
				// The verify mode set is attached only when VerifyStyles changed and produced
				// modes. The option set holds every row returned by saveDevOption.
				if (verifyModeSet.size() > 0) {
					device.setVerifyModeSet(verifyModeSet);
				}
				if (deviceOptionSet.size() > 0) {
					device.setOptionSet(deviceOptionSet);
				}
			}
			return true;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Compares eight known keys with the entity's fields as strings and copies a payload value
	 * only when it differs. MachineType and LockCount are compared against the short field's
	 * toString, so "4" against (short) 4 counts as unchanged. The payload key ComPwd maps to
	 * commPwd. The same entity is returned.
	 */
	private AccDevice updateDevOptions(AccDevice device, JSONObject optJson) {
		try {
			String oldDevFWVer = device.getFwVersion();
			if (optJson.has("FirmVer") && !optJson.getString("FirmVer").equals(oldDevFWVer)) {
				device.setFwVersion(optJson.getString("FirmVer"));
				logger.info("FirmVer from " + oldDevFWVer + " to " + optJson.getString("FirmVer"));
			}
			if (optJson.has("IPAddress") && !optJson.getString("IPAddress").equals(device.getIpAddress())) {
				device.setIpAddress(optJson.getString("IPAddress"));
			}
			if (optJson.has("GATEIPAddress") && !optJson.getString("GATEIPAddress").equals(device.getGateway())) {
				device.setGateway(optJson.getString("GATEIPAddress"));
			}
			if (optJson.has("NetMask") && !optJson.getString("NetMask").equals(device.getSubnetMask())) {
				device.setSubnetMask(optJson.getString("NetMask"));
			}
			if (optJson.has("MachineType") && !optJson.getString("MachineType").equals(device.getMachineType().toString())) {
				device.setMachineType((short) optJson.getInt("MachineType"));
			}
			if (optJson.has("LockCount") && !optJson.getString("LockCount").equals(device.getAcpanelType().toString())) {
				device.setAcpanelType((short) optJson.getInt("LockCount"));
			}
			if (optJson.has("~DeviceName") && !optJson.getString("~DeviceName").equals(device.getDeviceName())) {
				device.setDeviceName(optJson.getString("~DeviceName"));
			}
			if (optJson.has("ComPwd") && !optJson.getString("ComPwd").equals(device.getCommPwd())) {
				device.setCommPwd(optJson.getString("ComPwd"));
			}
			return device;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	private AccDeviceOption saveDevOption(AccDevice device, String key, String value) {
		// Options are identified by the pair (device id, name). An existing row is merged only
		// when its value differs, so repeated identical reports cause no writes.
		String[] fieldName1 = { "device.id", "name" };
		Object[] objValue1 = { device.getId(), key };
		AccDeviceOption devOpt = accDeviceOptionBiz.findUniqueByProperties(fieldName1, objValue1);
		if (devOpt != null) {
			if (!devOpt.getValue().equals(value)) {
				// 设备参数变化
				devOpt.setValue(value);
				accDeviceOptionBiz.merge(devOpt);
			}
		} else {
			// 新增设备参数
			devOpt = new AccDeviceOption();
			devOpt.setDevice(device);
			devOpt.setName(key);
			devOpt.setValue(value);
			// A new row gets type 1 when its key is in DEV_COMM_KEY_PARAM_LIST and type 2 when it
			// is in DEV_FUN_KEY_PARAM_LIST. A key in neither list is saved with no type set.
			if (AccConstUtil.DEV_COMM_KEY_PARAM_LIST.contains(key)) {
				devOpt.setType((short) 1);
			} else if (AccConstUtil.DEV_FUN_KEY_PARAM_LIST.contains(key)) {
				devOpt.setType((short) 2);
			}
			accDeviceOptionBiz.save(devOpt);
		}
		return devOpt;
	}

	/**
	 * 处理验证方式
	 */
	private Set<AccDeviceVerifyMode> saveDevVerifyMode(JSONObject optJson, AccDevice device) {
		// Rebuilds the device's verify modes from the VerifyStyles value: every existing mode row
		// is deleted first, then new rows are saved and also collected into the returned set. A
		// JSON error is rethrown as a RuntimeException.
		Set<AccDeviceVerifyMode> verifyModeSet = new HashSet<>();
		try {
			// The old option is read before anything changes. Only whether it exists matters: with
			// an empty VerifyStyles and no earlier option, no defaults are written and the
			// returned set is empty.
			AccDeviceOption oldDevOpt = accDeviceOptionBiz.getDevOptValueBySnAndName(device.getSn(), "VerifyStyles");
			String verifyModeHex = optJson.getString("VerifyStyles");
			AccDeviceVerifyMode verifyMode = null;
			List<AccDeviceVerifyMode> verFMList = accDeviceVerifyModeBiz.findBy("device.sn", device.getSn());
			// 清除已有设备的验证方式
			accDeviceVerifyModeBiz.delete(verFMList);
			// 验证方式为空时，使用默认的验证方式
			if ("".equals(verifyModeHex)) {
				// An empty VerifyStyles selects a default list by device: machineType 101 uses
				// OLD_FP_VERIFY_MODE_ACD, a device without ~IsOnlyRFMachine support uses
				// OLD_FP_VERIFY_MODE_ACP, and the rest use OLD_VERIFY_MODE. Only modes that are
				// keys of VERIFY_MODE are saved.
				if (oldDevOpt != null) {
					List<Integer> tempList = new ArrayList<>();
					// ACD
					if (device.getMachineType().shortValue() == 101) {
						tempList.addAll(AccConstUtil.OLD_FP_VERIFY_MODE_ACD);
					// ACP
					} else if (!accDeviceOptionBiz.isSupportFun(device.getSn(), "~IsOnlyRFMachine")) {
						tempList.addAll(AccConstUtil.OLD_FP_VERIFY_MODE_ACP);
					} else {
						tempList.addAll(AccConstUtil.OLD_VERIFY_MODE);
					}
					for (Integer mode : tempList) {
						// 保存默认的验证方式
						if (AccConstUtil.VERIFY_MODE.containsKey(mode)) {
							String name = AccConstUtil.VERIFY_MODE.get(mode);
							verifyMode = new AccDeviceVerifyMode(Short.valueOf(mode.shortValue()), name == "" ? ConstUtil.VERIFY_MODE_UNDEFINED : name, device);
							verifyModeSet.add(verifyMode);
							accDeviceVerifyModeBiz.save(verifyMode);
						}
					}
				}
			} else {
				// 解析16进制字符串，1为有效的验证方式
				char[] binaryArry = AccDeviceUtil.getBinary(verifyModeHex);
				// Position i of the char array from AccDeviceUtil.getBinary becomes verify number
				// i when it holds '1' and i is a key of VERIFY_MODE. For example, an array "0110"
				// yields modes 1 and 2 if both are mapped.
				for (int i = 0; i < binaryArry.length; i++) {
					if (binaryArry[i] == '1') {
						if (AccConstUtil.VERIFY_MODE.containsKey(i)) {
							String name = AccConstUtil.VERIFY_MODE.get(i);
							verifyMode = new AccDeviceVerifyMode(Short.valueOf((short) i), name == "" ? ConstUtil.VERIFY_MODE_UNDEFINED : name, device);
							verifyModeSet.add(verifyMode);
							accDeviceVerifyModeBiz.save(verifyMode);
						}
					}
				}
			}
			
			return verifyModeSet;
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Deletes the devices in a comma-separated id string. In order, it notifies the inner invoke,
	 * refuses with code "500" when the park or att module reports the devices in use, clears
	 * Wiegand-reader references to them, removes each device's dependents with children first,
	 * unlinks from parents, deletes rows, and finally drops router cache entries for every deleted
	 * SN in one call.
	 */
	@Override
	public void delDevHandle(String ids) {
		// 删除设备前的内部调用
		accInnerInvoke.delAccDevice(ids);
		// 删除设备前查询园区模块依赖
		if (AuthOperateUtil.isExistInSystemModule("park")) {
			// The park module is called by reflection through the bean name "parkAccDoorBiz" only
			// when that module is installed. A non-null returned string is the message that blocks
			// the deletion.
			String ret = (String) InvokeUtil.invokeObjMethod("parkAccDoorBiz", "isUseAccDevice", new Class[] { String.class }, new Object[] { ids }, true);
			if (Validator.isNotNull(ret)) {
				throw new ZKBusinessException("500", ret);
			}
		}
		if (AuthOperateUtil.isExistInSystemModule("att")) {
			// Same check against the att module, which takes an extra "0" argument. Its non-null
			// message also aborts before anything is deleted.
			String ret = (String)InvokeUtil.invokeObjMethod("attPointBiz", "isUseDevice", new Class[]{String.class,String.class}, new Object[]{ids, "0"}, true);
			if (Validator.isNotNull(ret)) {
				throw new ZKBusinessException("500", ret);
			}
		}
		//删除前把所有当做韦根读头的设备去除韦根读头信息
		List<AccDevice> wgDevList = dao.getAsWGReaderDevByDevId(StringUtil.stringToList(ids));
		for (AccDevice wgDev : wgDevList) {
			wgDev.setWgReaderId(null);
			dao.merge(wgDev);
			accLevelBiz.delLevelByDevId(wgDev.getId());
		}
		StringBuffer sn = new StringBuffer();
		List<AccDevice> devList = dao.findIn("id", StringUtil.stringToList(ids));
		StringBuffer parentIds = new StringBuffer();
		StringBuffer devIds = new StringBuffer();
		// A device with children has each child's dependents removed and the child's SN recorded,
		// and its own id goes to parentIds. A childless device's id goes to devIds.
		for (AccDevice dev : devList) {
			if (!dev.getChildDevices().isEmpty()) {
				for (AccDevice childDev : dev.getChildDevices()) {
					sn.append(childDev.getSn() + ",");
					delDevice(childDev);
				}
				parentIds.append(dev.getId() + ",");
			} else {
				devIds.append(dev.getId() + ",");
			}
			// A device whose SN is already in the buffer was handled as the child of an earlier
			// parent in this batch and is skipped. For example, with ids "1,2" where 2 is a child
			// of 1, device 2 is cleaned only once. Otherwise it is cleaned and detached from its
			// parent on both the server and the parent device.
			if (sn.indexOf(dev.getSn()) == -1) {
				sn.append(dev.getSn() + ",");
				delDevice(dev);
				AccDevice parentDev = dev.getParentDevice();
				if (parentDev != null) {
					parentDev.getChildDevices().remove(dev);
					accDevCmdBiz.delChildDevice(parentDev, dev.getSn());
				}
			}
		}
		// Childless devices are deleted by id before devices that had children. The regex strips
		// the trailing comma, so "3,5," becomes ["3","5"].
		if (devIds.length() > 0) {
			deleteByIds(devIds.toString().replaceAll(",$", "").split(","));
		}
		if (parentIds.length() > 0) {
			deleteByIds(parentIds.toString().replaceAll(",$", "").split(","));
		}
		// All collected SNs are passed to the router in one comma-joined string, with the trailing
		// comma removed.
		new AccCmdRouter().delDevInfo(sn.toString().substring(0, sn.length() - 1));
	}

	/**
	 * Removes everything attached to one device except its row: dependent records, map positions,
	 * video channel bindings, global linkage and global verify cache data, link info in the cache,
	 * its authorize record and its ivideo control entities. delDevHandle and updateParentDevice
	 * call it and then delete or keep the row themselves.
	 */
	private void delDevice(AccDevice dev) {
		// 删除设备依赖关系
		accDeviceInnerInvoke.del(dev);
		// 删除地图资源
		delDoorAndAuxOfMap(dev);
		// 删除通道绑定
		delChannelBind(dev);
		// 删除全局联动缓存数据
		accGlobalLinkageBiz.delDevOfGLinkFromCache(dev);
		// 删除全局验证缓存数据
		accGlobalVerifyBiz.delAdvanceDataFromCache(dev);
		// 删除推送设备在Redis中的关联关系信息
		AccRedisHandle.delDevLinkInfo(dev);
		
		AccDeviceAuthorize accDeviceAuthorize = accDeviceAuthorizeBiz.findUniqueBy("sn", dev.getSn());

		if (accDeviceAuthorize != null) {
			accDeviceAuthorizeBiz.delete(accDeviceAuthorize);
		}
		// 门禁设备删除时删除该设备的联动或者是被联动信息
		accIvideoInnerInvoke.delIvideoControlEntityByDevSn(dev.getSn());
	}

	/**
	 * Map positions are removed per entity type, keyed by simple class name, for doors, aux inputs
	 * and aux outputs. An empty id set skips the call for that type.
	 */
	private void delDoorAndAuxOfMap(AccDevice dev) {
		Set<Integer> delIdSet = new HashSet<>();
		for (AccDoor door : dev.getDoorList()) {
			delIdSet.add(door.getId());
		}
		if (delIdSet.size() > 0) {
			baseMapPosBiz.delMapPosByEntityId(ConverterUtil.collConvertStr(delIdSet), AccDoor.class.getSimpleName());
		}
		delIdSet = new HashSet<>();
		for (AccAuxIn auxIn : dev.getAuxInSet()) {
			delIdSet.add(auxIn.getId());
		}
		if (delIdSet.size() > 0) {
			baseMapPosBiz.delMapPosByEntityId(ConverterUtil.collConvertStr(delIdSet), AccAuxIn.class.getSimpleName());
		}
		delIdSet = new HashSet<>();
		for (AccAuxOut auxOut : dev.getAccAuxOutSet()) {
			delIdSet.add(auxOut.getId());
		}
		if (delIdSet.size() > 0) {
			baseMapPosBiz.delMapPosByEntityId(ConverterUtil.collConvertStr(delIdSet), AccAuxOut.class.getSimpleName());
		}
	}

	/**
	 * The device's own channel binding is always removed. Reader bindings are collected through
	 * each door's reader list, and aux-in bindings are collected from the device; an empty set
	 * skips its call.
	 */
	private void delChannelBind(AccDevice dev) {

		Set<Integer> delIdSet = new HashSet<>();
		delIdSet.add(dev.getId());
		vidChannel2EntityBiz.delByEntityId(ConverterUtil.collConvertStr(delIdSet), AccDevice.class.getSimpleName());
		
		delIdSet = new HashSet<>();
		for (AccDoor door : dev.getDoorList()) {
			for (AccReader reader : door.getAccReaderList()) {
				delIdSet.add(reader.getId());
			}
		}
		if (delIdSet.size() > 0) {
			vidChannel2EntityBiz.delByEntityId(ConverterUtil.collConvertStr(delIdSet), AccReader.class.getSimpleName());
		}
		
		delIdSet = new HashSet<>();
		for (AccAuxIn auxIn : dev.getAuxInSet()) {
			delIdSet.add(auxIn.getId());
		}
		if (delIdSet.size() > 0) {
			vidChannel2EntityBiz.delByEntityId(ConverterUtil.collConvertStr(delIdSet), AccAuxIn.class.getSimpleName());

		}
	}

	/**
	 * Builds one row per device with eight columns: alias, then user, fingerprint, finger-vein,
	 * face and palm usage as "used/capacity" or a "not supported" image tag, then the id and a
	 * disabled attribute when the device is offline. All counts come from level assignments in the
	 * database, not from the device itself.
	 */
	@Override
	public List<List<String>> queryDevUsage(Integer[] idsArr) {
		// 查询设备使用情况
		List<List<String>> queryList = new ArrayList<>();

		List<AccDevice> accDevices = dao.findIn("id", idsArr);

		for (AccDevice accDevice : accDevices) {
			List<String> tempList = new ArrayList<>();

			// 这里需要人员总数：关联设备有权限的人员总数
			Integer personCount = accLevelBiz.getPersonCountBydevId(accDevice.getId());
			int persCount = Validator.isNotNull(personCount) ? personCount : 0;
			// 指纹总数
			int fingerCount = 0;
			boolean supportFinger = accDeviceOptionBiz.isSupportFun(accDevice.getSn(), "FingerFunOn");
			// 部分设备 指纹功能
			if ("TF1700".equals(accDevice.getDeviceName()) || ((accDevice.getMachineType() != 101) && !accDeviceOptionBiz.isSupportFun(accDevice.getSn(), "~IsOnlyRFMachine"))) {
				supportFinger = true;
			}
			if (supportFinger) {
				if (Validator.isNotNull(personCount) && personCount > 0) {
					fingerCount = accLevelBiz.getBioTemplateCountByDevIdAndBioType(accDevice.getId(), (short) 1);
				}
			}

			// 指静脉总数
			int fvCount = 0;
			boolean supportFv = accDeviceOptionBiz.isSupportFun(accDevice.getSn(), "FvFunOn");
			if (supportFv) {
				if (Validator.isNotNull(personCount) && personCount > 0) {
					fvCount = accLevelBiz.getBioTemplateCountByDevIdAndBioType(accDevice.getId(), (short) 7);
				}
			}

			// 人脸总数
			boolean supportBiophoto = accDeviceOptionBiz.isSupportFun(accDevice.getSn(), "BioPhotoFun");

			int faceCount = 0;
			boolean supportFace = accDeviceOptionBiz.isSupportFun(accDevice.getSn(), "FaceFunOn");
			// When BioPhotoFun is supported, the face count comes from
			// accPersonBiz.getBiophotoCount. Otherwise, with FaceFunOn, it is the bio template
			// count of type 2.
			if (supportBiophoto) {
				if (Validator.isNotNull(personCount) && personCount > 0) {
					faceCount = accPersonBiz.getBiophotoCount(accDevice);
				}
			} else {
				if (supportFace) {
					if (Validator.isNotNull(personCount) && personCount > 0) {
						faceCount = accLevelBiz.getBioTemplateCountByDevIdAndBioType(accDevice.getId(), (short) 2);
					}
				}
			}

			// 掌纹总数
			int palmCount = 0;
			boolean supportPalm = accDeviceOptionBiz.isSupportFun(accDevice.getSn(), "PvFunOn");
			if (supportPalm) {
				if (Validator.isNotNull(personCount) && personCount > 0) {
					palmCount = accLevelBiz.getBioTemplateCountByDevIdAndBioType(accDevice.getId(), (short) 8);
				}
			}
			// User, fingerprint and finger-vein capacities are stored in hundreds, so a
			// ~MaxUserCount of "30" displays as "/3000". The defaults are 90 for commType 3 and
			// 300 otherwise for users, 30 for fingerprints, 10 for finger vein, 1500 for face or
			// biophoto and 10 for palm. Face and palm are shown without scaling.
			AccDeviceOption maxUserCountOpt = accDeviceOptionBiz.findUniqueByProperties(new String[] { "device.id", "name" }, new Object[] { accDevice.getId(), "~MaxUserCount" });
			int maxUserCount = Integer.parseInt(Validator.isNotNull(maxUserCountOpt) ? maxUserCountOpt.getValue() : (accDevice.getCommType() == 3 ? "90" : "300"));

			AccDeviceOption maxFingerCountOpt = accDeviceOptionBiz.findUniqueByProperties(new String[] { "device.id", "name" }, new Object[] { accDevice.getId(), "~MaxFingerCount" });
			int maxFingerCount = Integer.parseInt(Validator.isNotNull(maxFingerCountOpt) ? maxFingerCountOpt.getValue() : "30");

			AccDeviceOption maxFvCountOpt = accDeviceOptionBiz.findUniqueByProperties(new String[] { "device.id", "name" }, new Object[] { accDevice.getId(), "~MaxFvCount" });
			int maxFvCount = Integer.parseInt(Validator.isNotNull(maxFvCountOpt) ? maxFvCountOpt.getValue() : "10");

			AccDeviceOption maxFaceCountOpt = accDeviceOptionBiz.findUniqueByProperties(new String[] { "device.id", "name" }, new Object[] { accDevice.getId(), "~MaxFaceCount" });
			AccDeviceOption maxBioPhotoCountOpt = accDeviceOptionBiz.findUniqueByProperties(new String[] { "device.id", "name" }, new Object[] { accDevice.getId(), "~MaxBioPhotoCount" });
			int maxFaceCount = 0;
			if (supportBiophoto) {
				maxFaceCount = Integer.parseInt(Validator.isNotNull(maxBioPhotoCountOpt) ? maxBioPhotoCountOpt.getValue() : "1500");
			} else {
				maxFaceCount = Integer.parseInt(Validator.isNotNull(maxFaceCountOpt) ? maxFaceCountOpt.getValue() : "1500");
			}

			AccDeviceOption maxPvCountOpt = accDeviceOptionBiz.findUniqueByProperties(new String[] { "device.id", "name" }, new Object[] { accDevice.getId(), "~MaxPvCount" });
			int maxPvCount = Integer.parseInt(Validator.isNotNull(maxPvCountOpt) ? maxPvCountOpt.getValue() : "10");
			tempList.add(accDevice.getAlias());
			// For example, a push device with no ~MaxUserCount option and 120 assigned persons
			// shows "120/9000".
			tempList.add(persCount + "/" + maxUserCount * 100);
			tempList.add(supportFinger ? fingerCount + "/" + maxFingerCount * 100 : "<img src='acc/images/close.png' onmousemove='imgMouseMove(event,'')' title='" + PageUtil.i18n("${acc_rtMonitor_nonsupport}") + "'/>");
			tempList.add(supportFv ? fvCount + "/" + maxFvCount * 100 : "<img src='acc/images/close.png' onmousemove='imgMouseMove(event,'')' title='" + PageUtil.i18n("${acc_rtMonitor_nonsupport}") + "'/>");
			tempList.add(supportFace ? faceCount + "/" + maxFaceCount : "<img src='acc/images/close.png' onmousemove='imgMouseMove(event,'')' title='" + PageUtil.i18n("${acc_rtMonitor_nonsupport}") + "'/>");
			tempList.add(supportPalm ? palmCount + "/" + maxPvCount : "<img src='acc/images/close.png' onmousemove='imgMouseMove(event,'')' title='" + PageUtil.i18n("${acc_rtMonitor_nonsupport}") + "'/>");
			tempList.add(accDevice.getId() + "");

			// 查询设备状态,如果处于离线,则禁用查询按钮
			if (AccDeviceUtil.getDevConnectState(accDevice.getSn()) != 1) {
				// 当前设备不可用
				tempList.add("disabled = 'disabled'");
			} else {
				// Online devices get an empty string here, so every row keeps the same eight
				// columns.
				tempList.add("");
			}

			queryList.add(tempList);
		}

		return queryList;
	}

	/**
	 * 
	 * 功能描述:判断是否超出设备的容量
	 */
	@Override
	public boolean isByongDevs(int id) {
		// Capacity check by device id. It returns true when persons with access exceed
		// ~MaxUserCount×100 or fingerprint templates exceed ~MaxFingerCount×100. The defaults here
		// are 90 and 30, giving 9000 and 3000 whatever the comm type, so 9001 persons on a device
		// with no option gives true.
		boolean flag = false;
		// 是否超容量，这里要判断1：人员总数不超过2：指纹总数不超过
		// 这里需要人员总数：关联设备有权限的人员总数
		Integer personCount = accLevelBiz.getPersonCountBydevId(id);
		int persCount = Validator.isNotNull(personCount) ? personCount : 0;
		// 指纹总数
		int fingerCount = 0;
		if (Validator.isNotNull(personCount) && personCount > 0) {
			Integer bioCount = accLevelBiz.getBioTemplateCountByDevIdAndBioType(id, (short) 1);
			if (Validator.isNotNull(bioCount))
				fingerCount = bioCount;
		}
		// 获取容量
		AccDeviceOption maxUserCountOpt = accDeviceOptionBiz.findUniqueByProperties(new String[] { "device.id", "name" }, new Object[] { id, "~MaxUserCount" });
		int maxUserCount = Integer.parseInt(Validator.isNotNull(maxUserCountOpt) ? maxUserCountOpt.getValue() : "90");
		AccDeviceOption maxUserFingerCountOpt = accDeviceOptionBiz.findUniqueByProperties(new String[] { "device.id", "name" }, new Object[] { id, "~MaxFingerCount" });
		int maxUserFingerCount = Integer.parseInt(Validator.isNotNull(maxUserFingerCountOpt) ? maxUserFingerCountOpt.getValue() : "30");
		if (persCount > maxUserCount * 100 || fingerCount > maxUserFingerCount * 100) {
			flag = true;
		}
		return flag;
	}

	@Override
	public List<AccDevice> filterDevByAuthAndTrigger(List<Integer> triggerNoList, List<String> triggerNameList) {
		// Push devices (type 3) are limited by the current user's HQL filter and kept only when
		// getFilteredDev returns true. Types 1 and 2 are appended afterwards with no user filter
		// and no trigger check.
		List<AccDevice> httpDevList = (List<AccDevice>) dao.getDevByTypeAndAuth((short) 3, AuthPermUtil.getFilterHqlByUser(AccDevice.class, "d"));
		List<AccDevice> tcpipDevList = (List<AccDevice>) dao.getDevByTypeAndAuth((short) 1, "");
		List<AccDevice> rs485DevList = (List<AccDevice>) dao.getDevByTypeAndAuth((short) 2, "");
		List<AccDevice> filterDevList = new ArrayList<AccDevice>();		//存放经过高级设备名单和触发事件过滤后的高级设备(http类型)
		
		for (AccDevice accDevice : httpDevList) {
			List<AccDeviceEvent> eventList = new ArrayList<AccDeviceEvent>();
			eventList.addAll(accDevice.getEventSet());
			if (getFilteredDev(triggerNoList, triggerNameList, eventList)) {
				filterDevList.add(accDevice);
			}
			
		}
		filterDevList.addAll(tcpipDevList);
		filterDevList.addAll(rs485DevList);
		return filterDevList;
	}

	/**
	 * 功能描述: 判断设备是否经过了过滤
	 */
	private boolean getFilteredDev(List<Integer> triggerNoList, List<String> triggerNameList, List<AccDeviceEvent> eventList){
		// Returns true as soon as one (trigger number, trigger name) pair is missing from the
		// device's events. For example, with triggers (8,"A") and (9,"B") and events holding only
		// 8/"A", the result is true. Names are paired with numbers by index, so triggerNameList
		// must be at least as long; an empty trigger list returns false.
		boolean isDevFilter = false;
		for (int i = 0; i < triggerNoList.size(); i++) {
			boolean isFilter = false;
			int triggerNo = triggerNoList.get(i);
			String triggerName = triggerNameList.get(i);
			for (AccDeviceEvent event : eventList) {
				if (triggerNo == event.getEventNo() && triggerName.trim().equals(event.getName())) {
					isFilter = true;
				}
			}
			if (isFilter == false) {
				isDevFilter = true; //只要有一个在设备的事件类型中没找到，说明该设备不满足要求，就是没有被过滤掉，直接跳出循环
				break;
			}
		}
		return isDevFilter;
	}
	
	
	/**
	 * 通过读头的ids获取关联的设备的ids集合
	 */
	@Override
	public List<Integer> getDevIdListByReaderIdList(List<Integer> readerIdList) {
		return dao.getDevIdListByReaderIdList(readerIdList);
	}
	
	/**
	 * 获取授权之前的推拉设备﹑通道数量(<code>LicenseCheckUtil.LicenseModule</code>)
	 * 
	 * @see #getAfterLicensedCount(int, int, short)
	 * @return 返回类型为HashMap类型, key="pullGateCount", value=通道数量
	 */
	@Override
	public Map<String, Integer> getBeforeLicensedCount() {
		// Current totals before any addition. Pull counts cover comm types "1,2" and push counts
		// cover "3". Each long is narrowed to int under the keys pullGateCount, pullDevCount,
		// pushGateCount and pushDevCount.
		Map<String, Integer> countParams = new HashMap<String, Integer>();
		// 拉设备﹑通道
		long pullDoorCount = ((IAccDeviceDao) dao).getDoorCountByCommType("1,2");
		countParams.put("pullGateCount", (int) pullDoorCount);
		long pullDevCount = dao.getDevCountByCommType("1,2");
		countParams.put("pullDevCount", (int) pullDevCount);
		// 推设备﹑通道
		long pushDoorCount = ((IAccDeviceDao) dao).getDoorCountByCommType("3");
		countParams.put("pushGateCount", (int) pushDoorCount);
		long pushDevCount = dao.getDevCountByCommType("3");
		countParams.put("pushDevCount", (int) pushDevCount);
		return countParams;
	}
	
	/**
	 * 获取当且设备﹑通道授权之后(<code>LicenseCheckUtil.LicenseModule</code>)
	 * 
	 * @param devCount 增加的设备数量
	 * @param doorCount 增加的门数量
	 * @param type 通信类型,3=推设备,其他=拉设备
	 * @return 返回类型为HashMap类型, key="pullGateCount", value=通道数量
	 * @see #getBeforeLicensedCount()
	 */
	@Override
	public Map<String, Integer> getAfterLicensedCount(int devCount, int doorCount, short type) {
		// Same keys as getBeforeLicensedCount, with devCount and doorCount added only to the side
		// that type selects. For example, with 10 pull doors, 4 push doors, type 3 and doorCount
		// 1, pushGateCount is 5 and pullGateCount stays 10.
		Map<String, Integer> countParams = new HashMap<String, Integer>();
		// 拉设备
		long pullDoorCount = ((IAccDeviceDao) dao).getDoorCountByCommType("1,2");
		countParams.put("pullGateCount", (int)(type != 3 ? pullDoorCount + doorCount:pullDoorCount));
		long pullDevCount = dao.getDevCountByCommType("1,2");
		countParams.put("pullDevCount", (int)(type != 3 ? pullDevCount + devCount:pullDevCount));
		// 推设备
		long pushDoorCount = ((IAccDeviceDao) dao).getDoorCountByCommType("3");
		countParams.put("pushGateCount", (int)(type == 3 ? pushDoorCount + doorCount:pushDoorCount));
		long pushDevCount = dao.getDevCountByCommType("3");
		countParams.put("pushDevCount", (int)(type == 3 ? pushDevCount + devCount:pushDevCount));
		return countParams;
	}

	/**
	 * Returns the devices whose server-address command failed (result < 0) or for which no server
	 * address matches.
	 */
	@Override
	public List<AccDevice> updateDevServerIpAndPort(List<AccDevice> deviceList) {
		List<AccDevice> devList = new ArrayList<AccDevice>();
		try {
			String serverIp = "";
			List<String> serverIpList = AccGetLocalIpAddrUtil.getAllIPAddr();
			for (AccDevice dev : deviceList) {
				serverIp = "";
				String devIp = dev.getIpAddress();
				String temp = devIp.substring(0, devIp.lastIndexOf(".") + 1);
				for (String ip : serverIpList) {
					// serverIp is reset for each device and stays empty when no address matches.
					if (ip.contains(temp)) {
						serverIp = ip;
						break;
					}
				}
				if (serverIp.isEmpty()) {
					devList.add(dev);
					continue;
				}
				String cmdId = String.valueOf(accDevOpBiz.updateDevWebServerAddr(dev, serverIp,
						Short.valueOf(PropertiesUtil.getValue("esb.port"))));
				JSONObject retJson = accDevOpBiz.getCmdRet(cmdId, 70);
				JSONObject obj = retJson.getJSONObject(cmdId);
				// A device is also reported when its command result is negative. Devices that
				// succeed are not returned.
				if (obj.getInt("result") < 0) {
					devList.add(dev);
				}
			}
			return devList;
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		
	}

	@Override
	public void pullToPushOperation(List<AccDevice> devList) {
		// Changes only the database row and the router cache: comm type 3 and the esb.port port
		// are stored, and no command is sent to the device.
		for (AccDevice dev : devList) {
			dev.setCommType((short) 3);
			dev.setIpPort(Integer.valueOf(PropertiesUtil.getValue("esb.port")));
			dao.merge(dev);
			new AccCmdRouter().delDevInfo(dev.getSn());
		}
	}

	@Override
	public JSONObject getDevUserAndTempCounts(String ids) {
		
		// ids must be one numeric device id. The method sends one count query per supported data
		// table, remembers which label each command id belongs to, waits up to 1000 for all
		// results, then reads the counts from "DataCount"+cmdId cache entries and builds
		// per-column JSON maps keyed by device id.
		try { 
			AccDevice dev = dao.get(Integer.parseInt(ids));
			JSONObject retObject = new JSONObject();
			JSONObject userJson = new JSONObject();
			JSONObject fingerJson = new JSONObject();
			JSONObject fvJson = new JSONObject();
			JSONObject faceJson = new JSONObject();
			JSONObject palmJson = new JSONObject();  
			if (Validator.isNotNull(dev)) {
				StringBuffer retCmdBuf = new StringBuffer();
				Map<Long, String> cmdMap = new HashMap<Long, String>();
				long cmdId = accDevOpBiz.getTableDataCountFromDev(dev, "user");
				retCmdBuf.append(cmdId).append(",");
				cmdMap.put(cmdId, "user");
				// Fingerprint support uses the same forcing rule as queryDevUsage. A ~ZKFPVersion
				// of "12" queries biodata type 1; any other version counts the templatev10 table.
				boolean supportFinger = accDeviceOptionBiz.isSupportFun(dev.getSn(), "FingerFunOn");
				String fingerVersion = accDeviceOptionBiz.getOptVal(dev.getSn(), "~ZKFPVersion");
				if ("TF1700".equals(dev.getDeviceName()) || ((dev.getMachineType() != 101) && !accDeviceOptionBiz.isSupportFun(dev.getSn(), "~IsOnlyRFMachine"))) {
					supportFinger = true;
				}
				if (supportFinger) {
					if ("12".equals(fingerVersion)) {
						cmdId = accDevOpBiz.getBiodataCountByTypeFromDev(dev, (short) 1);
						retCmdBuf.append(cmdId).append(",");
						cmdMap.put(cmdId, "biodata_1");
					} else {
						cmdId = accDevOpBiz.getTableDataCountFromDev(dev, "templatev10");
						retCmdBuf.append(cmdId).append(",");
						cmdMap.put(cmdId, "templatev10");
					}
				}
				if (accDeviceOptionBiz.isSupportFun(dev.getSn(), "FvFunOn")) {
					cmdId = accDevOpBiz.getTableDataCountFromDev(dev, "fvtemplate");
					retCmdBuf.append(cmdId).append(",");
					cmdMap.put(cmdId, "fvtemplate");
				}
				// BioPhotoFun takes precedence over FaceFunOn, so at most one face-type query is
				// sent.
				if ( accDeviceOptionBiz.isSupportFun(dev.getSn(), "BioPhotoFun")) {
					cmdId = accDevOpBiz.getTableDataCountFromDev(dev, "biophoto");
					retCmdBuf.append(cmdId).append(",");
					cmdMap.put(cmdId, "biophoto");
				} else if (accDeviceOptionBiz.isSupportFun(dev.getSn(), "FaceFunOn")) {
					cmdId = accDevOpBiz.getTableDataCountFromDev(dev, "facev7");
					retCmdBuf.append(cmdId).append(",");
					cmdMap.put(cmdId, "facev7");
				}
				if (accDeviceOptionBiz.isSupportFun(dev.getSn(), "PvFunOn")) {
					cmdId = accDevOpBiz.getBiodataCountByTypeFromDev(dev, (short) 8);
					retCmdBuf.append(cmdId).append(",");
					cmdMap.put(cmdId, "biodata_8");
				}
				// Every id was appended with a trailing comma, so dropping the last character
				// gives the list getCmdRet needs. Splitting the full buffer gives one entry per
				// command plus no empty tail.
				JSONObject retJson = accDevOpBiz.getCmdRet(retCmdBuf.substring(0, retCmdBuf.length() - 1), 1000);
				String[] cmdIdArray = retCmdBuf.toString().split(",");
				for (int index = 0, cmdIdArrayLen = cmdIdArray.length; index < cmdIdArrayLen; index++) {
				
					// Commands with no result in the returned JSON are skipped, so their columns
					// stay absent from the response.
					if (cmdIdArray[index].equals("") || retJson.isNull(cmdIdArray[index])) {
						continue;
					}
					// The stored label is split on "_", so "biodata_8" gives ["biodata","8"] and
					// the second part decides between the fingerprint and palm branches. Plain
					// labels give a single element.
					String[] cmdIdKeys = cmdMap.get(Long.valueOf(cmdIdArray[index])).split("_");
					JSONObject obj = retJson.getJSONObject(cmdIdArray[index]);
					String sn = obj.getString("sn");
					AccDevice accDevice = dao.findUniqueByProperty("sn", sn);
					int result = obj.getInt("result");
					if (result >= 0) {
						JSONObject dataCountJson = null;
						// 先查询
						if(!AccRedisUtil.exists("IS_ERROR_USER")){
							if (AccRedisUtil.get("DataCount" + cmdIdArray[index]) != null) {
								dataCountJson = AccRedisUtil.getDataCountJson(cmdIdArray[index]);
								// Only the user answer fills the "not supported" markers for the
								// other columns, so those markers appear only when the user count
								// came back.
								if (dataCountJson.has("user")) {
									AccDeviceOption maxUserCountOpt = accDeviceOptionBiz.findUniqueByProperties(new String[] { "device.id", "name" }, new Object[] { accDevice.getId(), "~MaxUserCount" });
									int maxUserCount = Integer.parseInt(Validator.isNotNull(maxUserCountOpt) ? maxUserCountOpt.getValue() : (accDevice.getCommType() == 3 ? "90" : "300"));
									//同步人员使用量   
									userJson.put(accDevice.getId() + "", dataCountJson.get("user").toString() + "/" + maxUserCount * 100);
									
									//不支持指纹显示友好提示
									if (AccConstUtil.DEVICE_C3_MACHINE_TYPE.contains(dev.getMachineType()) || 101 == accDevice.getMachineType()&&!accDeviceOptionBiz.isSupportFun(accDevice.getSn(), "FingerFunOn")) { 
										// && binds tighter than ||, so this marker is set when the
										// queried device's machine type is in
										// DEVICE_C3_MACHINE_TYPE, or when machineType is 101
										// without FingerFunOn.
										fingerJson.put(accDevice.getId() + "", "<img src='acc/images/close.png' onmousemove='imgMouseMove(event,'')' title='" + PageUtil.i18n("${acc_rtMonitor_nonsupport}") + "'/>");
									} else {
										if (!supportFinger) {
											fingerJson.put(accDevice.getId() + "", "<img src='acc/images/close.png' onmousemove='imgMouseMove(event,'')' title='" + PageUtil.i18n("${acc_rtMonitor_nonsupport}") + "'/>");
										}
									}
									if (!accDeviceOptionBiz.isSupportFun(accDevice.getSn(), "FvFunOn")) {
										fvJson.put(accDevice.getId() + "", "<img src='acc/images/close.png' onmousemove='imgMouseMove(event,'')' title='" + PageUtil.i18n("${acc_rtMonitor_nonsupport}") + "'/>");
									}
									if (!accDeviceOptionBiz.isSupportFun(accDevice.getSn(), "FaceFunOn")) {
										faceJson.put(accDevice.getId() + "", "<img src='acc/images/close.png' onmousemove='imgMouseMove(event,'')' title='" + PageUtil.i18n("${acc_rtMonitor_nonsupport}") + "'/>");
									}
									if (!accDeviceOptionBiz.isSupportFun(accDevice.getSn(), "PvFunOn")) {
										palmJson.put(accDevice.getId() + "", "<img src='acc/images/close.png' onmousemove='imgMouseMove(event,'')' title='" + PageUtil.i18n("${acc_rtMonitor_nonsupport}") + "'/>");
									}
								} else if (dataCountJson.has("templatev10") || (dataCountJson.has("biodata")&&cmdIdKeys.length>1&&1 == Short.parseShort(cmdIdKeys[1]))) {
									AccDeviceOption maxFingerCountOpt = accDeviceOptionBiz.findUniqueByProperties(new String[] { "device.id", "name" }, new Object[] { accDevice.getId(), "~MaxFingerCount" });
									int maxFingerCount = Integer.parseInt(Validator.isNotNull(maxFingerCountOpt) ? maxFingerCountOpt.getValue() : "30");
									if("12".equals(fingerVersion)){
										fingerJson.put(accDevice.getId() + "", dataCountJson.get("biodata").toString() + "/" + maxFingerCount * 100);
									}else{
										fingerJson.put(accDevice.getId() + "", dataCountJson.get("templatev10").toString() + "/" + maxFingerCount * 100);
									}

								} else if (dataCountJson.has("fvtemplate")) {

									AccDeviceOption maxFvCountOpt = accDeviceOptionBiz.findUniqueByProperties(new String[] { "device.id", "name" }, new Object[] { accDevice.getId(), "~MaxFvCount" });
									int maxFvCount = Integer.parseInt(Validator.isNotNull(maxFvCountOpt) ? maxFvCountOpt.getValue() : "10");
									fvJson.put(accDevice.getId() + "", dataCountJson.get("fvtemplate").toString() + "/" + maxFvCount * 100);
								} else if (dataCountJson.has("biophoto")) {
									AccDeviceOption maxBiophotoCountOpt = accDeviceOptionBiz.findUniqueByProperties(new String[] { "device.id", "name" }, new Object[] { accDevice.getId(), "~MaxBioPhotoCount" });
									int maxBiophotoCount = Integer.parseInt(Validator.isNotNull(maxBiophotoCountOpt) ? maxBiophotoCountOpt.getValue() : "1500");
									// Face and biophoto ratios are not scaled. The palm default
									// here is 300.
									faceJson.put(accDevice.getId() + "", dataCountJson.get("biophoto").toString() + "/" + maxBiophotoCount );
								} else if (dataCountJson.has("facev7")) {
									AccDeviceOption maxFaceCountOpt = accDeviceOptionBiz.findUniqueByProperties(new String[] { "device.id", "name" }, new Object[] { accDevice.getId(), "~MaxFaceCount" });
									int maxFaceCount = Integer.parseInt(Validator.isNotNull(maxFaceCountOpt) ? maxFaceCountOpt.getValue() : "1500");
									faceJson.put(accDevice.getId() + "", dataCountJson.get("facev7").toString() + "/" + maxFaceCount );
								} else if (dataCountJson.has("biodata")&&cmdIdKeys.length>1&&8 == Short.parseShort(cmdIdKeys[1])) {
									AccDeviceOption maxPalmCountOpt = accDeviceOptionBiz.findUniqueByProperties(new String[] { "device.id", "name" }, new Object[] { accDevice.getId(), "~MaxPvCount" });
									int maxPalmCount = Integer.parseInt(Validator.isNotNull(maxPalmCountOpt) ? maxPalmCountOpt.getValue() : "300");
									palmJson.put(accDevice.getId() + "", dataCountJson.get("biodata").toString() + "/" + maxPalmCount );
								}
								/**一台设备获取记录成功之后，删除redis中对应的key*/
								AccRedisUtil.delDataCount(cmdIdArray[index]);
							}
							// SUM_RECORD_USER is deleted after every successful result unless the
							// error flag was set, whether or not a DataCount entry was found.
							AccRedisUtil.del("SUM_RECORD_USER");
						}
						AccRedisUtil.del("IS_ERROR_USER");
					}
				}
			}
			// The response always has id, user, finger, fv, face and palm, where each inner object
			// maps the device id to a display string.
			retObject.put("id", dev.getId());
			retObject.put("user", userJson);
			retObject.put("finger", fingerJson);
			retObject.put("fv", fvJson);
			retObject.put("face", faceJson);
			retObject.put("palm", palmJson);

			return retObject;
		} catch (Exception e) {
			// The error is logged and rethrown wrapped, so callers see a RuntimeException rather
			// than a partial result.
			logger.error("getDevUserAndTempCounts error", e);
			throw new RuntimeException(e);
		}

	}

	@Override
	public List<AccDevice> getDevByAreaIdsAndAuth(String areaIds) {
		return dao.getDevByAreaIdsAndAuth(areaIds);
	}

	@Override
	public List<AccDevice> getDevByAreaIds(String areaIds) {
		return dao.getDevByAreaIds(areaIds);
	}

	@Override
	public List<AccDevice> getDevByLevel(String levelIds) {
		return dao.getDevByLevel(levelIds);
	}

    @Override
    public int dealQueryDataFromRedis(List<Integer> cmdIdList, int timeout, ProcessUtil dealRate, boolean newLog, boolean isAccount) {

        // Polls "QUERY_DATA_CMDID_<id>" cache keys every 4000 ms until every command has finished
        // or timeout, counted in milliseconds, runs out. It returns 0 when all finished, 1 on
        // timeout and -1 on an exception. Finished ids are removed from cmdIdList, so the caller's
        // list is changed.
        int ret = 0;
        String key = null;
        AccDevice dev = null;
        int cmdLen = cmdIdList.size();
        int time = timeout;
        try {
            //账务数据在后台线程中处理
            if (isAccount) {
                // Account data is processed on a separate thread that writes the same
                // QUERY_DATA_CMDID_ keys this loop is polling.
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        dealAccountDataFromRedis(cmdIdList);
                    }
                }, "AccAnalyzeAccountDataThread").start();
            }
            dealRate.setProcess(dealRate.new ProcessBean(100, 0, "${common_op_processing}<br/>"));
            // Each command's share of the bar uses integer division, so three commands give 33
            // each.
            int everyProcess = 100 / cmdLen;
            while (time > 0 && cmdIdList.size() != 0) {
                for (int j = 0; j < cmdIdList.size(); j++) {
                    key = "QUERY_DATA_CMDID_" + cmdIdList.get(j);
                    if (AccRedisUtil.exists(key)) {
                        JSONObject tempJson = AccRedisUtil.getJson(key.toString());
                        dev = dao.findUniqueByProperty("sn",tempJson.getString("sn"));
                        // An entry carrying "exception" shows a red failure line at 99% and is
                        // removed. The device alias comes from the SN stored in that entry.
                        if (tempJson.has("exception")) {
                            dealRate.setProcess(dealRate.new ProcessBean(100, 99, "<font color='red'>" + StringEscapeUtils.escapeHtml(dev.getAlias()) + ":${acc_dev_getInfoFail}</font><br/>"+"<font color='red'>"+StringEscapeUtils.escapeHtml(dev.getAlias())+":"+StringEscapeUtils.escapeHtml(tempJson.getString("exception"))+"</font><br/>"));
                            AccRedisUtil.del(key);
                            cmdIdList.remove(j);
                        } else if (tempJson.getInt("packIdx") <= tempJson.getInt("packCnt")) {
                            // Progress is the finished commands' share plus a fraction of the
                            // current one. For example, with 4 commands (25 each), 3 still pending
                            // and pack 2 of 4 arrived: 25×1 + 25×2/4 = 37.
                            int process = everyProcess * (cmdLen - cmdIdList.size());
                            if (tempJson.getInt("packCnt") != 0) {
                                process = everyProcess * (cmdLen - cmdIdList.size()) + (everyProcess * tempJson.getInt("packIdx") / tempJson.getInt("packCnt"));
                            }
                            // 100 is capped at 99, so only the caller's finishProcess marks
                            // completion.
                            process = process == 100 ? (process - 1) : process;
                            dealRate.setProcess(dealRate.new ProcessBean(100, process));

                            // The command is complete when packIdx equals packCnt. A packCnt of 0,
                            // as dealAccountDataFromRedis writes for empty devices, reports "no
                            // data".
                            if (tempJson.getInt("packCnt") == tempJson.getInt("packIdx")) {
                                String tableDesc = "";
                                if (tempJson.has("table")) {
                                    tableDesc = DictionaryMemoryUtils.getInstance().getDictionarysMap().get("opType").get(tempJson.getString("table"));
                                }
                                StringBuffer desc = new StringBuffer("");
                                if (tempJson.getInt("packCnt") == 0) {
                                    desc.append(StringEscapeUtils.escapeHtml(dev.getAlias())).append(":" + String.format(PageUtil.i18n("${acc_dev_getInfoXSuccess}"), tableDesc) + "<br/>").append(" ${acc_dev_noData}<br/>");
                                } else {
                                    // A zero count reports "no new data" for the transaction table
                                    // and "no data" for other tables.
                                    if (Long.valueOf(tempJson.getString("count")) == 0) {
                                        desc.append(StringEscapeUtils.escapeHtml(dev.getAlias())).append(":" + String.format(PageUtil.i18n("${acc_dev_getInfoXSuccess}"), tableDesc) + "<br/>");
                                        if (tempJson.getString("table").equals("transaction")) {
                                            desc.append(" ${acc_dev_noNewData}<br/>");
                                        } else {
                                            desc.append(" ${acc_dev_noData}<br/>");
                                        }
                                    } else {
                                        // Duplicates are count minus update minus insert. For
                                        // example, 10 received, 6 inserted and 3 updated reports 1
                                        // duplicate.
                                        desc.append(StringEscapeUtils.escapeHtml(dev.getAlias())).append(":" + String.format(PageUtil.i18n("${acc_dev_getInfoXSuccess}"), tableDesc) + "<br/>").append("${common_dev_getTotal} " + Long.valueOf(tempJson.getString("count"))).append(" ${common_dev_record}").append(",${common_dev_duplicateData}").append(" " + (Long.valueOf(tempJson.getString("count")) - Long.valueOf(tempJson.getString("update")) - Long.valueOf(tempJson.getString("insert"))))
                                                .append(" ${common_dev_record},").append("${common_dev_insertData} " + Long.valueOf(tempJson.getString("insert")) + " ").append("${common_dev_record},").append("${common_dev_updateData} " + Long.valueOf(tempJson.getString("update")) + " ").append("${common_dev_record}<br/>");
                                    }
                                }
                                dealRate.setProcess(dealRate.new ProcessBean(100, process, desc.toString()));
                                AccRedisUtil.del(key);
                                cmdIdList.remove(j);
                            }
                        }
                    }
                }
                // Each sleep follows a full pass over the pending ids. A timeout of 1800000 allows
                // 450 passes.
                Thread.sleep(4000L);
                time -= 4000;
            }
            if (time <= 0) {
                ret = 1;
            }
        } catch (Exception e) {
            logger.error("exception", e);
            ret = -1;
        }
        return ret;
    }

    @Override
    public void updateIPCLinkServerAddr(Integer id, String ipclinkServerIP, short ipclinkServerPort, short ipclinkFunOn) {
        // Waits up to 25 for the command result. A missing result key gives null, which takes the
        // failure branch with no error code. On success the device is rebooted, then the existing
        // IPCLinkFunOn and IPCLinkServerIP options are updated, so both rows must already exist.
        AccDevice dev = dao.get(id);
        String cmdId = String.valueOf(accDevOpBiz.updateIPCLinkServerAddr(dev, ipclinkServerIP, ipclinkServerPort, ipclinkFunOn));
        JSONObject obj = accDevOpBiz.getCmdRet(cmdId, 25);
        Integer result;
        try {
            result = obj.has(cmdId.toString()) ? obj.getJSONObject(cmdId.toString()).getInt("result") : null;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
        if (Validator.isNotNull(result) && result >= 0) {
            // 重启设备使设置生效，并保存到设备参数表
            accDevCmdBiz.reboot("acc", dev);

            List<AccDeviceOption> accDeviceOptions = new ArrayList<>();
            AccDeviceOption ipclinkFunOnOption = accDeviceOptionBiz.getDevOptValueBySnAndName(dev.getSn(), "IPCLinkFunOn");
            ipclinkFunOnOption.setValue(ipclinkFunOn + "");
            AccDeviceOption ipclinkServerIpOption = accDeviceOptionBiz.getDevOptValueBySnAndName(dev.getSn(), "IPCLinkServerIP");
            ipclinkServerIpOption.setValue(ipclinkServerIP);
            accDeviceOptions.add(ipclinkFunOnOption);
            accDeviceOptions.add(ipclinkServerIpOption);
            accDeviceOptionBiz.save(accDeviceOptions);
        } else {
            // Failure message pattern shared by the command methods below. For example, a result
            // of -2 with no "commStatus" entry gives
            // "${common_op_failed},${common_dev_errorCode}:-2".
            String msgStr = "${common_op_failed}";
            if (Validator.isNotNull(result)) {
                String failedInfo = dictionary.getDictionarysMap().get("commStatus").get(result.toString());
                failedInfo = Validator.isNotNull(failedInfo) ? failedInfo : result.toString();
                msgStr = "${common_op_failed},${common_dev_errorCode}:" + failedInfo;
            }
            throw new ZKBusinessException("400",msgStr);
        }
    }

    @Override
	public Map<String, JSONObject> getDetailDevSn(String devSn) {
		// Returns null for an unknown SN. Otherwise the map holds the device and each direct child
		// keyed by SN, each built by getDevInfo with its own area id.
		AccDevice dev = dao.findUniqueByProperty("sn", devSn);
		if (Validator.isNotNull(dev)) {
			Map<String, JSONObject> map = Maps.newHashMap();
			map.put(devSn, getDevInfo(dev, dev.getBaseArea().getId()));
			if (!dev.getChildDevices().isEmpty()) {
				for (AccDevice tempChildDev : dev.getChildDevices()) {
					map.put(tempChildDev.getSn(), getDevInfo(tempChildDev, tempChildDev.getBaseArea().getId()));
				}
			}
			return map;
		}
		return null;
	}

	@Override
	public JSONObject getDevInfo(AccDevice accDevice,int areaId) {
		// The area fields come from the areaId argument rather than the device. When that area
		// does not exist they are left out and an error is logged.
		JSONObject devJson = new JSONObject();
		try {
			devJson.put("id", accDevice.getId().toString());
			devJson.put("alias", accDevice.getAlias());
			devJson.put("sn", accDevice.getSn());
			devJson.put("machineType", accDevice.getMachineType());
			devJson.put("enabled", accDevice.getEnabled());
			BaseArea baseArea = baseAreaBiz.get(areaId);
			if (Validator.isNotNull(baseArea)) {
				devJson.put("areaId", baseArea.getId());
				devJson.put("areaName", baseArea.getName());
			} else {
				logger.error("area name does not exist" + ":" + accDevice.getSn());
			}
			return devJson;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 返回设备下事件
	 */
	@Override
	public JSONObject getDevEvent(String sn) {
		// Returns null when the SN is empty per Validator. Otherwise it maps each event number to
		// its name, and the SN must belong to a stored device.
		JSONObject eventJson = null;
		if (Validator.isNotNull(sn)) {
			AccDevice device = dao.findUniqueByProperty("sn",sn);
			Set<AccDeviceEvent> eventSet = device.getEventSet();
			eventJson = new JSONObject();
			for(AccDeviceEvent event : eventSet){
				try {
					eventJson.put(event.getEventNo().toString(), event.getName());
				} catch (JSONException e) {
					throw new RuntimeException(e);
				}
			}

		}
		return eventJson;
	}
	
	/**
	 * 获取设备下的验证方式
	 */
	@Override
	public JSONObject getVerifyMode(String sn) {
		// Returns null for a null or empty SN. Otherwise it maps each verify number to its name,
		// and the SN must belong to a stored device.
		JSONObject verifyModeJson = null;
		if (sn != null && !"".equals(sn)) {
			AccDevice accDevice = dao.findUniqueByProperty("sn",sn);
			Set<AccDeviceVerifyMode> verifyModeSet = accDevice.getVerifyModeSet();
			verifyModeJson = new JSONObject();
			for(AccDeviceVerifyMode verifyMode : verifyModeSet){
				try {
					verifyModeJson.put(verifyMode.getVerifyNo().toString(), verifyMode.getName());
				} catch (JSONException e) {
					throw new RuntimeException(e);
				}
			}
		}
		return verifyModeJson;
	}
	
	/**
	 * 功能描述:是否为单向设备。
	 * 条件：门数量=读头数量
	 */
	@Override
	public boolean isOneWay(String sn) {
		// Both options must exist and be numeric. For example, LockCount "2" with ReaderCount "2"
		// gives true, and with "4" readers gives false.
		int doorCount = Integer.parseInt(accDeviceOptionBiz.getOptVal(sn, "LockCount"));
		int readerCount = Integer.parseInt(accDeviceOptionBiz.getOptVal(sn, "ReaderCount"));
		boolean oneWay = readerCount==doorCount;
		return oneWay;
	}
	/**
	 * 功能描述：门禁设备添加
	 */
	@Override
	public void addDev(AccDevice accDevice,String clearAllData, String acpanelOptions ,String masterSlave,String accLevelId) {
		// Adds a pull device from the form data. In order it checks the SN, builds the payload
		// that updateDevInfo reads, registers the device with the pull service, stores it, syncs
		// time, then either clears device data or pushes time segments, holidays and door options,
		// and finally joins a level and applies master/slave mode.
		String sn= "";
		try{
			JSONObject optionJson = new JSONObject(acpanelOptions);
			// A missing or empty ~SerialNumber and an already stored SN both throw business
			// errors, which the catch below rethrows unchanged.
			sn = optionJson.has("~SerialNumber")?optionJson.getString("~SerialNumber"):"";
			// 设备SN查重
			if (Validator.isNull(sn)) {
				throw new ZKBusinessException("${common_dev_snNull}");
			} else {
				AccDevice dev = dao.findUniqueBy("sn", sn);
				if (Validator.isNotNull(dev)) {
					throw new ZKBusinessException("${common_dev_devRepeat}");
				}
			}
			String areaId = accDevice.getBaseArea().getId().toString();

			// Alias is always set here, which is what lets updateDevInfo honour door4ToDoor2. Null
			// optional numbers become "", and areaId is never null at this point, so BaseArea
			// always holds the form's area.
			optionJson.put("Alias",accDevice.getAlias());
			optionJson.put("SN",sn);
			optionJson.put("CommType",accDevice.getCommType());
			optionJson.put("IPAddress",AccDeviceUtil.checkIPAddress(accDevice.getIpAddress()));
			optionJson.put("IpPort",accDevice.getIpPort()!=null?accDevice.getIpPort():"");
			optionJson.put("CommPwd",accDevice.getCommPwd());
			optionJson.put("ComAddress",accDevice.getComAddress()!=null?accDevice.getComAddress():"");
			optionJson.put("ComPort",accDevice.getComPort()!=null?accDevice.getComPort():"");
			optionJson.put("Baudrate",accDevice.getBaudrate()!=null?accDevice.getBaudrate():"");
			optionJson.put("BaseArea",areaId!=null?areaId:"1");
			optionJson.put("door4ToDoor2",(accDevice.getFourToTwo()?"1":"0"));
			optionJson.put("IconType",accDevice.getIconType()!=null?accDevice.getIconType():"");
			// TimeZone is added only when the options include MachineTZFunOn. It uses the entity's
			// value when present and the server's time zone otherwise.
			if(optionJson.has("MachineTZFunOn")){
				optionJson.put("TimeZone",Validator.isNotNull(accDevice.getTimeZone())?accDevice.getTimeZone():AccDataUtil.getServerTimeZone());
			}
			// The pull service is asked to add the device with the connection parameters. Any
			// reply other than "true" fails with the busy message before anything is stored.
			String  url = processConnectParam(optionJson);
			boolean ret = Boolean.valueOf(PropertiesUtil.sendWebRequest(String.format("pull/?type=addDevToPull&SN=%s&%s",sn,url)));
			if(!ret){
				throw new ZKBusinessException("${common_progress_busyTip}");
			}
			// 添加设备
			String results = updateDevInfo(optionJson);
			// The master/slave option is written before the registration result is checked.
			if(Validator.isNotNull(masterSlave)){
				/**设置主从机*/
				accDeviceOptionBiz.setMasterSlaveOption(sn, masterSlave);
			}
			if("success".equals(results)){
				AccDevice accDev = dao.findUniqueBy("sn", sn);
				
				if(accDev.getParentDevice() == null){
					/*同步设备时间，且在其他动作之前执行*/
					accDevCmdBiz.setTime("acc", accDev, new Date());
				}
				
				if(Validator.isNotNull(accDev.getTimeZone())){
					// A device with a stored time zone is sent that zone together with the encoded
					// GMT time.
					accDevOpBiz.setDeviceTimeZoneToDev(accDev, accDev.getTimeZone(), BllDataUtil.encodeTime(AccDataUtil.getGMT()));
				}
				// Any non-null clearAllData, even "false", clears all data on the device. Null
				// instead sends time segments, holidays and door options.
				if(clearAllData != null) {
					accDevOpBiz.clearAllDataFromDev(accDev);
				}else{
					/**时间段*************************/
					accTimeSegBiz.syncTimeSegToDev("acc", accDev, false);
					/**节假日*************************/
					accHolidayBiz.syncHolidayToDev("acc", accDev, false);
					/**下发新设备的门禁参数设置****/
					accDevLogicBiz.setDoorOptToDev(accDev, null);
				}
				// With a level id, every door of the new device joins that level and is sent to
				// the device immediately.
				if(Validator.isNotNull(accLevelId)) {
					List<Integer> doorIdList = accDoorBiz.getIdByDevId(accDev.getId());
					String doorIds = ConverterUtil.getSqlParamFromList(doorIdList, ",");
					AccLevel level = accLevelBiz.get(Integer.parseInt(accLevelId));
					accLevelBiz.addLevelByParamIds(doorIds, level.getId().toString(), "door");
					accLevelBiz.immeAddLevelDoor(level.getId().toString(), doorIds,true);
				}
				// Only "1" and "2" trigger the configuration command, and the device is rebooted
				// when it reports a value above 0.
				if ("1".equals(masterSlave) || "2".equals(masterSlave)) {
					int retFlag = accDevCmdBiz.updateConfigMasterSlave(accDev, masterSlave);
					if (retFlag > 0) {
						accDevCmdBiz.reboot("acc", accDev);
					}
				}
			} else {
				throw new ZKBusinessException("${common_op_failed}");
			}
		}catch (ZKBusinessException e){
			// Business errors keep their message. Any other exception is logged and replaced by
			// the generic failure message.
			throw e;
		}catch (Exception e){
			logger.error("exception",e);
			throw new ZKBusinessException("${common_op_failed}");
		}finally {
			// Runs on every exit. When no row exists for the SN, whether from validation, a
			// refused pull registration or a failed updateDevInfo, the router's entry for that SN
			// is deleted.
			AccDevice dev = dao.findUniqueBy("sn", sn);
			if(Validator.isNull(dev)){
				new AccCmdRouter().delDevInfo(sn);
			}
		}

	}
	
	@Override
	public void setUserAuthorizeToDev(String acpanelOptions,String accLevelId){
		// The device is found by ~SerialNumber. A JSON parse error is only logged and then
		// reported as a missing device. The level's person ids are converted to strings and sent
		// in one call, and an empty level sends nothing.
		AccDevice accDev = null;
		try{
			JSONObject optionJson = new JSONObject(acpanelOptions);
			String sn = optionJson.has("~SerialNumber")?optionJson.getString("~SerialNumber"):"";
			accDev = dao.findUniqueBy("sn",sn);
		}catch(Exception e){
			logger.error("exception",e);
		}
		if (accDev == null) {
			throw new ZKBusinessException("${common_dev_notExistDev}");
		}
		//自动同步人员权限
		AccLevel level = accLevelBiz.get(Integer.parseInt(accLevelId));
		List<Object> personIdList = accLevelBiz.getPersonIdByLevelId(level.getId().toString());
		if(personIdList != null && personIdList.size()>0) {
			List<String> personIdListStr = new ArrayList<String>();
			for(int i = 0; i < personIdList.size(); i++) {
				personIdListStr.add(personIdList.get(i).toString());
			}
			accLevelBiz.setLevelToDev(accDev, personIdListStr);
		}
	} 
	
	private String processConnectParam(JSONObject optionJson) {
		try{
			String url = "";
			url = String.format("%s=%s&%s=%s&%s=%s","CommType",optionJson.get("CommType"),"CommPwd",optionJson.get("CommPwd"),"DeviceType","acc");
			if (String.valueOf(optionJson.get("CommType")).equals(String.valueOf(1))) {
				url = String.format("%s&%s=%s&%s=%s",url, "IPAddress", optionJson.get("IPAddress"),"IpPort",optionJson.get("IpPort"));
			} else {
				url = String.format("%s&%s=%s&%s=%s&%s=%s", url, "ComAddress", optionJson.get("ComAddress"), "ComPort", optionJson.get("ComPort"),"Baudrate", optionJson.get("Baudrate"));
			}
			return url;
		}catch (JSONException e){
			throw new RuntimeException(e);
		}
	}
	/**
	 * 功能描述：门禁设备编辑保存
	 */
	@Override
	public void editDev(AccDevice accDevice,String masterSlave) {
		// The stored wgReaderId is read before the merge, because the comparisons below need the
		// value from before the edit.
		Integer oldWgReaderId = dao.get(accDevice.getId()).getWgReaderId();
		
		// 如果原设备设置了韦根读头，去掉韦根读头后要对通道数做校验
		if (accDevice.getWgReaderId()==null&&oldWgReaderId!=null) {
			// Removing a Wiegand reader link repeats the license check with one more device and
			// door of this device's comm type, using PUSH for type 3 and PULL otherwise.
			Map<String, Integer> countMap = getAfterLicensedCount(1, 1, accDevice.getCommType());
			LicenseCheckUtil.ResultCode resultCode =LicenseCheckUtil.isCountOutRangeAcc((accDevice.getCommType()==3?LicenseCheckUtil.LicenseModule.PUSH:LicenseCheckUtil.LicenseModule.PULL),countMap);
			if (LicenseCheckUtil.ResultCode.SUCCESS !=resultCode) {
				throw new ZKBusinessException(PageUtil.i18n("${acc_device_wgDevMaxCount}"));
			}
		}
		
		// 处理设备关联的夏令时为空
		if (accDevice.getAccDSTime().getId() == null) {
			// A bound form object with no id stands for "none" and is replaced by null, so the
			// merge does not carry a reference to an unsaved object.
			accDevice.setAccDSTime(null);
		}

		// 处理设备关联的父设备为空
		if (accDevice.getParentDevice().getId() == null) {
			accDevice.setParentDevice(null);
		}
		
		// The master/slave command is sent only when both old and new values exist and differ,
		// with a reboot when the device reports above 0. The option itself is written for any
		// non-null new value.
		String oldMasterSlave = accDeviceOptionBiz.getMasterSlave(accDevice.getSn());
		/**设置主从机*/
		if (Validator.isNotNull(oldMasterSlave) && Validator.isNotNull(masterSlave) && !masterSlave.equals(oldMasterSlave)) {
			int retFlag = accDevCmdBiz.updateConfigMasterSlave(accDevice, masterSlave);
			if (retFlag > 0) {
				accDevCmdBiz.reboot("acc", accDevice);
			}
		}
		// merge returns the managed copy, which the remaining steps use.
		AccDevice newDev = (AccDevice) dao.merge(accDevice);
		if (Validator.isNotNull(masterSlave)) {
			accDeviceOptionBiz.setMasterSlaveOption(newDev.getSn(), masterSlave);
		}
		if (accDeviceOptionBiz.isSupportFun(newDev.getSn(), "MachineTZFunOn")) {
			// The time zone is pushed on every edit of a device that supports it, whether or not
			// it changed.
			accDevOpBiz.setDeviceTimeZoneToDev(newDev, newDev.getTimeZone(), BllDataUtil.encodeTime(AccDataUtil.getGMT()));
		}
		//韦根读头变更时，下发作为读头的设备权限
		if (newDev.getWgReaderId() != null && !newDev.getWgReaderId().equals(oldWgReaderId)) {
			accLevelBiz.setLevelToDevAsReader(newDev);
		}
	}


	@Override
	public void updateIpAddr(AccDevice accDevice) {
		// The command goes out first, and the row is merged only when the result is 0 or more. A
		// JSON error is logged and handled as a missing result.
		AccDevice dev = dao.get(accDevice.getId());
		Integer cmdId = accDevCmdBiz.setIP("acc", dev, accDevice.getIpAddress(), accDevice.getGateway(), accDevice.getSubnetMask());
		JSONObject obj = accDevOpBiz.getCmdRet(cmdId.toString(), 20);
		Integer result = null;
		try {
			result = obj.has(cmdId.toString()) ? obj.getJSONObject(cmdId.toString()).getInt("result") : null;
		} catch (JSONException e) {
			logger.error("json exception", e);
		}
		if (Validator.isNotNull(result) && result >= 0) {
			dev.setIpAddress(accDevice.getIpAddress());
			dev.setGateway(accDevice.getGateway());
			dev.setSubnetMask(accDevice.getSubnetMask());
			// 发送成功
			dao.merge(dev);
		} else {
			String msgStr = "${common_op_failed}";
			if (Validator.isNotNull(result)) {
				String failedInfo = dictionary.getDictionarysMap().get("commStatus").get(result.toString());
				failedInfo = Validator.isNotNull(failedInfo) ? failedInfo : result.toString();
				msgStr = "${common_op_failed},${common_dev_errorCode}:" + failedInfo;
			}
			throw new ZKBusinessException("400",msgStr);
		}
	}


	@Override
	public void updateMThreshold(AccDevice accDevice, String mThreshold) {
		// Nothing is sent when the option row is missing, the device supports ~IsOnlyRFMachine, or
		// the value is unchanged, and the method then returns silently.
		AccDevice dev = dao.get(accDevice.getId());
		AccDeviceOption mThresholdOption = accDeviceOptionBiz.findUniqueByProperties(new String[] { "device.id", "name" }, new Object[] { accDevice.getId(), "MThreshold" });
		// 同一台设备，值没变化(这种情况属于无效操作)
		if (null != mThresholdOption && !accDeviceOptionBiz.isSupportDevParam(dev.getSn(), "~IsOnlyRFMachine")
			&&!mThreshold.equals(mThresholdOption.getValue())) {
			// On success the new value is saved before the reboot is sent.
			Integer cmdId = accDevCmdBiz.setMThreshold("acc", dev, Integer.parseInt(mThreshold));
			JSONObject obj = accDevOpBiz.getCmdRet(cmdId.toString(),25);
			Integer result;
			try {
				result = obj.has(cmdId.toString()) ? obj.getJSONObject(cmdId.toString()).getInt("result") : null;
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
			if (Validator.isNotNull(result) && result >= 0) {
				// 发送成功
				mThresholdOption.setValue(mThreshold);
				accDeviceOptionBiz.save(mThresholdOption);
				accDevCmdBiz.reboot("acc", dev);
			} else {
				String msgStr = "${common_op_failed}";
				if (Validator.isNotNull(result)) {
					String failedInfo = dictionary.getDictionarysMap().get("commStatus").get(result.toString());
					failedInfo = Validator.isNotNull(failedInfo) ? failedInfo : result.toString();
					msgStr = "${common_op_failed},${common_dev_errorCode}:" + failedInfo;
				}
				throw new ZKBusinessException("400",msgStr);
			}
		}
	}


	@Override
	public void updateCommPwd(AccDevice accDevice) {
		// The password is set on the loaded entity before the command, and that entity is merged
		// only when the result is 0 or more.
		AccDevice dev = dao.get(accDevice.getId());
		Integer cmdId = null;
		dev.setCommPwd(accDevice.getCommPwd());
		cmdId = accDevCmdBiz.setPassword("acc", dev, accDevice.getCommPwd());
		JSONObject obj = accDevOpBiz.getCmdRet(cmdId.toString(), 20);
		Integer result;
		try {
			result = obj.has(cmdId.toString()) ? obj.getJSONObject(cmdId.toString()).getInt("result") : null;
		} catch (JSONException e) {
			throw new RuntimeException();
		}
		if(Validator.isNotNull(result) && result >= 0){
			dao.merge(dev);
		}else {
			String msgStr = "${common_op_failed}";
			if (Validator.isNotNull(result)) {
				String failedInfo = dictionary.getDictionarysMap().get("commStatus").get(result.toString());
				failedInfo = Validator.isNotNull(failedInfo) ? failedInfo : result.toString();
				msgStr = "${common_op_failed},${common_dev_errorCode}:" + failedInfo;
			}
			throw new ZKBusinessException("400",msgStr);
		}
	}


	@Override
	public void rebootDevice(Integer[] idsArr,boolean isImme) {
		// Offline devices are skipped and their escaped aliases collected. The exception is thrown
		// only after reboots were sent to every online device in the list.
		String offline = "";
		List<AccDevice> devList = dao.findIn("id", idsArr);
		for (AccDevice dev : devList) {
			// 离线设备不重启，记录提示
			if (AccDeviceUtil.getDevConnectState(dev.getSn()) != 1) {
				offline += StringEscapeUtils.escapeHtml(dev.getAlias())+"${common_dev_offlinePrompt}<br>";
				continue;
		     }		
			accDevCmdBiz.reboot("acc", dev,isImme);
		}
		if (Validator.isNotNull(offline)) {
			throw new ZKBusinessException(offline);
		}
	}
	@Override
	public void updateServerIPAndPort(Integer id, String webServerPort, String webServerIP, String clearAllData) {
		// On success with clearAllData "true", the clear command is sent and the reboot follows
		// after a 7000 ms pause. This failure message has no comma between its two parts.
		AccDevice dev = dao.get(id);
		String cmdId = String.valueOf(accDevOpBiz.updateDevWebServerAddr(dev, webServerIP, Short.valueOf(webServerPort)));
		JSONObject obj = accDevOpBiz.getCmdRet(cmdId, 25);
		Integer result;
		try {
			result = obj.has(cmdId.toString()) ? obj.getJSONObject(cmdId.toString()).getInt("result") : null;
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
		if (Validator.isNotNull(result) && result >= 0) {
			//清空设备参数
			if("true".equals(clearAllData)){
				// 发送清空指令
				accDevOpBiz.clearAllDataFromDev(dev);
				// 暂停7秒
				try {
					Thread.sleep(7000);
				} catch (InterruptedException e) {
					logger.error("Exception:", e);
				}
			}
			
			accDevCmdBiz.reboot("acc",dev);
		}else {
			String msgStr = "${common_op_failed}";
			if (Validator.isNotNull(result)) {
				String failedInfo = dictionary.getDictionarysMap().get("commStatus").get(result.toString());
				failedInfo = Validator.isNotNull(failedInfo) ? failedInfo : result.toString();
				msgStr = "${common_op_failed}" + "${common_dev_errorCode}:" + failedInfo;
			}
			throw new ZKBusinessException("400",msgStr);
		}
	}
	@Override
	public AccDSTime getAccDSTime(String dstimeId) {
		// The id string must be numeric, because Integer.parseInt throws otherwise.
		return accDSTimeBiz.get(Integer.parseInt(dstimeId));
	}

	@Override
	public List<AccDevice> filterDevsByAreaId(String areaIds){
		return accFilterBiz.filterDevsByAreaId(areaIds);
	}

	@Override
	public List<AccDevice> filterDevsByUser(){
		return accFilterBiz.filterDevsByUser();
	}

	@Override
	public StringBuffer checkCombOpenDoor(String ids) {		
		// Returns the aliases of devices with at least one door in a combined-open-door group,
		// each followed by a comma, such as "Dev1,Dev2,". machineType 40 is skipped.
		List<AccDevice> deviceList = findIn("id", BllCommonUtil.stringToList(ids));
		StringBuffer devAliasBuf = new StringBuffer("");
		for (AccDevice accDevice : deviceList) {
			if (accDevice.getMachineType() == 40) {
				continue;
			}
			List<Integer> doorIdList = new ArrayList<Integer>();
			List<AccDoor> accDoorList = accDoorBiz.findBy("device.id", accDevice.getId());
			for (AccDoor door : accDoorList) {
				doorIdList.add(door.getId());
			}
			List<Object[]> objectList = accCombOpenDoorBiz.getCombOpenNameByDoorId(doorIdList);
			if (objectList.size() > 0) {
				devAliasBuf.append(accDevice.getAlias()).append(",");
			}
		}

		return devAliasBuf;
	}

	@Override
	public List<List<String>> queryDevRule(Integer id, String devId) {
		// Access rules are always queried for devId's doors. Advanced rules, which also use aux-in
		// and reader ids, are added only when the device loaded by id has comm type 3.
		List<List<String>> ruleList = new ArrayList<List<String>>();
		List<Integer> doorIdList = new ArrayList<Integer>();
		List<Integer> auxInIdList = new ArrayList<Integer>();
		List<Integer> readerIdList = new ArrayList<Integer>();
		List<AccDoor> accDoorList = accDoorBiz.findBy("device.id", Integer.parseInt(devId));
		for (AccDoor door : accDoorList) {
			doorIdList.add(door.getId());
			for (AccReader accReader : door.getAccReaderList()) {
				readerIdList.add(accReader.getId());
			}
		}

		List<AccAuxIn> accAuxInList = accAuxInBiz.findBy("device.id", Integer.parseInt(devId));
		for (AccAuxIn accAuxIn : accAuxInList) {
			auxInIdList.add(accAuxIn.getId());
		}

		ruleList = accQueryDevRuleBiz.queryAccessRules(Integer.parseInt(devId), doorIdList);
		AccDevice accDevice = get(id);
		if (3 == accDevice.getCommType()) {
			ruleList = accQueryDevRuleBiz.queryAdvancedRules(ruleList, Integer.parseInt(devId), doorIdList, auxInIdList, readerIdList);
		}

		return ruleList;
	}

	@Override
	public boolean hasDefaultAreaAuth() {
		return baseAreaExtBiz.hasDefaultAreaAuth();
	}

	@Override
	public BaseArea getBaseArea(Integer id) {
		return baseAreaBiz.get(id);
	}


	@Override
	public void updateAutoServerMode(AccDevice dev, String enabled) {
		// The first matching AutoServerMode row gets the new value. Otherwise a type 2 row is
		// created, mirroring the push-registration step in updateDevInfo.
		List<AccDeviceOption> autoServerModeOptionList = accDeviceOptionBiz.findBy(new String[] { "device.sn", "name" }, new Object[] { dev.getSn(), "AutoServerMode" });
		
		if (Validator.isNotNull(autoServerModeOptionList)) {
			AccDeviceOption autoServerModeOption = autoServerModeOptionList.get(0);
			autoServerModeOption.setValue(enabled);
			accDeviceOptionBiz.merge(autoServerModeOption);
		} else {
			AccDeviceOption autoServerModeOption = new AccDeviceOption();
			autoServerModeOption.setDevice(dev);
			autoServerModeOption.setName("AutoServerMode");
			autoServerModeOption.setValue(enabled);
			autoServerModeOption.setType((short) 2);
			accDeviceOptionBiz.save(autoServerModeOption);
		}
	}

	@Override
	public String getOptVal(String sn, String optName) {
		return accDeviceOptionBiz.getOptVal(sn, optName);
	}

	@Override
	public AccDeviceOption getAccDeviceOption(String[] properties, Object[] objs) {
		return (AccDeviceOption) accDeviceOptionBiz.findUniqueByProperties(properties, objs);
	}

	@Override
	public String getMasterSlave(String sn) {
		return accDeviceOptionBiz.getMasterSlave(sn);
	}

	@Override
	public boolean isSupportDevParam(String sn, String optName) {
		return accDeviceOptionBiz.isSupportDevParam(sn, optName);
	}

	@Override
	public void clearDataByTableFromDev(AccDevice dev, String tableName) {
		accDevCmdBiz.clearDataByTableFromDev(dev, tableName);
	}

	@Override
	public Integer getCountByDSTimeId(String ids) {
		return dao.getCountByDSTimeId(ids);
	}

	@Override
	public String setPushDevice(JSONObject devInfo) {
		// Registers a push device through updateDevInfo and, on success, sends follow-up
		// configuration. A JSON error is rethrown as a RuntimeException; a "failed" result is
		// returned without any of the steps below.
		String results = "";
		try{
			if(devInfo.has("MachineTZFunOn")){
				// When MachineTZFunOn is present, the payload's TimeZone is overwritten with the
				// server's current offset formatted by "Z", such as "+0800".
				Calendar cal = Calendar.getInstance(); 
				SimpleDateFormat sdf = new SimpleDateFormat("Z");
				devInfo.put("TimeZone",sdf.format(cal.getTime()));
			}
			// 添加设备
			results = updateDevInfo(devInfo);
			if ("success".equals(results)) {
				AccDevice device = dao.findUniqueBy("sn", devInfo.getString("SN"));
				/**当为自动注册时，对设备参数、人员、指纹等数据清空*/
				Map<String, String> tempInfo = AccRedisUtil.getAuthDeviceTempInfoBySn(devInfo.getString("SN"));
				// The condition groups as (temp info present and clearAllData "true") or ParentSN
				// present, so every registration of a child device clears the device's data.
				if (Validator.isNotNull(tempInfo) && "true".equals(tempInfo.get("clearAllData"))
						//注册自动生成的子设备
						|| devInfo.has("ParentSN")) {
					// 发送清空指令
					accDevOpBiz.clearAllDataFromDev(device);
				} else {
					// 同步：时间段、节假日
					accTimeSegBiz.syncTimeSegToDev("acc", device, false);
					accHolidayBiz.syncHolidayToDev("acc", device, false);
					// 同步：门禁逻辑、读卡器
					if(devInfo.getInt("MachineType") != 40){
						// Door and reader options are skipped for machineType 40. Aux-in options,
						// the combined-open cleanup and the relay settings (when OutRelaySetFunOn
						// is present) are still sent in this branch.
						accDevLogicBiz.setDoorOptToDev(device, null);
						accReaderBiz.setReaderOptToDev(device, null);
					}
					accAuxInBiz.setAuxInOptToDev(device, null);
					/**清除组合开门的原有参数*/
					accDevCmdBiz.delCombOpenOptFromDev(device);
					if(devInfo.has("OutRelaySetFunOn")){
						accDevCmdBiz.delAuxOutRelaySet(device, null);
					}
				}
				//注册且关联门禁点，设备自动加入门禁点
				if(Validator.isNotNull(tempInfo) && tempInfo.containsKey("accLevelId")) {
					// With a cached accLevelId, the doors are looked up through the named HQL
					// query and joined to that level, and person authorizations are pushed. A
					// device without doors joins nothing.
					List<Integer> doorIdList = find(String.format(SQLUtil.getHQL("acc.deviceAction.getDoorIdsByDevId"), device.getId()), new Object[]{});
					if(doorIdList.size() > 0) {
						String doorIds = ConverterUtil.getSqlParamFromList(doorIdList, ",");
						AccLevel level = accLevelBiz.get(Integer.parseInt(tempInfo.get("accLevelId")));
						accLevelBiz.addLevelByParamIds(doorIds, level.getId().toString(), "door");
						accLevelBiz.immeAddLevelDoor(level.getId().toString(), doorIds,true);
						/**自动下发人员权限至推设备*/
						accLevelBiz.setPersonAuthorizeToDev(level,device);
					}
				}
				if(Validator.isNotNull(tempInfo)){
					// The cached temp entry is deleted only after it has served the clear decision
					// and the level join.
					AccRedisUtil.del("ACC_PUSH_DEVICE_TEMP"+device.getSn());
				}
				
				if(devInfo.has("MachineTZFunOn")){
					// The time zone is sent with encodeTime(null), unlike addDev, which encodes
					// the GMT time.
					accDevOpBiz.setDeviceTimeZoneToDev(device, device.getTimeZone(), BllDataUtil.encodeTime(null));
				}
				
				// Feature entries 6, 7, 2, 29 and 34 from the payload each trigger their own
				// follow-up command, independently of one another.
				if (accDeviceOptionBiz.getAccSupportFunListVal(devInfo, 6)) {
					// 设置所有推设备的默认韦根
					accDevLogicBiz.setAllDefWGFmtToDev(device);
					accDevLogicBiz.setAllCusWGFmtToDev(device);
				}
				if (accDeviceOptionBiz.getAccSupportFunListVal(devInfo, 7)) {
					accDevCmdBiz.setUserWithMulCardFunOn(device, true);
				}
				if (accDeviceOptionBiz.getAccSupportFunListVal(devInfo, 2)) {
					accDoorBiz.setDoorMaskFlagClose(device, device.getDoorList());
				}

				if (accDeviceOptionBiz.getAccSupportFunListVal(devInfo, 29)) {
					accDevCmdBiz.clearDataByTableFromDev(device, "DeviceAuthorize");
				}

				if (accDeviceOptionBiz.getAccSupportFunListVal(devInfo, 34)) {
					accDevCmdBiz.setControlCardOpt(device);
				}
			}
			return results;
		}catch (JSONException e){
			throw new RuntimeException(e);
		}
	}

	@Override
	public List<Integer> checkUpdateAndGetTrans(AccDevice dev,boolean isImme) {
		// Requests transaction records from a start index. That index is 0 unless entry 11 is
		// supported or the device counts as a new access-control device, in which case
		// calculateMaxIndex picks it. The list always holds exactly one command id.
		List<Integer> cmdList = new ArrayList<>();
		int maxIndexTemp = 0;
		int maxIndex = accTransactionBiz.getMaxLogId(dev.getSn());
		int minIndex = accTransactionBiz.getMinLogId(dev.getSn());
		int indexCount = accTransactionBiz.getLogIdCount(dev.getSn(), 0);
		if (accDeviceOptionBiz.getAccSupportFunListVal(dev.getId().intValue(), 11) || AccDeviceUtil.isNewAccessControlDevice(dev) ) {
			maxIndexTemp = calculateMaxIndex(minIndex,maxIndex,indexCount,dev.getSn());
		}
		cmdList.add(accDevCmdBiz.getTransRecordByMaxIndex(dev, maxIndexTemp,isImme));
		return cmdList;
	}

	/**
	 * Chooses the start index from the stored log id range. For example, min 5, max 5 and count 0
	 * gives 0. Min 1, max 100 and count 100 is contiguous and gives 100. Min 1, max 60001 with
	 * gaps gives 10001. Min 1, max 40 with gaps gives 1.
	 */
	private int calculateMaxIndex (int minIndex, int maxIndex,int indexCount,String devSn){
		int maxIndexTemp=minIndex;
		if (maxIndex == minIndex && indexCount!=1) {// 如果是一个记录都没的话
			maxIndexTemp = 0;
		} else {
			if(indexCount<=maxIndex && indexCount==maxIndex-minIndex+1 ) {// 判断是顺序增加
				maxIndexTemp = maxIndex;
			} else if (maxIndex - minIndex > 50000) {// 判断是不是有空缺的,大于50000
				maxIndexTemp = maxIndex - 50000;
			} else {
				maxIndexTemp = minIndex;
			}
		}
		return maxIndexTemp;
	}

	@Override
	public String getFingerFvFaceFunOn(String sn) {
		// Returns four flag characters for fingerprint, finger vein, face and a fixed trailing
		// "0". Face is "0" whenever BioPhotoFun is supported. For example, fingerprint plus face
		// gives "1010".
		StringBuffer authority = new StringBuffer("");
		authority.append(accDeviceOptionBiz.isSupportFun(sn, "FingerFunOn") ? "1" : "0");
		authority.append(accDeviceOptionBiz.isSupportFun(sn, "FvFunOn") ? "1" : "0");
		if (accDeviceOptionBiz.isSupportFun(sn, "BioPhotoFun")) {
			authority.append("0");
		} else {
			authority.append(accDeviceOptionBiz.isSupportFun(sn, "FaceFunOn") ? "1" : "0");
		}
		authority.append("0");
		return authority.toString();
	}

    /**
     * Runs on the background thread started by dealQueryDataFromRedis. It waits for the command
     * results, feeds each cached account data batch to dealDataByQData as packs, and writes
     * QUERY_DATA_CMDID_ markers for empty or failed commands so the polling loop can finish them.
     */
    final void dealAccountDataFromRedis(List<Integer> cmdIdList) {
	    
	    // The list's toString "[3, 7]" becomes "3,7", and the wait value is 30 * 60.
	    JSONObject retJson = accDevOpBiz.getCmdRet(cmdIdList.toString().replace("[", "").replace("]", "").replace(" ", ""), 30 * 60);
	    String sn = null, result = null;
	    for (Integer cmdId : cmdIdList) {
            try {
                JSONObject snAndResult = new JSONObject(retJson.getString(cmdId + ""));
                sn = snAndResult.getString("sn");
                result = snAndResult.getString("result");
                if (Integer.parseInt(result) >= 0) {
                    boolean isExistData = false;
                    /*处理以ACCOUNT_DATA_ACC_SN_cmdId为key存放的账务数据*/
                    while (AccRedisUtil.exists("ACCOUNT_DATA_ACC_" + sn + "_" + cmdId)) {
                        JSONObject accountJson = AccRedisUtil.getAccountCmdData("ACCOUNT_DATA_ACC_" + sn + "_" + cmdId);
                        isExistData = true;
                        if (Validator.isNotNull(accountJson)) {
                            int accountCmdType = accountJson.getInt("accountCmdType");
                            String table = accountJson.getString("table");
                            String devSn = accountJson.getString("sn");
                            int fileCount = accountJson.getInt("filecount");
                            int rowCount = accountJson.getInt("rowcount");
                            int fileSeq = accountJson.getInt("fileseq");
                            int count = accountJson.getInt("count");
                            String data = accountJson.getString("data");
                            /**如果标识属于单包数据*/
                            if (1 == accountCmdType) {
                                // A single pack with no data is still passed on as pack 1 of 1, so
                                // the handler sees a complete query.
                                if (StringUtils.isEmpty(data)) {
                                    accountJson.put("data", data);
                                    // 设备上只有一包数据，为空
                                    accountJson.put("packCnt", "1");
                                    accountJson.put("packIdx", "1");
                                    accountJson.put("commType", 3);
                                    DevCQDataBean devCQDataBean = new DevCQDataBean(accountJson);
                                    accDealDevCQDataBiz.dealDataByQData(devCQDataBean);
                                } else {
                                    List<String> filePathList = AccDataUtil.decodeStrAndGenerateTxt(data, devSn, table, "acc");
                                    // A single pack decoded into several files numbers them
                                    // against files × filecount. For example, 2 files with
                                    // filecount 1 and fileseq 1 give packCnt 2 and packIdx 1 and
                                    // 2.
                                    accountJson.put("packCnt", filePathList.size() * fileCount);
                                    for (int i = 0; i < filePathList.size(); i++) {
                                        accountJson.put("data", AccDataUtil.readTxtFile(filePathList.get(i)));
                                        accountJson.put("packIdx", (i + 1) * fileSeq);
                                        accountJson.put("commType", 3);
                                        DevCQDataBean devCQDataBean = new DevCQDataBean(accountJson);
                                        accDealDevCQDataBiz.dealDataByQData(devCQDataBean);
                                    }
                                }
                            } else if (2 == accountCmdType) {
                                // 多包数据
                                List<String> filePathList = AccDataUtil.decodeStrAndGenerateTxt(data, devSn, table, "acc");
                                // Multi-pack data uses the batch's filecount as packCnt and gives
                                // every decoded file the same packIdx, its fileseq.
                                accountJson.put("packCnt", fileCount);
                                for (int i = 0; i < filePathList.size(); i++) {
                                    accountJson.put("data", AccDataUtil.readTxtFile(filePathList.get(i)));
                                    accountJson.put("packIdx", fileSeq);
                                    accountJson.put("commType", 3);
                                    DevCQDataBean devCQDataBean = new DevCQDataBean(accountJson);
                                    accDealDevCQDataBiz.dealDataByQData(devCQDataBean);
                                }
                            }
                        }
                    }
                    // With no data at all, a marker with packCnt 0 and packIdx 0 is written. The
                    // polling loop treats that as finished with "no data", so the progress dialog
                    // closes.
                    if (!isExistData) {
                        // 设备上无记录时，为了防止前端弹出框一直存在
                        JSONObject emptJson = new JSONObject();
                        emptJson.put("packCnt", 0);
                        emptJson.put("packIdx", 0);
                        emptJson.put("count", 0);
                        emptJson.put("sn", sn);
                        AccRedisUtil.set("QUERY_DATA_CMDID_" + cmdId, emptJson.toString());
                    }
                } else {
                    //存在异常
                    JSONObject errorJson = new JSONObject();
                    // A negative command result is stored as "exception", which the polling loop
                    // shows as a red failure line.
                    errorJson.put("exception", result);
                    errorJson.put("sn", sn);
                    AccRedisUtil.set("QUERY_DATA_CMDID_" + cmdId, errorJson.toString());
                }
            } catch (Exception e) {
                logger.error("dealAccountDataFromRedis", e);
                JSONObject errorJson = new JSONObject();
                JSONObjectUtil.setToJson(errorJson, "exception", result);
                JSONObjectUtil.setToJson(errorJson, "sn", sn);
                AccRedisUtil.set("QUERY_DATA_CMDID_" + cmdId, errorJson.toString());
            }
        }
        
    }
	
	@Override
	public void configMasterSlave(String accDevId, String masterSlave) {
		// The option is saved only when the command reports above 0, and the device is then
		// rebooted. Any other result fails with the generic message.
		AccDevice dev = dao.get(Integer.parseInt(accDevId));
		int ret = accDevCmdBiz.updateConfigMasterSlave(dev, masterSlave);
		if (ret > 0) {
			if (Validator.isNotNull(masterSlave)) {
				accDeviceOptionBiz.setMasterSlaveOption(dev.getSn(), masterSlave);
			}
			accDevCmdBiz.reboot("acc", dev);
		} else {
			throw new ZKBusinessException("400", "${common_op_failed}");
		}
	}

	@Override
	public List<AccDevice> getByUserAndMachineType(Short machineType) {
		// A machineType of 101 or higher selects access-control device ids, and lower values
		// select controller ids. The ids are then narrowed to the devices the current user may
		// see.
		List<Integer> devIds = new ArrayList<>();
		if(101 <= machineType){
			devIds = dao.getAccessControlIds();
		}else{
			devIds = dao.getControlIds();
		}
		String tempDevIds = ConverterUtil.collConvertStr(devIds);
		List<AccDevice> filterDevList =  accFilterBiz.filterDevsByUserAndDevIds(tempDevIds);
		return filterDevList;
	}

	@Override
	public void uploadPersonInfo(String ids, String getRecordsType) {
		// Requests a chosen kind of person data from each device and then blocks while
		// dealQueryDataFromRedis tracks the uploads, reporting progress through a new ProcessUtil.
		ProcessUtil dealRate = new ProcessUtil();
		List<AccDevice> devList = dao.findIn("id", BaseStringUtil.strToIntegerArray(ids));
		dealRate.beginProcess("${common_op_startProcessing}...<br/>");
		AccDevice dev = null;
		List<Integer> cmdIdList = new ArrayList<Integer>();
		int total = 0;
		for (int i = 0, devSize = devList.size(); i < devSize; i++) {
			dev = devList.get(i);
			// Type "0" fetches users, plus extended users when UserOpenDoorDelayFunOn or entry 5
			// is supported and multi-card users when entry 7 is supported. "1" fetches fingerprint
			// templates, "2" faces, "3" finger vein, "4" biodata type 8 and "5" biophotos. Any
			// other value sends nothing but still logs a sent line.
			if (getRecordsType.equals("0")) {
				cmdIdList.add(accDevOpBiz.getUserFromDev(dev,false));
				boolean userOpenDoorDelayFunOn = accDeviceOptionBiz.isSupportFun(dev.getSn(), "UserOpenDoorDelayFunOn");
				boolean isLongNameOn = accDeviceOptionBiz.getAccSupportFunListVal(dev.getId().intValue(), 5);
				if(userOpenDoorDelayFunOn || isLongNameOn){
					cmdIdList.add(accDevOpBiz.getExtuserFromDev(dev, false));
				}
				if (accDeviceOptionBiz.getAccSupportFunListVal(dev.getId().intValue(), 7)) {
					cmdIdList.add(accDevOpBiz.getMulCardUserFromDev(dev));
				}
			} else if (getRecordsType.equals("1")) {
				cmdIdList.add(accDevOpBiz.getFPTemplateFromDev(dev, false));
			} else if (getRecordsType.equals("2")) {
				cmdIdList.add(accDevOpBiz.getPersonFaceFromDev(dev));
			} else if (getRecordsType.equals("3")) {
				cmdIdList.add(accDevOpBiz.getFvtemplateFromDev(dev, false));
			} else if (getRecordsType.equals("4")) {
				cmdIdList.add(accDevOpBiz.getPersonBiodataFromDev(dev, (short) 8));
			} else if (getRecordsType.equals("5")) {
				cmdIdList.add(accDevOpBiz.getBiophotoFromDev(dev));
			}
			dealRate.setProcess(dealRate.new ProcessBean(100, total, StringEscapeUtils.escapeHtml(dev.getAlias()) + ":${common_dev_cmdSendSucceed}<br/>"));
		}
		// A copy is passed because the polling loop removes finished ids, and the original list is
		// still needed for the conflict-card check.
		List<Integer> cmdIdArray = new ArrayList<Integer>(cmdIdList);

		// 1800000 ms allows about 30 minutes of polling.
		int ret = dealQueryDataFromRedis(cmdIdArray, 1800000, dealRate, false,false);
		if (ret == 0) {
			for (Integer cmdId : cmdIdList) {
				// After a complete run, each command's cached conflicting card number, if any, is
				// shown in red before the process finishes.
				String key = String.format("QUERY_ACC_CONFLICT_CARD_CMDID_%s", cmdId);
				if (AccRedisUtil.exists(key)) {
					String conflictCardNo = AccRedisUtil.get(key);
					String msg = String.format(PageUtil.i18n("${acc_dev_conflictCardNo}"), StringEscapeUtils.escapeHtml(conflictCardNo));
					dealRate.setProcess(dealRate.new ProcessBean(100, 99, "<font color='red'>" + msg + "</font><br/>"));
				}
			}
			dealRate.finishProcess("${common_progress_finish}");
		} else if (ret == -1) {
			dealRate.finishProcess("<font color='red'>${common_progress_getDataFailed}...</font><br/>");
		} else if (ret == 1) {
			dealRate.finishProcess("<font color='#E57A14'>${common_progress_busyFailed}</font><br/>");
		}
	}

	@Override
	public void setCleanTempUserTime(String levelIds, Integer intervalTime) {
		// Only devices supporting entry 9 are changed. An interval above 0 enables cleanup and
		// sets the interval, and 0 or less disables it.
		List<AccDevice> devList = accLevelBiz.getDevByLevel(levelIds);
		for (AccDevice dev : devList) {
			if (accDeviceOptionBiz.getAccSupportFunListVal(dev.getId().intValue(), 9)) {
				if (intervalTime > 0) {
					accDevCmdBiz.setCleanTempUserOn(dev, true);
					accDevCmdBiz.setCleanTempUserTime(dev, intervalTime);
				} else {
					accDevCmdBiz.setCleanTempUserOn(dev, false);
				}
			}
		}
	}

	@Override
	public void openWgFmtTestForDevice(String devId, boolean openOrClose) {
		// Wiegand format testing is switched only for devices with entry 10. Others get the
		// not-supported error, and the id must be numeric.
		AccDevice accDevice = dao.get(Integer.parseInt(devId));
		if (accDeviceOptionBiz.getAccSupportFunListVal(Integer.parseInt(devId), 10)) {
			accDevCmdBiz.ctrlWGTest(accDevice, openOrClose);
		} else {
			throw new ZKBusinessException("${acc_dev_devNotSupportFunction}");
		}
	}

	@Override
	public AccDevice getDeviceBySn(String sn){
		return (AccDevice) dao.findUniqueBy("sn", sn);
	}

	@Override
	public boolean checkDevNoSupportMultiCard() {
		// Returns true as soon as any device lacks entry 7. No devices returns false.
		List<AccDevice> deviceList = dao.getAll();
		for (AccDevice dev : deviceList) {
			if (!accDeviceOptionBiz.getAccSupportFunListVal(dev.getId().intValue(), 7)) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	public void issueCustomCmd(String devId,String issueMode,String param) {
		// Mode "1" resets each supported feature (entries 0, 1, 2, 6, 7, 8, 9 and 12) by clearing
		// tables or switching it off on the device. Mode "2" sends param as a raw command. Any
		// other mode does nothing.
		AccDevice dev = dao.get(Integer.parseInt(devId));
		if(issueMode.equals("1")){
			List<Short> allReaderNo = new ArrayList<Short>();
			List<AccReader> readerList = accReaderBiz.findBy("door.device.id", dev.getId());
			for(AccReader accReader:readerList){
				allReaderNo.add(accReader.getReaderNo());
			}
			
			// Reader options are built for every reader number on the device through a command
			// digest matched to the device's comm type. Entry 0 and entry 1 each send their own
			// setting.
			if (accDeviceOptionBiz.getAccSupportFunListVal(dev.getId().intValue(), 0)) {
				CmdDigest cmdDigest = new BllCmdDigest("acc", dev.getSn(), false, CmdCommType.getCommTypeByValue(dev.getCommType()), dev.getMachineType(), accDeviceOptionBiz);
				CmdReaderGenerator cmdReaderGenerator = new CmdReaderGenerator();
				CmdEgg cmdEgg = cmdReaderGenerator.setReaderOpt(cmdDigest, allReaderNo, (short) 0, null);
				accDevCmdBiz.sendDevCmd(cmdEgg);
			}
			
			if (accDeviceOptionBiz.getAccSupportFunListVal(dev.getId().intValue(), 1)) {
				CmdDigest cmdDigest = new BllCmdDigest("acc", dev.getSn(), false, CmdCommType.getCommTypeByValue(dev.getCommType()), dev.getMachineType(), accDeviceOptionBiz);
				CmdReaderGenerator cmdReaderGenerator = new CmdReaderGenerator();
				CmdEgg cmdEgg = cmdReaderGenerator.setReaderOpt(cmdDigest, allReaderNo, null, false);
				accDevCmdBiz.sendDevCmd(cmdEgg);
			}
			
			if (accDeviceOptionBiz.getAccSupportFunListVal(dev.getId().intValue(), 2)) {
				accDoorBiz.setDoorMaskFlagClose(dev, dev.getDoorList());
			}
			
			if (accDeviceOptionBiz.getAccSupportFunListVal(dev.getId().intValue(), 6)) {
				accDevCmdBiz.setWGFmtWithSitecodeOn(dev, false);
				accDevCmdBiz.clearDataByTableFromDev(dev, "WGFormat");
				accDevCmdBiz.clearDataByTableFromDev(dev, "ReaderWGFormat");
				accDevCmdBiz.clearDataByTableFromDev(dev, "DefaultWGFormat");
			}
			
			if (accDeviceOptionBiz.getAccSupportFunListVal(dev.getId().intValue(), 7)) {
				accDevCmdBiz.setUserWithMulCardFunOn(dev, false);
				accDevCmdBiz.clearDataByTableFromDev(dev, "mulcarduser");
			}
			
			if (accDeviceOptionBiz.getAccSupportFunListVal(dev.getId().intValue(), 8)) {
				accDevCmdBiz.clearDataByTableFromDev(dev, "InputIOSetting");
			}
			
			if (accDeviceOptionBiz.getAccSupportFunListVal(dev.getId().intValue(), 9)) {
				accDevCmdBiz.setCleanTempUserOn(dev, false);
			}
			
			if(accDeviceOptionBiz.getAccSupportFunListVal(dev.getId().intValue(), 12)){
				accDevCmdBiz.clearDataByTableFromDev(dev, "DiffTimezoneVS");
				accDevCmdBiz.clearDataByTableFromDev(dev, "DoorVSTimezone");
				accDevCmdBiz.clearDataByTableFromDev(dev, "PersonalVSTimezone");
			}
		}else if(issueMode.equals("2")){
			accDevCmdBiz.sendDevCmd(dev, param, false);
		}
	}

	@Override
	public void authorizeChildDevice(AccDevice dev, String devSns) {
		// Authorizes a comma-separated list of SNs as children of dev. MaxSubCount must exist, and
		// current children plus new SNs may not exceed it. For example, with a maximum of 4, 2
		// children and "A,B,C" makes 5, which fails Validate with an IllegalArgumentException.
		// Each SN is marked authorized in the cache before the command is sent with flag 1.
		String[] split = devSns.split(",");

		AccDeviceOption devOpt = accDeviceOptionBiz.getDevOptValueBySnAndName(dev.getSn(), "MaxSubCount");
		Validate.isTrue(devOpt != null, PageUtil.i18n("${common_commStatus_senateIsEmpty}"));
		
		Integer maxSubCount = Integer.valueOf(devOpt.getValue());
		Validate.isTrue(dev.getChildDevices().size() + split.length <= maxSubCount, PageUtil.i18n("${acc_dev_maxSubCount}"), maxSubCount.intValue());
		
		List<String> snList = Lists.newArrayList();
		for (String sn : split) {
			snList.add(sn);
			AccRedisUtil.setAuthAccDevice(sn);
		}
		
		accDevCmdBiz.authorizeChildDevice(dev, snList, (byte) 1, false);
	}

	@Override
	public void updateParentDevice(int devId, int parentDevId, String webServerURL) {
		// Moves a device between parents. A parentDevId of -1 detaches it from its parent. Any
		// failure, including Validate errors, is rethrown as a ZKBusinessException carrying only
		// the message.
		AccDevice dev = dao.get(devId);
		if (dev == null) {
			throw new ZKBusinessException("${common_dev_notExistDev}");
		}
		
		try {
			AccDevice oldParentDev = dev.getParentDevice();
			if (parentDevId == -1) {
				if (oldParentDev == null) {
					throw new ZKBusinessException("${common_prompt_exception_datanoexists}");
				}
				
				// The child is removed from the old parent's in-memory collection before the
				// command is sent, so that removal also stands when the command later fails.
				oldParentDev.getChildDevices().remove(dev);
				// 更换主动注册的服务器地址
				int cmdId = accDevCmdBiz.setWebServerURL(dev, webServerURL);
				// -①获取结果
				JSONObject retJson = accDevOpBiz.getCmdRet(String.valueOf(cmdId), 60);
				JSONObject obj = retJson.getJSONObject(String.valueOf(cmdId));
				// Only a result of exactly 0 counts as success here. After a successful reboot,
				// the device is cleaned, unlinked, dropped from the router, marked as authorized
				// for re-registration and deleted.
				if (obj.getInt("result") == 0) {
					// 成功
					cmdId = accDevCmdBiz.reboot("acc", dev);
					// -①获取结果
					retJson = accDevOpBiz.getCmdRet(String.valueOf(cmdId), 60);
					obj = retJson.getJSONObject(String.valueOf(cmdId));
					if (obj.getInt("result") == 0) {
						// 成功
						delDevice(dev);
						oldParentDev.getChildDevices().remove(dev);
						// 删除该设备对父设备的使用权限
						accDevCmdBiz.delChildDevice(oldParentDev, dev.getSn());
						// 删除推送设备在缓存中的数据
						new AccCmdRouter().delDevInfo(dev.getSn());
						// 将推送设备的sn存到预注册的sn集合中
						AccRedisUtil.setAuthAccDevice(dev.getSn());
						// 删除该条设备数据
						dao.delete(dev);
					}
				} else {
					// -2 reports a command timeout, and any other non-zero result reports generic
					// failure.
					if (obj.getInt("result") == Integer.valueOf("-2")) {/** 命令超时*/
						throw new ZKBusinessException("${common_commStatus_cmdTimeOut}");
					} else {
						throw new ZKBusinessException("${common_op_failed}");
					}
				}
			} else {
				AccDevice parentDev = dao.get(parentDevId);
				
				AccDeviceOption devOpt = accDeviceOptionBiz.getDevOptValueBySnAndName(parentDev.getSn(), "MaxSubCount");
				Validate.isTrue(devOpt != null, PageUtil.i18n("${common_commStatus_senateIsEmpty}"));
				
				Integer maxSubCount = Integer.valueOf(devOpt.getValue());
				Validate.isTrue(parentDev.getChildDevices().size() + 1 <= maxSubCount, PageUtil.i18n("${acc_dev_maxSubCount}"), maxSubCount.intValue());
				
				AccDeviceOption devOptIp = accDeviceOptionBiz.getDevOptValueBySnAndName(parentDev.getSn(), "ServerCommIP");
				AccDeviceOption devOptPort = accDeviceOptionBiz.getDevOptValueBySnAndName(parentDev.getSn(), "ServerCommPort");
				String bestSvrAddress = "ws://" + devOptIp.getValue() + ":" + devOptPort.getValue();
				// 更新子设备设置参数
				int cmdId = accDevCmdBiz.setBestSvrAddress(dev, bestSvrAddress);
				// -①获取结果
				JSONObject retJson = accDevOpBiz.getCmdRet(String.valueOf(cmdId), 60);
				JSONObject obj = retJson.getJSONObject(String.valueOf(cmdId));
				if (obj.getInt("result") == 0) {
					// 成功
					cmdId = accDevCmdBiz.reboot("acc", dev);
					// The new parent is set once the address command succeeds. Cleanup on an old
					// parent waits for that reboot's result and runs only when it is 0.
					dev.setParentDevice(parentDev);
					if (oldParentDev != null) {
						// -①获取结果
						retJson = accDevOpBiz.getCmdRet(String.valueOf(cmdId), 60);
						obj = retJson.getJSONObject(String.valueOf(cmdId));
						if (obj.getInt("result") == 0) {
							// 成功
							delDevice(dev);
							oldParentDev.getChildDevices().remove(dev);
							// 删除该设备对原父设备的使用权限
							accDevCmdBiz.delChildDevice(oldParentDev, dev.getSn());
							// 删除推送设备在缓存中的数据
							new AccCmdRouter().delDevInfo(dev.getSn());
						}
					}
					// authorizeChildDevice repeats the child limit check on the new parent before
					// the device is added to its collection.
					authorizeChildDevice(parentDev, dev.getSn());
					parentDev.getChildDevices().add(dev);
				} else {
					if (obj.getInt("result") == Integer.valueOf("-2")) {/** 命令超时*/
						throw new ZKBusinessException("${common_commStatus_cmdTimeOut}");
					} else {
						throw new ZKBusinessException("${common_op_failed}");
					}
				}
			}
		} catch (ZKBusinessException e) {
			throw new ZKBusinessException(e.getMessage());
		} catch (Exception e) {
			throw new ZKBusinessException(e.getMessage());
		}
	}

	@Override
	public List<AccDevice> getByMachineTypeAndAuth(Short machineType) {
		List<Integer> tempDevIds = new ArrayList<Integer>();
		// Returns null, not an empty list, when no device has this machine type; otherwise it
		// returns the matching devices the current user may see.
		tempDevIds = dao.getDevIdsByMachineType(machineType);
		if (tempDevIds.size() > 0) {
			return accFilterBiz.filterDevsByUserAndDevIds(ConverterUtil.collConvertStr(tempDevIds));
		}
		return null;
	}
	
	/**
	 * Does nothing when the state already matches. Enabling requires an enabled parent and
	 * requests real-time state from the parent or from the device itself when it has children.
	 * Disabling first disables every enabled child. The row is saved only when the last web
	 * request returns retValue true.
	 */
	public void enableOrDisableDev(boolean isEnable, Integer id) {
		boolean enable = isEnable;
		AccDevice dev = dao.get(id);
		if (dev.getEnabled() != enable) {
			boolean ret = true;
			try {
				JSONObject devJson = new JSONObject();
				if (enable) { // 启用
					if (dev.getParentDevice() != null) {
						if (!dev.getParentDevice().getEnabled()) { // 子设备有父设备，并父设备处于禁用状态时，不能启用
							throw new ZKBusinessException("500", PageUtil.i18n("${acc_dev_parentEnable}"));
						} else {
							accDevCmdBiz.getDevRTState(dev.getParentDevice());
						}
					}
					
					if (!dev.getChildDevices().isEmpty()) {
						accDevCmdBiz.getDevRTState(dev);
					}
				} else { // 禁用时同时禁用已启用的子设备
					if (!dev.getChildDevices().isEmpty()) {
						for (AccDevice childDev : dev.getChildDevices()) {
							if (childDev.getEnabled()) {
								// devJson is reused, so each request carries every SN added so
								// far, and the final request for the device also repeats its
								// children's SNs.
								devJson.put(childDev.getSn(), enable);
								JSONObject result = PropertiesUtil.sendWebRequest("adms/enableOrDisableDev", devJson);
								ret = result.getBoolean("retValue");
								childDev.setEnabled(enable);
								dao.merge(childDev);
							}
						}
					}
				}
				
				devJson.put(dev.getSn(), enable);
				JSONObject result = PropertiesUtil.sendWebRequest("adms/enableOrDisableDev", devJson);
				ret = result.getBoolean("retValue");
			} catch (ZKBusinessException ex) {
				throw new ZKBusinessException("500", ex.getMessage());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}

			if (!ret) {
				throw new ZKBusinessException("400", PageUtil.i18n("${common_op_failed}"));
			}
			
			dev.setEnabled(enable);
			dao.merge(dev);
		}
	}
	
	@Override
	public String getAllWgFmtTestFilterId() {
		// Returns the ids of devices lacking entry 10, joined with commas such as "3,7", or an
		// empty string when every device supports it.
		StringBuffer idsStr = new StringBuffer();
		List<AccDevice> accDeviceList = dao.getAll("id", true);
		for (AccDevice accDevice : accDeviceList) {
			if (!accDeviceOptionBiz.getAccSupportFunListVal(accDevice.getId().intValue(), 10)) {
				idsStr.append(accDevice.getId()).append(",");
			}
		}
		return idsStr.toString().equals("") ? "" : idsStr.toString().substring(0, idsStr.length() - 1);
	}
	
	@Override
	public List<AccDevice> getDevAsWGReaderByDevId(Integer devId){
		return dao.getDevAsWGReaderByDevId(devId);
	}

	@Override
	public void updateIpAddrEx(AccDevice accDevice, String ipAddress, String netMask, String gateIPAddress, String serverNetworkCard) {
		// Sets the second network card's address. serverCommIP stays empty unless MasterControlOn
		// is supported: "firstCard" then uses the submitted entity's primary IP, and any other
		// value uses the new address. On success, IPAddress1, GATEIPAddress1 and NetMask1 are
		// stored as options.
		AccDevice dev = dao.get(accDevice.getId());
		String serverCommIP = "";
		// 与服务器通信的IP
		if (accDeviceOptionBiz.isSupportFun(accDevice.getSn(), "MasterControlOn")) {
			if ("firstCard".equals(serverNetworkCard)) {
				serverCommIP = accDevice.getIpAddress();
			} else {
				serverCommIP = ipAddress;
			}
		}
		Integer cmdId = accDevCmdBiz.setNetworkCardIpAddr(dev, ipAddress, gateIPAddress, netMask, serverCommIP);
		
		JSONObject obj = accDevOpBiz.getCmdRet(cmdId.toString(), 20);
		Integer result = null;
		try {
			result = obj.has(cmdId.toString()) ? obj.getJSONObject(cmdId.toString()).getInt("result") : null;
		} catch (JSONException e) {
			logger.error("json exception", e);
		}
		if (Validator.isNotNull(result) && result >= 0) { 
			// 发送成功
			accDeviceOptionBiz.setDevOptValByName(dev, "IPAddress1", ipAddress);
			accDeviceOptionBiz.setDevOptValByName(dev, "GATEIPAddress1", gateIPAddress);
			accDeviceOptionBiz.setDevOptValByName(dev, "NetMask1", netMask);
		} else {
			String msgStr = "${common_op_failed}";
			if (Validator.isNotNull(result)) {
				String failedInfo = dictionary.getDictionarysMap().get("commStatus").get(result.toString());
				failedInfo = Validator.isNotNull(failedInfo) ? failedInfo : result.toString();
				msgStr = "${common_op_failed},${common_dev_errorCode}:" + failedInfo;
			}
			throw new ZKBusinessException("400",msgStr);
		}
	}
	
	@Override
	public String clearAdministrator(Integer devId){
		//清除设备管理员
		AccDevice accDevice = (AccDevice) get(devId);
		// Returns "ok", or alias plus the offline prompt when the device is offline. For an online
		// device with assigned persons, every person is resent with privilege 0.
		String ret = "ok";
		//查询设备状态,如果处于离线,则不清除
		if (AccDeviceUtil.getDevConnectState(accDevice.getSn()) != 1) {
			//当前设备不可用
			ret = accDevice.getAlias() + "," + PageUtil.i18n("${common_dev_offlinePrompt}");
		} else {
			//查询当前设备的所有人员
			List<Object> personIdList = accLevelBiz.searchPersonByDev(accDevice);
			
			if (Validator.isNotNull(personIdList)) {
				List<Object[]> objList = accLevelBiz.getPersonInfoByParam(ConverterUtil.collConvertStr(personIdList));
				List<AccPersonOptBean> personInfoList = new ArrayList<AccPersonOptBean>();
				for (Object[] personObj : objList) {
					AccPersonOptBean personOptBean = new AccPersonOptBean(personObj);
					personOptBean.setPrivilege((short) 0);
					personInfoList.add(personOptBean);
				}
				accPersonBiz.setPersonToDev(accDevice, personInfoList);
			}
		}
		
		return ret;
	}
	
	@Override
	public boolean setDevIOState(String devId, String devIOState) {
		// Returns false when the command result is negative or any exception occurs. On success,
		// Reader1IOState is stored and every door of the device gets the same host status. A
		// command id of 0 or less, or an empty devId, returns true without doing anything.
		boolean ret = true;
		try {
			if (Validator.isNotNull(devId)) {
				AccDevice dev = (AccDevice) get(Integer.parseInt(devId));
				// 下发
				int cmdId = accDevCmdBiz.setDevIOState(dev, Integer.parseInt(devIOState));
				if (cmdId > 0) {
					StringBuffer statusBuf = new StringBuffer(cmdId + ",");
					JSONObject retJson = accDevOpBiz.getCmdRet(statusBuf.substring(0, statusBuf.length() - 1), 80);
					Integer result = retJson.has(String.valueOf(cmdId)) ? retJson.getJSONObject(String.valueOf(cmdId)).getInt("result") : null;
					if (result < 0) {
						ret = false;
					} else {
						// 保存到设备option表
						accDeviceOptionBiz.setDevOptValByName(dev, "Reader1IOState", devIOState);
						
						// 同步门的状态
						List<AccDoor> doorList = dev.getDoorList();
						for (AccDoor accDoor : doorList) {
							accDoor.setHostStatus(Short.parseShort(devIOState));
							accDoorBiz.merge(accDoor);
						}
					}
				}
			}
		} catch (Exception e) {
			ret = false;
			logger.error("setDeviceInOrOutState error", e);
		}
		return ret;
	}
	
}
