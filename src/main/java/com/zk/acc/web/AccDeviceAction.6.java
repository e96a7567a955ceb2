package com.zk.acc.web;

import com.zk.acc.biz.IAccDevOpBiz;
import com.zk.acc.biz.IAccDeviceBiz;
import com.zk.acc.biz.IAccDeviceOptionBiz;
import com.zk.acc.entity.AccDevice;
import com.zk.acc.util.AccConstUtil;
import com.zk.acc.util.AccDeviceUtil;
import com.zk.acc.util.AccRedisUtil;
import com.zk.auth.aop.annotation.AuthLicenseFilterOperateAnnotation;
import com.zk.auth.aop.annotation.AuthLicenseFilterOperateAnnotations;
import com.zk.auth.util.AuthPermUtil;
import com.zk.bll.util.BllCommonUtil;
import com.zk.bll.web.DeviceAction;
import com.zk.common.util.DictionaryMemoryUtils;
import com.zk.common.util.PageUtil;
import com.zk.common.util.ProcessUtil;
import com.zk.common.util.SQLUtil;
import com.zk.common.util.Validator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * Prototype scope gives each lookup a new instance, so per-request fields such as retStr are not
 * shared.
 */
@Controller
@Scope(value = "prototype")
@AuthLicenseFilterOperateAnnotations({
        // These operations are allowed only when the named license code is present.
        @AuthLicenseFilterOperateAnnotation(opName = "issueVerifyParam", licenseCode = "accadvanced"),
        @AuthLicenseFilterOperateAnnotation(opName = "bindChannel", licenseCode = "vid")})
public class AccDeviceAction extends DeviceAction<AccDevice, IAccDeviceBiz> {
	private static Logger logger = Logger
			.getLogger(AccDeviceAction.class);

	@Autowired
	private IAccDevOpBiz accDevOpBiz;

	@Autowired
	private IAccDeviceOptionBiz accDeviceOptionBiz;

	private DictionaryMemoryUtils dictionary = DictionaryMemoryUtils.getInstance();

	/**
	 * 获取可同步数据的设备id字符串，按设备类型分组的设备名称及禁用设备名称
	 * @return String 返回type参数
	 */
	public String getDevIdsBySyncData() {
		String type = request.getParameter("type");

		// Without a type parameter nothing is looked up and no attributes are set.
		if (type == null || type.isEmpty()) {
			return null;
		}
		List<AccDevice> list = this.biz.findIn("id", this.idsArr);

		StringBuffer devName = new StringBuffer("");
		StringBuffer disabledDevName = new StringBuffer("");
		AccDevice dev = null;
		StringBuffer retIds = new StringBuffer();
		Map<String, StringBuffer> devNameMap = new HashMap<>();
		int len = list.size();
		for (int i=0; i<len; i++) {
			dev = (AccDevice)list.get(i);
			short machineType = dev.getMachineType();
			/* 禁用状态的设备禁止同步数据 */
			if (AccDeviceUtil.getDevConnectState(dev.getSn()) != 2) {
				retIds.append(dev.getId()).append(",");
				String devTypeName = AccConstUtil.MACHINETYPE_DEVTYPE.get(machineType);
				if(devTypeName==null){
					// 其他硬件类型归为控制器一类
					devTypeName=AccConstUtil.MACHINETYPE_DEVTYPE.get(AccConstUtil.DEVICE_CONTROL);
				}
				if(devNameMap.containsKey(devTypeName)){
					devNameMap.get(devTypeName).append(dev.getAlias()+"&"+dev.getId()+",");
				}else{
					// Each group starts as "typeName-localizedName:alias&id," and further devices
					// add "alias&id,"; for example "T-Name:A&1,B&2".
					StringBuffer devNameBuf = new StringBuffer(devTypeName+"-"+PageUtil.i18n(AccConstUtil.DEV_NAME_MAP.get(devTypeName))+":"+dev.getAlias()+"&"+dev.getId()+",");
					devNameMap.put(devTypeName, devNameBuf);
				}
			} else {
				disabledDevName.append(dev.getAlias()).append(",");
			}
		}
		// Each group loses its trailing comma and groups are joined with ";"; HashMap iteration
		// leaves group order unspecified.
		for(StringBuffer nameBuf:devNameMap.values())
			devName.append(nameBuf.substring(0,nameBuf.length()-1)).append(";");

		// Trailing separators are stripped, and each attribute is null when nothing was collected.
		request.setAttribute("devids", retIds.length() > 0 ? retIds.substring(0, retIds.length() - 1) : null);
		request.setAttribute("devicesName", devName.length() > 0 ? devName.substring(0, devName.length() - 1) : null);
		request.setAttribute("disabledDevName",
				disabledDevName.length() > 0 ? disabledDevName.substring(0, disabledDevName.length() - 1) : null);
		return type;
	}


	/**
	 * 读取用户信息
	 * 
	 * @return String 返回null
	 */
	public String readUserInfo() {
		// The operator marker is stored before the read commands are sent.
		AccRedisUtil.set("operator", "readerUserInfo");
		String ret = sendCmdAndReadData(this.idsArr);
		// Any return other than "400" is reported as "ok".
		if (!"400".equals(ret)) {
			this.retStr = "ok";
		}
		writerRetResult(this.retStr, null);
		return null;
	}

	/**
	 * 向设备下发读取用户命令，并在进度中显示比对结果
	 * @param idsArr 设备id数组
	 * @return String
	 */
	public String sendCmdAndReadData(Integer[] idsArr) {
		try {
			List<AccDevice> devList = this.biz.findIn("id", idsArr);
			if ((devList == null) || (devList.isEmpty()))
				return this.retStr;
			ProcessUtil processUtil = new ProcessUtil();
			processUtil.beginProcess("${common_op_processing}...<br/>");
			StringBuffer retCmdBuf = new StringBuffer();

			int i = 0;

			for (AccDevice dev : devList) {
				// The send phase shows partial progress per device; with 3 devices it reports 10,
				// 43 and 76.
				int lastTotal = (int) ((i + 0.3) / (float) devList.size() * 100.0);
				retCmdBuf.append(this.accDevOpBiz.getUserFromDev(dev, false)).append(",");
				processUtil.setProcess(processUtil.new ProcessBean(100, lastTotal,
						dev.getAlias() + ":" + "${common_dev_cmdSendSucceed}" + "<br/>"));
				i++;
			}
			// Command ids are joined with commas and the trailing comma is dropped; devList is
			// non-empty here, so the buffer is never empty.
			JSONObject retJson = this.accDevOpBiz.getCmdRet(retCmdBuf.substring(0, retCmdBuf.length() - 1), 500);
			i = 0;
			String[] cmdIdArray = retCmdBuf.toString().split(",");
			for (String cmpId : cmdIdArray) {
				if (cmpId.equals(""))
					continue;

				// Progress counts handled results; for the 2nd of 4 devices it is 50.
				int total = (int) ((float) (i + 1) / devList.size() * 100);

				// A command with no entry in the result JSON is reported with error code -1.
				if (!retJson.isNull(cmpId)) {
					JSONObject obj = retJson.getJSONObject(cmpId);
					String sn = obj.getString("sn");
					int packageCount = obj.getInt("result");

					AccDevice dev = this.biz.findUniqueBy("sn", sn);
					String alias = dev.getAlias();
					// The package count is kept in Redis per device serial number.
					AccRedisUtil.set("READ_PERSON_PACK_COUNT_" + sn, packageCount + "");
					// A result of 0 lists people from the database for this device, a positive
					// result lists the device's own data from Redis, and a negative result is an
					// error code.
					if (packageCount == 0) {
						// Both format placeholders receive the device id.
						List<?> personCountBySnList = this.biz.find(String
								.format(SQLUtil.getHQL("acc.deviceAction.getPersonCountByDevId"), dev.getId(), dev.getId()),
								new Object[] {});
						processUtil.setProcess(processUtil.new ProcessBean(100, total, alias + ":"
								+ "${acc_dev_softLtDev}" + "${acc_dev_personCount}"
								+ personCountBySnList.get(0).toString() + "<br/>"
								+ "${acc_dev_personDetail}" + "<br/>"));
						List<Object[]> personList = this.biz.find(
								String.format(SQLUtil.getHQL("acc.deviceAction.getAccPersonByDevId"), dev.getId(),
										dev.getId()),
								new Object[] {});

						for (Object[] objArr : personList)
							processUtil.setProcess(processUtil.new ProcessBean(100, total + 2,
									"${pers_person_pin}" + ":" + objArr[0] + ","
											+ "${pers_person_name}" + ":" + objArr[0] + "<br/>"));
					} else if (packageCount > 0) {
						List<String> readDevInfo = AccRedisUtil
								.lrange("READER_DEV_INFO_" + sn, 0L, 0L);
						// The key is deleted right after reading, so a later read of the same
						// device cannot pick up this entry.
						AccRedisUtil
								.del("READER_DEV_INFO_" + sn);
						// Only the first list entry is read; it holds a JSON array whose element 0
						// has the comparison prompt "=", ">" or "<".
						JSONArray infoJson = new JSONArray(readDevInfo.get(0));
						String prompt = infoJson.getJSONObject(0).getString("prompt");
						readDevInfo.remove(0);
						if (prompt.equals("=")) {
							processUtil.setProcess(processUtil.new ProcessBean(100, total,
									alias + ":" + "${acc_dev_softEqualDev}" + "<br/>"));
						} else if (prompt.equals(">")) {
							processUtil.setProcess(processUtil.new ProcessBean(100, total,
									alias + ":" + "${acc_dev_softLtDev}"
											+ "${acc_dev_personCount}" + (infoJson.length() - 1)
											+ "<br/>" + "${acc_dev_personDetail}" + "<br/>"));
							for (int k = 1; k < infoJson.length(); k++) {
								JSONObject temp = infoJson.getJSONObject(k);
								processUtil.setProcess(processUtil.new ProcessBean(100, total,
										"${pers_person_pin}" + ":" + temp.getString("pin") + ","
												+ "${pers_person_name}" + ":" + temp.getString("name")
												+ "<br/>"));
							}
						} else if (prompt.equals("<")) {
							processUtil.setProcess(processUtil.new ProcessBean(100, total,
									alias + ":" + "${acc_dev_softGtDev}"
											+ "${acc_dev_personCount}" + (infoJson.length() - 1)
											+ "<br/>" + "${acc_dev_personDetail}" + "<br/>"));
							for (int k = 1; k < infoJson.length(); k++) {
								JSONObject temp = infoJson.getJSONObject(k);
								processUtil.setProcess(processUtil.new ProcessBean(100, total,
										"${pers_person_pin}" + ":" + temp.getString("pin") + ","
												+ "${pers_person_name}" + ":" + temp.getString("name")
												+ "<br/>"));
							}
						}
					} else {
						// Error codes are looked up in the "commStatus" dictionary; an unknown
						// code falls back to the raw result text.
						String failedInfo = (String) ((Map) this.dictionary.getDictionarysMap().get("commStatus"))
								.get(obj.getString("result"));
						failedInfo = Validator.isNotNull(failedInfo) ? failedInfo : obj.getString("result");
						processUtil.setProcess(processUtil.new ProcessBean(100, total,
								"<font color='red'>" + alias + ":" + "${acc_dev_getInfoFail}" + "</font>"
										+ "," + "${common_dev_errorCode}" + ":" + failedInfo + "...</br>"));
					}
				} else {
					processUtil.setProcess(processUtil.new ProcessBean(100, total,
							"${acc_dev_getInfoFail},${common_dev_errorCode}:-1</br>"));
				}

				i++;
			}
		} catch (Exception e) {
			// Checked exceptions from the JSON and command calls are rethrown unchecked.
			throw new RuntimeException(e);
		}
		return this.retStr;
	}

	/**
	 * 向设备下发获取指定类型数据数量的命令，并在进度中显示结果
	 * @param type 数据类型
	 * @param ids 设备id字符串
	 * @return String
	 */
	public String sendCmdAndGetDataCount(Short type, String ids) {
		try {
			List<AccDevice> devList = this.biz.findIn("id", BllCommonUtil.strToIntegerArray(ids));
			if ((devList != null) && (!devList.isEmpty())) {
				ProcessUtil dealRate = new ProcessUtil();
				dealRate.beginProcess("${common_op_startProcessing}...<br/>");

				StringBuffer retCmdBuf = new StringBuffer();
				String fingerVersion = "";

				int i = 0;
				for (AccDevice dev : devList) {
					// The fingerprint version is read per device, because one request can cover
					// devices whose counts come from different tables.
					fingerVersion = this.accDeviceOptionBiz.getOptVal(dev.getSn(), "~ZKFPVersion");
					int lastTotal = (int) ((i + 0.3) / (float) devList.size() * 100.0);

					if (type == AccConstUtil.DEV_TYPE_ZERO) {
						retCmdBuf.append(this.accDevOpBiz.getTableDataCountFromDev(dev, "user")).append(",");
					} else if (type == AccConstUtil.DEV_TYPE_FIRST) {
						// Version "12" counts biodata of type 1 instead of the templatev10 table;
						// the reading branch further down must pick the matching key.
						if ("12".equals(fingerVersion)) {
							retCmdBuf.append(this.accDevOpBiz.getBiodataCountByTypeFromDev(dev, (short) 1))
									.append(",");
						} else {
							retCmdBuf.append(this.accDevOpBiz.getTableDataCountFromDev(dev, "templatev10")).append(",");
						}

					} else if (type == AccConstUtil.DEV_TYPE_SECOND) {
						retCmdBuf.append(this.accDevOpBiz.getTableDataCountFromDev(dev, "facev7")).append(",");
					} else if (type == AccConstUtil.DEV_TYPE_THIRD) {
						retCmdBuf.append(this.accDevOpBiz.getTableDataCountFromDev(dev, "fvtemplate")).append(",");
					} else if (type == AccConstUtil.DEV_TYPE_FORTH) {
						retCmdBuf.append(this.accDevOpBiz.getTableDataCountFromDev(dev, "biodata Type=8"))
								.append(",");
					} else if (type.shortValue() == 5) {
						retCmdBuf.append(this.accDevOpBiz.getTableDataCountFromDev(dev, "biophoto")).append(",");
					}

					dealRate.setProcess(dealRate.new ProcessBean(100, lastTotal,
							dev.getAlias() + ":" + "${common_dev_cmdSendSucceed}" + "...<br/>"));

					i++;
				}
				dealRate.beginProcess("${common_op_processing}...<br/>");
				// If type matches none of the branches above, the buffer stays empty and
				// substring(0, -1) throws, which surfaces as a RuntimeException.
				JSONObject retJson = this.accDevOpBiz.getCmdRet(retCmdBuf.substring(0, retCmdBuf.length() - 1), 500);

				String[] cmdIdArray = retCmdBuf.toString().split(",");
				for (int index = 0; index < cmdIdArray.length; index++) {
					if (cmdIdArray[index].equals(""))
						continue;
					int total = (int) ((index + 1) * 1.0D / cmdIdArray.length * 100.0D);
					// Capped at 99 so that 100 is only reached through finishProcess once every
					// result is handled.
					total = total == 100 ? 99 : total;

					if (!retJson.isNull(cmdIdArray[index])) {
						JSONObject obj = retJson.getJSONObject(cmdIdArray[index]);
						String sn = obj.getString("sn");
						int result = obj.getInt("result");

						AccDevice dev = this.biz.findUniqueBy("sn", sn);
						fingerVersion = this.accDeviceOptionBiz.getOptVal(dev.getSn(), "~ZKFPVersion");
						if (result >= 0) {
							// IS_ERROR_USER is a single global key; when present it is shown as
							// this device's error code and then deleted.
							if (!AccRedisUtil.exists("IS_ERROR_USER")) {
								String showText = "";
								String dataCount = "0";
								// Counts are stored per command id and removed after this result
								// is shown.
								JSONObject dataCountJson = AccRedisUtil
										.getDataCountJson(cmdIdArray[index]);

								if (type == AccConstUtil.DEV_TYPE_ZERO) {
									dataCount = dataCountJson.get("user").toString();
									showText = "${acc_dev_getPersonCount}" + ":" + dataCount
											+ "<br/>";
								} else if (type == AccConstUtil.DEV_TYPE_FIRST) {
									if ("12".equals(fingerVersion)) {
										dataCount = dataCountJson.get("biodata").toString();
									} else {
										dataCount = dataCountJson.get("templatev10").toString();
									}
									showText = "${acc_dev_getFPCount}" + ":" + dataCount
											+ "<br/>";
								} else if (type == AccConstUtil.DEV_TYPE_SECOND) {
									dataCount = dataCountJson.get("facev7").toString();
									showText = "${acc_dev_getFaceCount}" + ":"
											+ Long.parseLong(dataCount) + "<br/>";
								} else if (type == AccConstUtil.DEV_TYPE_THIRD) {
									dataCount = dataCountJson.get("fvtemplate").toString();
									showText = "${acc_dev_getFVCount}" + ":"
											+ Long.parseLong(dataCount) + "<br/>";
								} else if (type == AccConstUtil.DEV_TYPE_FORTH) {
									dataCount = dataCountJson.get("biodata").toString();
									showText = "${acc_dev_getPalmCount}" + ":"
											+ Long.parseLong(dataCount) + "<br/>";
								} else if (type.shortValue() == 5) {
									dataCount = dataCountJson.get("biophoto").toString();
									showText = "${acc_dev_getBiophotoCount}" + ":"
											+ Long.parseLong(dataCount) + "<br/>";
								}
								if(AccRedisUtil.get("SUM_RECORD_USER")!=null){
									dealRate.setProcess(dealRate.new ProcessBean(100, total,
											dev.getAlias() + ":" + "${acc_dev_getInfoSuccess}"
													+ "<br/>" + showText));
									AccRedisUtil.del("SUM_RECORD_USER");
								}else{
									dealRate.setProcess(dealRate.new ProcessBean(100, total,
											dev.getAlias() + ":" + "${acc_dev_getInfoSuccess}"
													+ "<br/>" + showText));
								}
							} else {
								dealRate.setProcess(dealRate.new ProcessBean(100, total,
										dev.getAlias() + ":" + "${acc_dev_getInfoFail}" + "<br/>"
												+ "${common_dev_errorCode}" + ":"
												+ AccRedisUtil.get("IS_ERROR_USER") + "</br>"));
								AccRedisUtil.del("IS_ERROR_USER");
							}
							AccRedisUtil.delDataCount(cmdIdArray[index]);
						} else {
							String failedInfo = (String) ((Map) this.dictionary.getDictionarysMap().get("commStatus"))
									.get(obj.getString("result"));
							failedInfo = Validator.isNotNull(failedInfo) ? failedInfo : obj.getString("result");
							dealRate.setProcess(dealRate.new ProcessBean(100, total,
									"<font color='red'>" + dev.getAlias() + ":"
											+ "${acc_dev_getInfoFail}" + "</font>" + ","
											+ "${common_dev_errorCode}" + ":" + failedInfo + "</br>"));
						}
					} else {
						dealRate.setProcess(dealRate.new ProcessBean(100, total,
								"${acc_dev_getInfoFail},${common_dev_errorCode}:-1</br>"));
					}
				}
				dealRate.finishProcess("${common_progress_finish}");
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		return null;
	}

	/**
	 * 获取设备信息，输出设备id-名称数组
	 * @return null
	 */
	public String getDevicesInfo() {
		try {
			String type = request.getParameter("type");
			String hql = SQLUtil.getHQL("acc.deviceAction.getAllDev");
			// LINKAGE swaps in the query filtered by machine type.
			if (type!=null && "LINKAGE".equals(type))
				hql = String.format(SQLUtil.getHQL("acc.deviceAction.getDevByMacType"), (short) 102);
			//添加过滤
			hql = hql + AuthPermUtil.getFilterHqlByUser(AccDevice.class,"e");
			List<?> accDeviceList = this.biz.find(hql,new Object[]{});
			JSONArray jsonArray = new JSONArray();
			for(Object device : accDeviceList){
				AccDevice dev = (AccDevice)device;
				if(dev.getMachineType().shortValue()!=301)
				{	JSONObject jsonObject = new JSONObject();
					jsonObject.put("value", dev.getId());
					jsonObject.put("name", dev.getAlias());
					jsonArray.put(jsonObject);
				}
			}
			printWriter(jsonArray);
		} catch (Exception e) {
			// On failure only a log entry is written and nothing is printed to the response.
			logger.error("exception",e);
		}
        return null;
	}
	
	public String getDevTreeJson(){
		try {
			boolean getDstime = false;
			// Any non-empty getDstime parameter enables it, whatever its value.
			if(Validator.isNotNull(request.getParameter("getDstime"))){
				getDstime = true;
			}
			printWriter(createDevTree(getDstime));
		} catch (Exception e) {
			logger.error("exception",e);
		}
		
		return null;
	}
	
}
