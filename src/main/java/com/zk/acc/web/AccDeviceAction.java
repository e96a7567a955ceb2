/*
 * Handles the web requests for access control devices: listing and exporting them, finding new
 * ones on the network or on an RS485 bus, adding and editing them, checking license counts, and
 * sending them commands such as reboot, address changes, firmware upgrades, data sync, daylight
 * saving and time zone settings. Most command methods queue one command per device through
 * accDevCmdBiz or accDevOpBiz, join the returned command ids with commas, wait for all of them in
 * one getCmdRet call and report each device's outcome as ProcessUtil progress text. JSON replies
 * go out through the inherited retStr and msgStr fields with writerRetResult or writerRetData,
 * while page methods set request attributes and return a view name. Struts fills accDevice and the
 * devFile upload fields before a method runs, and the inherited id, ids and idsArr fields carry
 * the devices the user selected.
 */
package com.zk.acc.web;

import com.google.common.collect.Lists;
import com.zk.acc.biz.IAccDevCmdBiz;
import com.zk.acc.biz.IAccDevOpBiz;
import com.zk.acc.biz.IAccDeviceAuthorizeBiz;
import com.zk.acc.biz.IAccDeviceBiz;
import com.zk.acc.biz.IAccDeviceOptionBiz;
import com.zk.acc.biz.IAccReaderBiz;
import com.zk.acc.entity.AccDSTime;
import com.zk.acc.entity.AccDevice;
import com.zk.acc.entity.AccDeviceAuthorize;
import com.zk.acc.entity.AccDeviceOption;
import com.zk.acc.entity.AccReader;
import com.zk.acc.resources.AccCmdRouter;
import com.zk.acc.util.AccConstUtil;
import com.zk.acc.util.AccDataUtil;
import com.zk.acc.util.AccDeviceUtil;
import com.zk.acc.util.AccReadFileUtil;
import com.zk.acc.util.AccRedisUtil;
import com.zk.auth.aop.annotation.AuthLicenseFilterOperateAnnotation;
import com.zk.auth.aop.annotation.AuthLicenseFilterOperateAnnotations;
import com.zk.auth.entity.AuthUser;
import com.zk.auth.util.AuthPermUtil;
import com.zk.base.util.BaseIpUtil;
import com.zk.base.util.BaseStringUtil;
import com.zk.base.util.JSONObjectUtil;
import com.zk.bll.entity.Device;
import com.zk.bll.util.BllCommonUtil;
import com.zk.bll.util.BllDataUtil;
import com.zk.bll.web.DeviceAction;
import com.zk.cmd.protocol.CmdNetConnectMode;
import com.zk.common.aop.annotation.LogDB;
import com.zk.common.aop.annotation.LogDBItem;
import com.zk.common.aop.annotation.LogProp;
import com.zk.common.aop.annotation.LogRequest;
import com.zk.common.aop.annotation.RepeatSubmitLimit;
import com.zk.common.exception.ZKBusinessException;
import com.zk.common.guard.LicenseCheckUtil;
import com.zk.common.guard.license.bean.SystemFunction;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.DictionaryMemoryUtils;
import com.zk.common.util.ExportUtil;
import com.zk.common.util.PageUtil;
import com.zk.common.util.ProcessUtil;
import com.zk.common.util.PropertiesUtil;
import com.zk.common.util.SQLUtil;
import com.zk.common.util.StringUtil;
import com.zk.common.util.Validator;

import java.io.File;
import java.net.InetAddress;
import java.net.URLEncoder;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.regex.Pattern;
import javax.servlet.http.HttpServletRequest;
import org.apache.commons.io.FileUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang3.Validate;
import org.apache.log4j.Logger;
import org.apache.struts2.ServletActionContext;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * Web action for access control devices: device edit pages, connection state
 * queries and the device name lists reported back to the client.
 *
 * Prototype scope gives each request its own instance, so fields such as accDevice and devFile
 * hold that request's state.
 * Prototype scope gives a new instance per lookup, and the methods keep per-call results in the
 * instance fields retStr and msgStr.
 * Prototype scope gives each lookup a new instance, so per-request fields such as retStr are not
 * shared.
 * Prototype scope gives each lookup its own instance, which matters because request, retStr and
 * msgStr are instance state. The license filter makes issueVerifyParam need license code
 * accadvanced and bindChannel need vid.
 */
@Controller
@Scope("prototype")
@AuthLicenseFilterOperateAnnotations({
        // Each listed operation is only allowed when the named license code is present:
        // issueVerifyParam needs accadvanced and bindChannel needs vid.
        /** 使能高级版授权校验方法 **/
        @AuthLicenseFilterOperateAnnotation(opName = "issueVerifyParam", licenseCode = "accadvanced"),
        /** 使能视频授权校验方法 **/
        @AuthLicenseFilterOperateAnnotation(opName = "bindChannel", licenseCode = "vid") })
public class AccDeviceAction extends DeviceAction<AccDevice, IAccDeviceBiz> {

	private static Logger logger = Logger.getLogger(AccDeviceAction.class);
	// Queues option reads, data syncs, user reads and similar operations, each returning command
	// ids. Its getCmdRet call takes a comma-separated id list and returns a JSON object keyed by
	// command id, whose entries hold sn and result.
	@Autowired
	private IAccDevOpBiz accDevOpBiz;
	// Sends single device commands such as reboot, firmware upgrade, daylight saving and network
	// mode changes. Several of these return a command id that the caller either waits on or hands
	// to the client to poll.
	@Autowired
	private IAccDevCmdBiz accDevCmdBiz;
	// Holds devices recorded as awaiting authorization. searchDev merges them into the search
	// results and deletes records that match no added device and whose updateTime is older than
	// ten minutes.
	@Autowired
	private IAccDeviceAuthorizeBiz accDeviceAuthorizeBiz;
	// Reads stored device options. getAccSupportFunListVal tests one numbered entry of a device's
	// AccSupportFunList, given either a device id or the JSON from a search, and isSupportFun and
	// isSupportDevParam test named options by serial number.
	@Autowired
	private IAccDeviceOptionBiz accDeviceOptionBiz;
	// Used only by getById, to show the name of the reader a device is bound to through
	// wgReaderId.
	@Autowired
	private IAccReaderBiz accReaderBiz;

	// Struts binds accDevice.* request parameters onto this object. It starts as an empty
	// instance, so edit, searchAddDev and isExist can read it even when no such parameter was
	// sent.
	private AccDevice accDevice = new AccDevice();

	// Temporary file Struts creates for the upload field devFile. upgradeFirmware copies it into
	// the firmware folder and then deletes it.
	private File devFile;

	private String devFileContentType;

	// Struts fills this from the upload field devFile, following the <field>FileName convention.
	private String devFileFileName;

	// Shared dictionary cache. Its commStatus map turns device result codes into display text, and
	// the callers here show the raw code when no entry exists.
	private DictionaryMemoryUtils dictionary = DictionaryMemoryUtils.getInstance();

	private static final String NEW_RECORDS = "1";
	private static final String CHECK_NEW_RECORDS = "3";
	private static final String DEV_COMM_EXCEPTION = "commException";
	private static final String DEV_PWD_ERROR = "pwdError";
	private static final String DEV_HASBEENSET_COMBOPENDOOR = "hasBeenSetCombOpenDoor";
	private static final int defWaitCount = 5;
	private static final int maxWaitCount = 12;
	private static final String DEV_UPGRADEFIRMWARE_FILENAME = "emfw.cfg";
	private static final String READER_UPGRADEFIRMWARE_FILENAME = "reader.bin";
	// Multiplier that isUsageOfDangerDev applies to each device's maximum person and template
	// counts before comparing them with the stored counts.
	private static final int DEV_PERS_MAXPERCENTAGE = 90;

	// Block size for search485Dev: at most this many RS485 addresses are asked for in one pull
	// request.
	private static final int RS485ADDR_SEARCHRANGE_MAX = 4;

	// Puts the access control op biz into the inherited devOpBiz field, so code in DeviceAction
	// that uses devOpBiz works with this implementation. The methods here use the separately
	// injected accDevOpBiz field.
	@Autowired
	public void setDevOpBiz(IAccDevOpBiz accDevOpBiz) {
		devOpBiz = accDevOpBiz;
	}

	// Same as setDevOpBiz, for the inherited devCmdBiz field.
	@Autowired
	public void setDevCmdBiz(IAccDevCmdBiz accDevCmdBiz) {
		devCmdBiz = accDevCmdBiz;
	}

	// Lists devices in one page of up to 30000 rows. filterIds removes the given ids and
	// findEmpIds keeps only the given ids, both applied to e.id. When either is given, devices
	// that already have a wgReaderId are left out as well.
	@Override
	public String getAll() {
		String filterIds = request.getParameter("filterIds");
		if (StringUtils.isNotBlank(filterIds)) {
			pager.putConnectHql(" and"
					+ PageUtil.processInConnectHql("not in", "e.id", filterIds));
		}

		String personIds = request.getParameter("findEmpIds");
		if (StringUtils.isNotBlank(personIds)) {
			pager.putConnectHql(" and"
					+ PageUtil.processInConnectHql("in", "e.id", personIds));
		}

		if (StringUtils.isNotBlank(filterIds)
				|| StringUtils.isNotBlank(personIds)) {
			pager.putConnectHql(" and e.wgReaderId is null");
		}

		// The bound accDevice becomes the inherited entity before the parent query runs.
		entity = accDevice;
		pager.setPageSize(30000);
		return super.getAll();
	}

	// Adds a device when accDevice has no id and edits it otherwise. The reply data is the new
	// device's IP address after an add and the literal "edit" after an edit.
	@LogRequest(requestParams = "accDevice.alias/accDevice.sn")
	public String edit() {
		String data = "";
		String clearAllData = request.getParameter("clearAllData");
		String acpanelOptions = request.getParameter("acpanelOptions");
		String masterSlave = request.getParameter("masterSlave");
		String accLevelId = request.getParameter("accLevelId");
		// A missing fourToTwo flag is stored as false before the device is added or edited.
		if (accDevice.getFourToTwo() == null) {
			accDevice.setFourToTwo(false);
		}
		if (accDevice.getId() == null) {
			biz.addDev(accDevice, clearAllData,
					acpanelOptions, masterSlave, accLevelId);
			data = accDevice.getIpAddress();
			// After an add, a chosen access level is also authorized for the device, using the
			// acpanelOptions value. An edit never does this.
			if (Validator.isNotNull(accLevelId)) {
				biz.setUserAuthorizeToDev(acpanelOptions,
						accLevelId);
			}

		} else {
			biz.editDev(accDevice, masterSlave);
			data = "edit";
		}
		writerRetData(retStr, msgStr, data);
		return null;
	}

	// Deletes the devices named in the inherited ids string through delDevHandle. The LogDB
	// annotation records the alias and sn of each id.
	@LogDB(items = { @LogDBItem(idsNameInReq = "ids", entityClass = "AccDevice", entityFields = {
			"alias", "sn" }) })
	public String del() {
		biz.delDevHandle(ids);
		writerRetResult(retStr, msgStr);
		return null;
	}

	@LogProp
	public String export() {
		try {
			// queryConditions carries the list page's filters. ExportUtil.packageHQL merges them
			// into the device query, with baseArea.name passed as the extra field list.
			String queryConditions = request.getParameter("queryConditions");
			// 按操作用户,设备区域过滤统计
			String hql = SQLUtil.getHQL("acc.deviceAction.getDevByParam");
			hql = hql + " " + AuthPermUtil.getFilterHqlByUser(AccDevice.class, "e");
			List<String> params = new ArrayList<String>();
			params.add("baseArea.name");
			hql = ExportUtil.packageHQL(queryConditions, params, hql);
			List<AccDevice> accDeviceList = (List<AccDevice>) getDataSource(hql);

			// converContent maps a column to value=label pairs used to replace stored values in
			// the export. For example, a commType of 2 is written as RS485 and a connectState of 1
			// as the localized online text.
			Map<String, List<String>> converContent = new HashMap<String, List<String>>();
			List<String> commTypeValue = new ArrayList<String>();
			commTypeValue.add("1=TCP/IP");
			commTypeValue.add("2=RS485");
			commTypeValue.add("3=HTTP");
			converContent.put("commType", commTypeValue);

			List<String> netConnectModeValue = new ArrayList<String>();
			netConnectModeValue.add("0=" + ApplicationContextUtil.getValue("acc_dev_netModeWired"));
			netConnectModeValue.add("1=" + ApplicationContextUtil.getValue("acc_dev_netMode4G"));
			netConnectModeValue.add("2=" + ApplicationContextUtil.getValue("acc_dev_netModeWifi"));
			converContent.put("netConnectMode", netConnectModeValue);

			List<String> connectStateValue = new ArrayList<String>();
			connectStateValue.add("0=" + ApplicationContextUtil.getValue("common_offline"));
			connectStateValue.add("1=" + ApplicationContextUtil.getValue("common_online"));
			connectStateValue.add("2=" + ApplicationContextUtil.getValue("common_disable"));
			connectStateValue.add(" = ");
			converContent.put("connectState", connectStateValue);

			List<String> registrationDeviceValue = new ArrayList<String>();
			registrationDeviceValue.add("true=" +ApplicationContextUtil.getValue("common_yes") );
			registrationDeviceValue.add("false=" +ApplicationContextUtil.getValue("common_no") );
			registrationDeviceValue.add(" = ");
			converContent.put("isRegistrationDevice", registrationDeviceValue);
			return exportNew(accDeviceList, null, converContent, null);
		} catch (Exception e) {
			exportResult = 2;
			throw new RuntimeException(e);
		}
	}

	// Searches the local network for devices through two pull requests. searchDev returns one
	// CRLF-separated line per device made of comma-separated key=value fields, and searchDevEx
	// returns extra options keyed by ~SerialNumber. Each device becomes one JSON object, records
	// of devices awaiting authorization are appended, and the reply also carries this server's
	// address, port and HTTPS flag.
	@LogProp
	public String searchDev() {
		JSONArray devArray;
		JSONObject devInfoJson = null;
		try {
			String devArrayInfo = PropertiesUtil
					.sendWebRequest("pull/?type=searchDev");
			devInfoJson = new JSONObject(devArrayInfo);

			// A negative search result stores the translated reason in msgStr and lists no
			// searched devices. The authorization records below are still appended.
			int ret = devInfoJson.getInt("result");
			String data = devInfoJson.getString("data");
			devArray = new JSONArray();
			Map<String, String> snMap = new HashMap<String, String>();
			if (ret < 0) {
				msgStr = getCommReason(String.valueOf(ret));
				retStr = DEV_COMM_EXCEPTION;
			} else if (data != null && !"".equals(data)) {
				// The extra items asked for in searchDevEx. ~SerialNumber ties each returned line
				// to a device line from searchDev.
				String paramItems = "~SerialNumber,MaxMCUCardBits,MachineType,AccSupportFunList";
				String devOptionInfo = PropertiesUtil.sendWebRequest("pull/?type=searchDevEx&paramItems=" + paramItems);
				Map<String, Map<String, String>> devOptionMap = new HashMap<String, Map<String, String>>();
				JSONObject devOptionJson = new JSONObject(devOptionInfo);
				String optionData = devOptionJson.getString("data");
				if (optionData != null && !"".equals(optionData)) {
					String[] devOptionArray = optionData.split("\r\n");
					// Lines go into a HashSet, so identical lines collapse into one and the
					// processing order is not the reply order.
					Set<String> optionList = new HashSet<String>(Arrays.asList(devOptionArray));
					String[] devOptions = null;
					for (String devOptionStr : optionList) {
						devOptions = devOptionStr.split(",");
						String optionKey = "";
						String optionValue = "";
						String mapKey = null;
						Map<String, String> optionMap = new HashMap<String, String>();
						for (String option : devOptions) {
							// The key is the text before the first '=' and the value keeps
							// everything after it, so "K=a=b" stores a=b under K. A field without
							// '=' gets an empty value.
							optionKey = option.split("=")[0];
							if (option.split("=", 2).length > 1) {
								optionValue = option.split("=", 2)[1];
							} else {
								optionValue = "";
							}

							// ~SerialNumber only names the entry and is not kept as an option.
							if (optionKey.equals("~SerialNumber")) {
								mapKey = optionValue;
							} else {
								optionMap.put(optionKey, optionValue);
							}
						}

						if (StringUtils.isNotBlank(mapKey)
								&& Validator.isNotNull(optionMap)) {
							devOptionMap.put(mapKey, optionMap);
						}

					}
				}

				// Same CRLF split and HashSet as above, so the order of devices in devData is
				// unspecified.
				String[] devInfoArray = data.split("\r\n");
				Set<String> searchList = new HashSet<String>(Arrays.asList(devInfoArray));
				String[] devInfo = null;
				// devOption is reused across fields. A field containing '=' replaces it with a
				// fresh split array, and a field without '=' overwrites its first two slots.
				String[] devOption = new String[2];
				Map<String, String> macMap = new HashMap<String, String>();
				JSONObject devJson = null;
				for (String devInfoStr : searchList) {
					// Lines whose text, with spaces removed and upper-cased, contains DEVICE=EC
					// are left out of the result entirely.
					if (devInfoStr.replaceAll(" ", "").toUpperCase()
							.contains("DEVICE=EC")) {
						continue;
					}
					devInfo = devInfoStr.split(",");
					devJson = new JSONObject();
					for (int y = 0; y < devInfo.length; y++) {
						// Unlike the option parsing above, this split has no limit, so "K=a=b"
						// keeps only a as the value.
						if (devInfo[y].split("=").length > 1) {
							devOption = devInfo[y].split("=");
						} else {
							devOption[0] = devInfo[y].split("=")[0];
							devOption[1] = "";
						}
						devJson.put(devOption[0], devOption[1]);

						// An empty SN marks the entry with an exception text. A present SN is
						// remembered in snMap, so the authorization records below do not list it
						// twice, and the extra options found for that serial are copied into the
						// entry.
						if ("SN".equals(devOption[0])) {
							if ("".equals(devOption[1])) {
								devJson.put("exception",
										"${common_dev_snNull}");
							} else {
								snMap.put(devOption[1], "");
								if (devOptionMap.containsKey(devOption[1])) {
									Map<String, String> exOption = devOptionMap
											.get(devOption[1]);
									for (String key : exOption.keySet()) {
										devJson.put(key, exOption.get(key));
									}
								}
							}
						} else if ("MAC".equals(devOption[0])) {
							// The first line with a given MAC is accepted and any later one is
							// marked as a duplicate. Which line counts as first depends on the
							// HashSet order.
							if (macMap.containsKey(devOption[1])) {
								devJson.put("exception",
										"${common_dev_macAddress}${common_dev_duplicateData}");
							} else {
								macMap.put(devOption[1], "");
							}
						} else if("Device".equals(devOption[0]) && StringUtils.isBlank(devOption[1]))
						{
							devJson.put("exception", "${acc_dev_deviceNameNull}");
						}
					}
					// Entries 7 and 34 of AccSupportFunList become the isSupportMultiCard and
					// isSupportControlCard flags.
					if(devJson.has("AccSupportFunList") && StringUtils.isNotBlank(devJson.getString("AccSupportFunList")))
					{
						devJson.put("isSupportMultiCard", accDeviceOptionBiz.getAccSupportFunListVal(devJson, 7));
						devJson.put("isSupportControlCard", accDeviceOptionBiz.getAccSupportFunListVal(devJson, 34));
					}
					if (devJson.length() > 0) {
						devArray.put(devJson);
					}
				}
			}

			// 授权设备查询
			List<AccDeviceAuthorize> accDeviceAuthorizationList = accDeviceAuthorizeBiz
					.getAll();
			// Each authorization record is checked against the device table by serial number.
			// Example: a record with no matching device whose updateTime is 11 minutes old is past
			// 600 * 1000 ms and is deleted, while one 5 minutes old is kept and listed.
			for (AccDeviceAuthorize accDeviceAuthorize : accDeviceAuthorizationList) {
				Timestamp nowTime = new Timestamp(new Date().getTime());
				// This local accDevice hides the bound field of the same name inside the loop.
				AccDevice accDevice = biz.findUniqueBy("sn",
						accDeviceAuthorize.getSn());
				// 如果过期,删除数据库中符合条件记录
				if (Validator.isNull(accDevice)
						&& nowTime.getTime()
								- accDeviceAuthorize.getUpdateTime().getTime() > 600 * 1000L) {
					accDeviceAuthorizeBiz.delete(accDeviceAuthorize);
				} else {
					// Records whose serial was already found by the network search are not added a
					// second time.
					if (!snMap.containsKey(accDeviceAuthorize.getSn())) {
						JSONObject devJson = new JSONObject();
						devJson.put("SN", accDeviceAuthorize.getSn());
						devJson.put("IP", accDeviceAuthorize.getIpAddress());
						devJson.put("Device", accDeviceAuthorize.getDeviceName());
						devJson.put("NetMask",
								accDeviceAuthorize.getSubnetMask());
						devJson.put("GATEIPAddress",
								accDeviceAuthorize.getGateway());
						// Entries built from authorization records always carry Protype push and
						// Authorize true.
						devJson.put("Protype", "push");
						devJson.put("Authorize", "true");
						if (StringUtils.isNotBlank(accDeviceAuthorize.getDevInfo())) {
							JSONObject devInfo = new JSONObject(accDeviceAuthorize.getDevInfo());
							// Here the two support flags are added as strings, while the
							// network-search branch adds the values as returned.
							devJson.put("isSupportMultiCard", accDeviceOptionBiz.getAccSupportFunListVal(devInfo, 7)+"");
							devJson.put("isSupportControlCard", accDeviceOptionBiz.getAccSupportFunListVal(devInfo, 34)+"");
							if (devInfo.has("MaxMCUCardBits")) {
								devJson.put("MaxMCUCardBits", devInfo.get("MaxMCUCardBits"));
							}
							if (devInfo.has("ParentSN")) {
								devJson.put("ParentSN", devInfo.get("ParentSN"));
								// ParentDevId and ParentDevAlias are added only when the parent
								// serial belongs to a device already in the table.
								AccDevice parentDev = biz.findUniqueBy("sn", devInfo.get("ParentSN"));
								if (null != parentDev) {
									devJson.put("ParentDevId", parentDev.getId());
									devJson.put("ParentDevAlias", parentDev.getAlias());
								}
							}
						}
						devArray.put(devJson);
					}
				}
			}
			// devInfoJson is reused as the reply wrapper. nowTime is echoed back from the request
			// unchanged.
			devInfoJson = new JSONObject();
			devInfoJson.put("devCount", devArray.length());
			devInfoJson.put("devData", devArray);
			devInfoJson.put("nowTime", request.getParameter("nowTime"));
			// hostAddress 获取操作IP
			devInfoJson.put("hostAddress",
					InetAddress.getLocalHost().getHostAddress());
			// hostPort 获取本机端口号
			String portStr = "esb.port";
			// The port key depends on isSupportHttps: esb.https.port when it is exactly "true",
			// otherwise esb.port.
			if ("true".equals(PropertiesUtil.getValue("isSupportHttps"))) {
				portStr = "esb.https.port";
			}
			devInfoJson.put("hostPort", PropertiesUtil.getValue(portStr));
			// 读取配置,判断是否启用HTTPS
			String isSupportHttps = PropertiesUtil.getProperties()
					.getProperty("isSupportHttps", "false");
			devInfoJson.put("isSupportHttps", isSupportHttps);
			retStr = "ok";
		} catch (Exception e) {
			logger.error("searchDevice Error", e);
			throw new RuntimeException(e);
		}
		// Reached only when no exception was thrown. Any failure above is logged and rethrown, and
		// no reply is written.
		writerRetData(retStr, msgStr, devInfoJson);
		return null;
	}

	/**
	 * 搜索485设备
	 */
	public String search485Dev() {
		// addrFrom and addrTo must be integers. Integer.parseInt throws on missing or non-numeric
		// values before any search is sent.
		String serialPortNo = request.getParameter("serialPortNo");
		int rs485AddrFrom = Integer.parseInt(request.getParameter("addrFrom"));
		int rs485AddrTo = Integer.parseInt(request.getParameter("addrTo"));
		String baudRate = request.getParameter("baudRate");
		JSONArray devArray = new JSONArray();
		// 计算要循环查询最少次数
		int addrRange = (rs485AddrTo - rs485AddrFrom) / RS485ADDR_SEARCHRANGE_MAX;
		int tempAddrFrom = rs485AddrFrom;
		int tempAddrTo = 0;
		try {
			// The loop runs addrRange + 1 times. With addresses 1 to 10, addrRange is 9 / 4 = 2,
			// so three blocks are sent: 1-4, 5-8 and 9-10, the last one capped at addrTo.
			for (int j = 0; j <= addrRange; j++) {
				tempAddrTo = tempAddrFrom + RS485ADDR_SEARCHRANGE_MAX - 1;
				if (rs485AddrTo < tempAddrTo) {
					tempAddrTo = rs485AddrTo;
				}
				String rs485range = tempAddrFrom + "-" + tempAddrTo;
				// Each block is one pull request. The port number and baud rate are URL-encoded,
				// and the reply holds one boolean per address, keyed by the address number.
				String devStatInfo = PropertiesUtil
						.sendWebRequest("pull/?type=search485Dev"
								+ "&serialPortNo=" + URLEncoder.encode(serialPortNo, "UTF-8") + "&addrRange="
								+ rs485range + "&baudRate=" + URLEncoder.encode(baudRate, "UTF-8"));
				JSONObject devStatJson = new JSONObject(devStatInfo);
				// tempJson is the default entry for every address. Each address starts from a copy
				// of it, so changing one entry does not touch the others.
				JSONObject tempJson = new JSONObject();
				tempJson.put("serialPortNo", serialPortNo);
				tempJson.put("baudRate", baudRate);
				tempJson.put("description",
						"${common_commStatus_serialPortTakeUp}");
				tempJson.put("add", false);
				tempJson.put("isExist", "${common_no}");
				// The stored-address lookup below parses serialPortNo and baudRate as integers as
				// well, so both must be numeric.
				JSONObject devJson = null;
				// 获取相应串口相应波特率下已经存在485设备
				List<Short> existComAddressList = biz
						.find(String
								.format(SQLUtil
										.getHQL("acc.deviceAction.getExist485DevAddr"),
										Integer.parseInt(serialPortNo),
										Integer.parseInt(baudRate),
										tempAddrFrom, tempAddrTo));
				// Every address in the block gets an entry, found or not. getBoolean throws when
				// the pull reply has no key for an address, and that aborts the whole search.
				for (int i = tempAddrFrom; i <= tempAddrTo; i++) {
					devJson = new JSONObject(tempJson.toString());
					devJson.put("addr", i);
					String isExist = "${common_yes}";
					// 以前搜索到,后台判断
					if (existComAddressList.contains((short) i)) {
						devJson.put("isExist", isExist);
						devJson.put("add", true);
						devJson.put("description",
								"${acc_dev_serialPortExist}");
					}
					// 本次搜索到
					else if (devStatJson.getBoolean(i + "")) {
						devJson.put("isExist", isExist);
						devJson.put("description",
								"${acc_dev_serialPortExist}");
					}
					devArray.put(devJson);
				}
				// The next block starts right after the previous one, whether or not that block
				// was cut short at addrTo.
				tempAddrFrom += RS485ADDR_SEARCHRANGE_MAX;
			}
			retStr = "ok";
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		writerRetData(retStr, msgStr, devArray);
		return null;

	}

	// Saves the new IP from accDevice. When AccSupportFunList entry 28 is set, it also saves the
	// second card's address from ipAddress1, netMask1 and gateIPAddress1, and it then reboots the
	// device. accDevice.id must be bound, otherwise getId().intValue() throws.
	@LogRequest(requestParams = "accDevice.ipAddress")
	@LogDB(items = { @LogDBItem(idsNameInReq = "accDevice.id", entityClass = "AccDevice", entityFields = {
			"alias", "sn" }) })
	public String updateIpAddr() {
		biz.updateIpAddr(accDevice);
		String ipAddress = request.getParameter("ipAddress1");
		String netMask = request.getParameter("netMask1");
		String gateIPAddress = request.getParameter("gateIPAddress1");
		String serverNetworkCard = request.getParameter("serverNetworkCard");
		if (accDeviceOptionBiz.getAccSupportFunListVal(accDevice.getId().intValue(), 28)) {
			biz.updateIpAddrEx(accDevice, ipAddress, netMask, gateIPAddress, serverNetworkCard);
		}
		// The reboot uses the device reloaded from the table, not the bound accDevice.
		accDevCmdBiz.reboot("acc", (Device) biz.get(accDevice.getId()));
		msgStr = "${acc_dev_rebootAfterOperate}";
		writerRetResult(retStr, msgStr);
		return null;
	}

	// Saves the communication password bound on accDevice through the biz layer and replies with
	// the current retStr and msgStr.
	@LogDB(items = { @LogDBItem(idsNameInReq = "accDevice.id", entityClass = "AccDevice", entityFields = {
			"alias", "sn" }) })
	public String updateCommPwd() {
		biz.updateCommPwd(accDevice);
		writerRetResult(retStr, msgStr);
		return null;
	}

	// Passes the mThreshold parameter with the bound device to the biz layer and tells the user
	// that the device reboots afterwards.
	@LogDB(items = { @LogDBItem(idsNameInReq = "accDevice.id", entityClass = "AccDevice", entityFields = {
			"alias", "sn" }) })
	public String updateMThreshold() {
		String mThreshold = request.getParameter("mThreshold");
		biz.updateMThreshold(accDevice, mThreshold);
		msgStr = "${acc_dev_rebootAfterOperate}";
		writerRetResult(retStr, msgStr);
		return null;
	}

	// Reboots every device in the inherited idsArr.
	@LogDB(items = { @LogDBItem(idsNameInReq = "ids", entityClass = "AccDevice", entityFields = {
			"alias", "sn" }) })
	public String rebootDevice() {
		biz.rebootDevice(idsArr, true);
		writerRetResult(retStr, msgStr);
		return null;
	}

	// Sends the new web server IP and port, together with the clearAllData choice, for the bound
	// device id.
	@LogDB(items = @LogDBItem(idsNameInReq = "accDevice.id", entityClass = "AccDevice", entityFields = {
			"alias", "sn" }))
	public String updateServerIPAndPort() {
		String webServerPort = request.getParameter("webServerPort");
		String webServerIP = request.getParameter("webServerIP");
		String clearAllData = request.getParameter("clearAllData");

		biz.updateServerIPAndPort(accDevice.getId(),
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

		// ipclinkFunOn is also parsed as a short, so it must be present and numeric.
		biz.updateIPCLinkServerAddr(accDevice.getId(),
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

		// This local ids only decides whether any work is done. The devices themselves come from
		// the inherited idsArr.
		String ids = request.getParameter("ids");
		StringBuffer failedDev=new StringBuffer("");
		try {
			// retStr starts as ok. It becomes 500 when a device is offline and 400 when a send or
			// a result fails, and the later value wins.
			retStr = "ok";
			if (Validator.isNotNull(ids)) {
				List<AccDevice> devList = biz.findIn("id", idsArr);
				List<String> cmdIdList=new ArrayList<String>();
				Integer cmdIdTemp;
				// Maps each accepted command id to its device alias, so results can be reported by
				// name.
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
						// getOptFromDev queues the reads for option group i, with 300 as the wait
						// argument, and may return several command ids.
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
					// biz.evit runs for each online device after its commands are queued. Offline
					// devices skip it through the continue above.
					biz.evit(dev);
				}
				
				if (cmdIdList.size() > 0) {
					Integer result=null;
					// List.toString gives "[12, 13]", so this leaves "12, 13" with the spaces
					// kept.
					String cmdIds=cmdIdList.toString().replace("[", "").replace("]", "");
					// One getCmdRet call waits for all queued ids together.
					JSONObject retJson = accDevOpBiz.getCmdRet(cmdIds,300);
					for (String cmdIdStr : cmdIdList) {
						// A command id missing from the reply counts as a failure with a null
						// result.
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
					
					// errorDevices lists only the devices with a negative result, separated by
					// spaces.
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

	// Stores an uploaded firmware file and sends an upgrade command to each selected device. For
	// device firmware it also waits for the results, reboots the successful devices, waits for
	// them to reconnect and reads their options again. Progress text goes to ProcessUtil
	// throughout.
	@LogDB(items = @LogDBItem(idsNameInReq = "ids", entityClass = "AccDevice", entityFields = {
			"alias", "sn" }))
	public void upgradeFirmware() {
		ProcessUtil processUtil=new ProcessUtil();
		try {			
			processUtil.beginProcess("<font color='black'>${common_op_startProcessing}</font><br/>");
			// Devices come from the inherited ids string.
			List<AccDevice> devList = biz.findIn("id", BllCommonUtil.stringToList(ids));
			
			String upgradeType=request.getParameter("upgradeType");
			// Only upgradeType device checks that the upload matches the devices' protocol.
			// devFile must then be bound, since its path is read first.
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
			
			// The firmware folder inside the web application. The upload is stored below it.
			String realPath = ServletActionContext.getServletContext().getRealPath(File.separator + "fireware");
			
			// devRadio names the subfolder for this kind of firmware.
			String fileType=request.getParameter("devRadio");
			processUtil.setProcess(processUtil.new ProcessBean(100, 0, "<font color='black'>${acc_dev_transferFilesTip}...</font><br/>"));

			File filePath=null;
			// If any of these is missing, nothing is stored and filePath is still null when the
			// commands are sent.
			if ((devFileFileName != null) && (devFile != null)
					&& (realPath != null)) {
				// fileName depends on upgradeType. A null upgradeType makes the switch below
				// throw, and the catch reports that as 400.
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
				
				// Creates only the firmware folder itself. The deeper folders are created next.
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
				// Each device's command id is followed by a comma, so the ids line up with devList
				// positions.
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
				// Ids that are empty or have no result entry are skipped without any message.
				if (cmdIdArray[i].equals("")||retJson.isNull(cmdIdArray[i])) {continue;}
				
				// Integer division: with 4 devices 50/4 = 12, so progress runs 42, 54, 66, 78.
				// With one device it jumps straight to 80.
				total=(50/devList.size()*(i+1))+30;
				obj = retJson.getJSONObject(cmdIdArray[i]);
				// The device is looked up again by the sn in the result, and its alias is used in
				// the messages.
				AccDevice dev=biz.findUniqueBy("sn", obj.getString("sn"));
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
						// The first pass posts the connect notice and a timeout notice formatted
						// with 3 and the localized minutes unit.
						processUtil.setProcess(processUtil.new ProcessBean(70+i, 70+i, String.format((PageUtil.i18n("${common_dev_dealTimeout}")), 3+PageUtil.i18n("${common_minutes}"))+"<br/>"));
					}else if (AccDeviceUtil.getDevConnectState(devList.get(0).getSn()) != 1){
						count++;
					}
					Thread.sleep(15000L);
				}
				// Each rebooted device has its option groups read again, groups 1 and 2 plus group
				// 3 for new access control devices, without waiting for the results.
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
			// Any exception, such as a missing upload on a device upgrade, is logged and reported
			// as 400.
			retStr = "400";
			logger.error("exception", e);
		}finally{
			// finally also runs after the early returns above, so the progress is closed and the
			// reply is written on every path.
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
		// Queues transaction reads for the devices in devIds, then hands all command ids to
		// dealQueryDataFromRedis, which waits for the data and updates the same progress object.
		ProcessUtil dealRate = new ProcessUtil();

		List<AccDevice> devList = biz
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
				// One command per device reads the transaction table, with newLog passed as given.
				cmdIdList.add(accDevCmdBiz.getTableDataFromDev(dev,
						"transaction", newLog, true));
			} else {
				cmdIdList.addAll(biz
						.checkUpdateAndGetTrans(dev, true));
			}
			
			dealRate.setProcess(dealRate.new ProcessBean(100, total,
					dev.getAlias() + ":"
							+ ("${common_dev_cmdSendSucceed}") + "<br/>"));
		}

		// 0 means finished, -1 means fetching events failed, and 1 means the server was busy.
		int ret = biz.dealQueryDataFromRedis(cmdIdList,
				3600000, dealRate, newLog,"3".equals(records));

		// Any other return value leaves the progress open and retStr unchanged.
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
		// devIds and dataType are passed through to the biz layer unchanged.
		String ids = request.getParameter("devIds");
		String dataType = request.getParameter("dataType");
		String dataCountOnly = request.getParameter("dataCountOnly");

		// In count-only mode, dataType must parse as a short.
		if (Validator.isNotNull(dataCountOnly) && "true".equals(dataCountOnly)) {
			// Count-only mode sends count commands and shows the results as progress. It skips the
			// repeat check below.
			sendCmdAndGetDataCount(Short.valueOf(dataType), ids);
		} else {
			// 重复提交校验
			String clientId = request.getParameter("clientId");
			// A clientId equal to the previous one in this session is treated as a repeated
			// submit. It is only logged.
			if (!clientId.equals(request.getSession().getAttribute(
					"beforeClientId"))) {
				// The new clientId is stored before the upload starts, so a second request with
				// the same id that arrives during the upload is also skipped.
				request.getSession().setAttribute("beforeClientId", clientId);
				biz.uploadPersonInfo(ids, dataType);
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
			// optBox holds the checkbox values built by syncAllDataByDevType, and it selects which
			// kinds of data are synced.
			String[] optBox = request.getParameterValues("optBox");
			processUtil.beginProcess("${common_op_processing}...<br/>");

			List<AccDevice> list = biz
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
				
				// Each selected device gets the data kinds chosen in optBox.
				accDevOpBiz.syncDataToDev(dev, optBox);
				
				List<AccDevice> asWgReaderDevList=biz.getDevAsWGReaderByDevId(dev.getId());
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

	// 根据设备类型同步设备数据，获取该设备类型下的功能
		public String syncAllDataByDevType(){
			try{
				// Builds an HTML table with one checkbox per function that can be synced: the
				// fixed functions for devType, plus those that any selected device supports. The
				// table is written as the function field of a JSON object through printWriter.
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
					// Entry 8 of AccSupportFunList adds auxinSet, and entry 12 adds
					// verifyModeRule.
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
						// Each label is the unresolved key ${acc_dev_<function>}, for example
						// ${acc_dev_wiegandFmt}.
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
				// The closing tags are appended in both branches.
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
			// devIds selects the devices, verifyParam is the enable value compared with
			// AccConstUtil.ENABLE, and offlineRule is sent along with it.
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
						// Each send returns a command id, which is collected with a trailing
						// comma.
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
								// The inner loop runs once, so every result is posted at 50 /
								// devList.size(). With 3 devices, all results show at 16.
								int total = i * (50/devList.size());
								// A command with no entry in the result JSON produces neither a
								// progress message nor a mode update.
								if(!retJson.isNull(cmdIdElem)){
									JSONObject obj = retJson.getJSONObject(cmdIdElem);
									String sn = obj.getString("sn");
									// The device is reloaded by the sn in the result before its
									// mode is updated.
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
					// Enabling without the advanced license is refused with the expired marker and
					// the localized validity text.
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
			// Asks one device for its information over a pull request, optionally switching a
			// four-door panel to two-door mode first, and then checks that the license allows
			// adding it. The reply data is the raw data string from the device.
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
					// Door4ToDoor2 is appended to url itself, so the getDevInfo request below
					// carries it as well.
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
				// The device info request uses the same connection parameters as the door switch
				// above.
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
						// MachineType is kept as a string and compared below with "1", "2" and
						// "4".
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
			// ~SerialNumber must be present, otherwise getString throws and getDevInfo rethrows.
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
				// Only an OVER result reads the counts before this device was added. The other
				// codes show fixed messages.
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

	/**
	 * 验证推模式设备数量
	 */
	public String validPushDevCount(){
		// Checks whether one more push device with one door fits the license. Machine type 40
		// skips the check entirely, and the reply keeps the current retStr.
		try {
			String machineType = request.getParameter("machineType");
			// machineType must be blank or a number. A non-numeric value throws, and the catch
			// reports 400.
			if(StringUtils.isBlank(machineType) || (StringUtils.isNotBlank(machineType) && Short.parseShort(machineType)!=40)){
				String sn = request.getParameter("sn");
				LicenseCheckUtil.ResultCode resultCode;
				logger.info("----------------0=hy-1=gn----------LicenseCheckUtil.getLanguagePack():"+LicenseCheckUtil.getLanguagePack()+" ==========map:"+((IAccDeviceBiz)biz).getBeforeLicensedCount());
				Map<String,Integer> countMap = ((IAccDeviceBiz)biz).getAfterLicensedCount(1, 1, (short)3);
				resultCode = LicenseCheckUtil.isCountOutRangeAcc(LicenseCheckUtil.LicenseModule.PUSH, countMap);
				Map<String,Integer> beforeCountMap = ((IAccDeviceBiz)biz).getBeforeLicensedCount();
				// count is the number of gates already in use, push and pull together.
				int count = beforeCountMap.get("pushGateCount") + beforeCountMap.get("pullGateCount");
				// sn must be present. A serial starting with D is refused outside language pack 1
				// before the count result is used.
				if(LicenseCheckUtil.getLanguagePack() != 1 && sn.trim().startsWith("D")){
					retStr = "noLicense";
					msgStr = PageUtil.i18n("${acc_dev_mismatchedDevice}");
				} else if (LicenseCheckUtil.ResultCode.SUCCESS == resultCode) {
					retStr = "ok";
					msgStr = PageUtil.i18n("${acc_dev_rebootAfterOperate}");
					// Outside language pack 1, fewer than 4 free gates turns ok into a warning.
					// Example: 64 licensed and 61 in use leaves 3, so retStr becomes message with
					// 3 in the text.
					if(LicenseCheckUtil.getLanguagePack() != 1 && (LicenseCheckUtil.getDeviceCount(LicenseCheckUtil.LicenseModule.PUSH) - count) < 4){
						retStr = "message";
						msgStr = String.format(PageUtil.i18n("${acc_dev_maybeDisabled}"),
								LicenseCheckUtil.getDeviceCount(LicenseCheckUtil.LicenseModule.PUSH) - (beforeCountMap.get("pushGateCount") + beforeCountMap.get("pullGateCount")));
					}
				} else {
					if (LicenseCheckUtil.ResultCode.OVER == resultCode) {
						if(LicenseCheckUtil.getLanguagePack() == 1){
							msgStr = String.format(PageUtil.i18n("${acc_device_pushMaxCount}"),beforeCountMap.get("pushDevCount"));
							logger.info("-------pushDev_acc_gn"+sn+" add failed for license, and licenseCount is "
									+LicenseCheckUtil.getDeviceCount(LicenseCheckUtil.LicenseModule.PUSH)+
									", current pushDevCount is "+beforeCountMap.get("pushDevCount"));
						} else {
							msgStr = String.format(PageUtil.i18n("${acc_door_pushMaxCount}"), beforeCountMap.get("pushGateCount") + beforeCountMap.get("pullGateCount"));
							logger.info("-------pullAndPushGateCount_acc_hw"+sn+" add failed for license, and licenseCount is "
									+LicenseCheckUtil.getDeviceCount(LicenseCheckUtil.LicenseModule.PUSH)+
									", current pullAndPushGateCount is "+(beforeCountMap.get("pullGateCount")+beforeCountMap.get("pushGateCount")));
						}
					} else if (LicenseCheckUtil.ResultCode.TRIALEXPIRED == resultCode) {
						msgStr = PageUtil.i18n("${common_license_trialExpired}");
					} else if (LicenseCheckUtil.ResultCode.EXPIRED == resultCode) {
						msgStr = PageUtil.i18n("${common_license_expired}");
					} else if (LicenseCheckUtil.ResultCode.UNAUTH == resultCode) {
						msgStr = PageUtil.i18n("${auth_license_noLicense}");
					} else {
						msgStr = PageUtil.i18n("${auth_license_checkError}");
					}
					retStr = "noLicense";
				}
			}
		} catch (Exception e) {
			logger.error("validator push dev count error", e);
			retStr = "400";
		}
		writerRetResult(retStr, msgStr);
		return null;
	}

	/**
	 * <li>说明：通过搜索添加设备
	 */
	
	@LogRequest(requestParams = "accDevice.alias")
	public String searchAddDev() {
		// Adds the device picked from the search results in the same way as edit's add branch, but
		// it always adds and replies without data.
		String clearAllData = request.getParameter("clearAllData");
		String acpanelOptions = request.getParameter("acpanelOptions");
		String masterSlave = request.getParameter("masterSlave");
		String accLevelId = request.getParameter("accLevelId");
		if(accDevice.getFourToTwo() == null){
			accDevice.setFourToTwo(false);
		}
		biz.addDev(accDevice,clearAllData,acpanelOptions,masterSlave,accLevelId);
		if(Validator.isNotNull(accLevelId)){
			biz.setUserAuthorizeToDev(acpanelOptions,accLevelId);
		}
		writerRetResult(retStr, msgStr);
		return null;
	}

	/**
	 * <li>说明：检查设备版本，是否需要强制升级
	 */
	
	public String checkDevFWVersion(){
		// devId stays 0 when no device has the given IP, and that 0 is sent as the reply data.
		int devId = 0;
		try {
			// ok and great are the defaults. msgStr changes only when the firmware is older than
			// the configured minimum.
			retStr = "ok";
			msgStr = "great";
			String devIp = request.getParameter("devIp");
			// Only the first device found for the IP is checked.
			List<AccDevice> devList = biz.findEntity(SQLUtil.getHQL("acc.deviceAction.getDeviceByIpAddress"), new Object[]{devIp});
			if(devList.size() > 0){
				AccDevice dev = devList.get(0);
				devId = dev.getId();
				String baseFirmVerion = "";
				// Machine type 101 is compared with acc.acDeviceFirmVer, using 1 as the third
				// argument. Other types use a key chosen by comm type and machine type family,
				// with 0 as the argument.
				if(dev.getMachineType().shortValue() == (short)101){
					if (AccDeviceUtil.verComparison(dev.getFwVersion(),PropertiesUtil.getValue("acc.acDeviceFirmVer"),1) < 0) {
						msgStr = "acDeviceLess";
					}
				}else {
					// Comm type 3 is tested before the family lists, so a comm type 3 device
					// always uses acc.acPanelPushFirmVer.
					if(dev.getCommType().shortValue() == (short)3){
						baseFirmVerion = "acc.acPanelPushFirmVer";
					}else if(AccConstUtil.DEVICE_C3_MACHINE_TYPE.contains(dev.getMachineType())){
						baseFirmVerion = "acc.acPanelPullC3FirmVer";
					}else if(AccConstUtil.DEVICE_INBIO_MACHINE_TYPE.contains(dev.getMachineType())){
						baseFirmVerion = "acc.acPanelPullInbioFirmVer";
					}

					if (AccDeviceUtil.verComparison(dev.getFwVersion(),PropertiesUtil.getValue(baseFirmVerion),0) < 0) {
						msgStr = "acPanelLess";
					}
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		writerRetData(retStr, msgStr, devId);
		return null;
	}

	/**
	 * 检查485通讯的设备版本
	 */
	public String check485DevFWVersion(){
		int devId = 0;
		try {
			retStr = "ok";
			msgStr = "great";
			String comPort = request.getParameter("comPort");
			// comPort carries a name such as COM3. The text after the first M is parsed as the
			// port number, giving 3.
			short serialPortNo = Short.parseShort(comPort.substring(comPort.indexOf("M")+1,comPort.length()));
			short comAddress = Short.parseShort(request.getParameter("comAddress"));
			int baudrate = Integer.parseInt(request.getParameter("baudrate"));
			// The device is found by port, baud rate and address. If none matches, dev is null,
			// the next line throws, and the exception is rethrown unchecked.
			AccDevice dev = biz.findUniqueByProperties(
					new String[]{"comPort","baudrate","comAddress"},
					new Object[]{serialPortNo,baudrate,comAddress});
			devId = dev.getId();
			String baseFirmVerion = "";
			// The version check below is the same as in checkDevFWVersion.
			if(dev.getMachineType().shortValue() == (short)101){
				if (AccDeviceUtil.verComparison(dev.getFwVersion(),PropertiesUtil.getValue("acc.acDeviceFirmVer"),1) < 0) {
					msgStr = "acDeviceLess";
				}
			}else {
				if(dev.getCommType().shortValue() == (short)3){
					baseFirmVerion = "acc.acPanelPushFirmVer";
				}else if(AccConstUtil.DEVICE_C3_MACHINE_TYPE.contains(dev.getMachineType())){
					baseFirmVerion = "acc.acPanelPullC3FirmVer";
				}else if(AccConstUtil.DEVICE_INBIO_MACHINE_TYPE.contains(dev.getMachineType())){
					baseFirmVerion = "acc.acPanelPullInbioFirmVer";
				}

				if (AccDeviceUtil.verComparison(dev.getFwVersion(),PropertiesUtil.getValue(baseFirmVerion),0) < 0) {
					msgStr = "acPanelLess";
				}
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		writerRetData(retStr, msgStr, devId);
		return null;

	}

	/**
	 * <li>说明：修改设备IP或Push地址
	 */
	
	public String modifyIPAddress(){
		try {
			// Sends one modifyIPAddress pull request, addressed by MAC, that changes either a
			// device's own IP settings (type devIP or empty) or the server address it reports to,
			// and asks the device to reboot. ipList and ip hold this server's own addresses, which
			// a new device IP must not reuse.
			List<String> ipList = BaseIpUtil.getAllIPAddr();
			String ip = BaseIpUtil.getLocalIpAddr(request);
			String type = request.getParameter("type");
			String mac = request.getParameter("mac");
			// areaId defaults to 1 when not sent. It is only used in the authorization info saved
			// below.
			String areaId = Validator.isNotNull(request.getParameter("areaId"))?request.getParameter("areaId"):"1";
			String door4ToDoor2 = request.getParameter("door4ToDoor2");
			String options = "";
			if("devIP".equals(type) || "".equals(type)){
				String newIP = request.getParameter("newIP");
				if(newIP.equals(ip) || ipList.contains(newIP)){
					retStr = "400";
					msgStr = "${acc_dev_addDevIpTip}";
					writerRetResult(retStr, msgStr);
					return null;
				}
				String subnetMask = request.getParameter("subnetMask");
				String gateway = request.getParameter("gateway");
				String commPwd = request.getParameter("commPwd");
				// checkIPAddress runs after the clash check, so the check compares the raw
				// parameter.
				newIP = AccDeviceUtil.checkIPAddress(newIP);
				// Example: MAC=m,ComPwd=p,IPAddress=n,GATEIPAddress=g,NetMask=k,Reboot=1.
				options = String.format("MAC=%s,ComPwd=%s,IPAddress=%s,GATEIPAddress=%s,NetMask=%s,Reboot=1", mac , commPwd, newIP,gateway,subnetMask);
			}else{
				String webServerIP = request.getParameter("webServerIP");
				String webServerPort = request.getParameter("webServerPort");
				String newPwd = request.getParameter("newPwd");
				String newWebServerType = request.getParameter("newWebServerType");
				String newDNS = request.getParameter("newDNS");
				String newWebServerURL = request.getParameter("newWebServerURL");
				String isSupportSSL = request.getParameter("isSupportSSL");
				// newWebServerType 2 sends a domain URL with a DNS server and URL model 1. The
				// scheme is https when isSupportHttps is "true". Every other case uses URL model
				// 0.
				if (StringUtils.isNotBlank(newWebServerType) && newWebServerType.equals("2")) {
					if (PropertiesUtil.getValue("isSupportHttps").equals("true")) {
						options = String.format("MAC=%s,ComPwd=%s,WebServerURL=%s,DNS=%s,WebServerURLModel=1", mac,
								newPwd, "https://" + newWebServerURL + ":" + webServerPort, newDNS);
					}else {
						options = String.format("MAC=%s,ComPwd=%s,WebServerURL=%s,DNS=%s,WebServerURLModel=1", mac,
								newPwd, "http://" + newWebServerURL + ":" + webServerPort, newDNS);
					}
				}
				else {
					// Without type 2 the URL is https when the server supports it, plain http when
					// isSupportSSL is "true", and otherwise separate WebServerIP and WebServerPort
					// fields. isSupportSSL must be present when https is off, since equals is
					// called on it.
					if (PropertiesUtil.getValue("isSupportHttps").equals("true")) {
						options = String.format("MAC=%s,ComPwd=%s,WebServerURL=%s,WebServerURLModel=0", mac,
								newPwd, "https://" + webServerIP + ":" + webServerPort);
					}else if(isSupportSSL.equals("true")){
							options = String.format("MAC=%s,ComPwd=%s,WebServerURL=%s,WebServerURLModel=0", mac,
									newPwd, "http://" + webServerIP + ":" + webServerPort);
					}
					else
						options = String.format("MAC=%s,ComPwd=%s,WebServerIP=%s,WebServerPort=%s,WebServerURLModel=0", mac,
							newPwd, webServerIP, webServerPort);
				}
				// Door4ToDoor2 and Reboot=1 are appended only in this branch. The device IP branch
				// already ends with Reboot=1.
				if(StringUtils.isNotBlank(door4ToDoor2)){
					options += ",Door4ToDoor2="+door4ToDoor2;
				}
				if(StringUtils.isNotBlank(options)){
					options += ",Reboot="+1;
				}
			}
			msgStr = "${acc_dev_rebootAfterOperate}";
			String url = String.format("pull/?type=modifyIPAddress&options=%s",
					options);
			String ret = PropertiesUtil.sendWebRequest(url);
			JSONObject retJson = new JSONObject(ret);
			retStr = "ok";
			// Every negative result sets pwdError. -14 gets a password message chosen by type, and
			// any other code gets the translated reason.
			if(retJson.has("result") && retJson.getInt("result") < 0){
				if("devIP".equals(type) && "-14".equals(retJson.getString("result"))){
					msgStr = "${common_dev_modifyAndCommPwdError}";
				}else if("webServerIP".equals(type) && "-14".equals(retJson.getString("result"))){
					msgStr = "${common_commStatus_commPwdError}";
				}else{
					msgStr = getCommReason(retJson.getString("result"));
				}
				retStr = "pwdError";
			}else if ("webServerIP".equals(type) && Validator.isNotNull(request.getParameter("sn"))){
				// For a server change with sn given, the request waits 2.5 seconds, marks the
				// serial as authorized, stores the add options (area, clearAllData, level, name,
				// door mode, icon) through AccRedisUtil and clears the cached device info for that
				// serial.
				Thread.sleep(2500);
				String sn = request.getParameter("sn");
				AccRedisUtil.setAuthAccDevice(sn);
				Map<String, String> authDeviceTempInfo = new HashMap<String, String>();
				authDeviceTempInfo.put("sn", sn);
				authDeviceTempInfo.put("areaId", areaId);
				authDeviceTempInfo.put("clearAllData", request.getParameter("clearAllData"));
				authDeviceTempInfo.put("accLevelId", request.getParameter("accLevelId"));
				authDeviceTempInfo.put("devName", request.getParameter("devName"));
				authDeviceTempInfo.put("door4ToDoor2", door4ToDoor2);
				authDeviceTempInfo.put("iconType", request.getParameter("iconType"));
				AccRedisUtil.setAuthDeviceTempInfo(authDeviceTempInfo);
				new AccCmdRouter().delDevInfo(sn);
			}
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		writerRetResult(retStr, msgStr);
		return null;
	}

	// Returns the commStatus text for errorCode. It returns errorCode itself when there is no text
	// or when the lookup throws, for example when the dictionary has no commStatus map.
	@SuppressWarnings("rawtypes")
	private String getCommReason(String errorCode){
		try {
			Map m = (Map)dictionary.getDictionarysMap().get("commStatus");
			String info = (String)m.get(errorCode);
			if(Validator.isNotNull(info)){
				return info;
			}
			return errorCode;
		} catch (Exception e) {
			return errorCode;
		}
	}

	// Builds the connection part of a pull request query. Comm type 1 adds IPAddress and IpPort,
	// and any other type adds ComAddress, ComPort and Baudrate. Example: type 1, password p, host
	// h and port 8000 give CommType=1&CommPwd=p&DeviceType=acc&IPAddress=h&IpPort=8000. Values are
	// inserted as given, without URL encoding.
	@SuppressWarnings("unused")
	private String processConnectParam(Object commType,Object commPwd,Object ipAddress,Object ipPort,Object comAddress,Object comPort,Object baudrate){
		String url = String.format("%s=%s&%s=%s&%s=%s", "CommType",commType,"CommPwd",commPwd,"DeviceType","acc");
		if(String.valueOf(commType).equals(String.valueOf(1))){
			url = String.format("%s&%s=%s&%s=%s", url,"IPAddress",ipAddress,"IpPort",ipPort);
		}else{
			url = String.format("%s&%s=%s&%s=%s&%s=%s", url,"ComAddress",comAddress,"ComPort",comPort,"Baudrate",baudrate);
		}
		return url;
	}

	/**
	 * <li>说明：获取所有门禁设备IP、SN
	 */
	
	public String getAllIPSn(){
		// Writes all devices' IP addresses and serials as two parallel arrays, so position i in
		// both arrays belongs to the same device.
		JSONObject devInfoJson = new JSONObject();
		try {
			List<AccDevice> devList = biz.getAll();
			JSONArray ipArray = new JSONArray();
			JSONArray snArray = new JSONArray();
			for (AccDevice dev:devList){
				ipArray.put(dev.getIpAddress());
				snArray.put(dev.getSn());
			}
			devInfoJson.put("ipAddress", ipArray);
			devInfoJson.put("sn", snArray);
			retStr = "ok";
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		writerRetData(retStr, null, devInfoJson);
		return null;

	}

	/**
	 * <li>说明：验证设备原通信密码是否正确
	 */
	
	public String checkPwd(){
		// The inherited isExist is set false only when the device exists and either has no stored
		// password or has one matching oldCommPwd. The reply is !isExist, and a missing parameter
		// or device leaves isExist as it was.
		String oldCommPwd = request.getParameter("oldCommPwd");
		String devId = request.getParameter("deviceId");
		if(oldCommPwd != null && devId != null){
			AccDevice tempDevice = biz.get(Integer.parseInt(devId));
			if(tempDevice != null && (tempDevice.getCommPwd()==null || oldCommPwd.equals(tempDevice.getCommPwd()))){
				this.isExist=false;
			}
		}
		writerRetResult(!isExist);
		return null;
	}

	/**查询出设备实体
	 * @return
	 */
	public String getById() {
		// Prepares an edit page for one device. Without a type it fills the default edit page.
		// With a type it first requires the device to be online, except for issueParam, then fills
		// the attributes for that feature page, switching to devNotSupportFeatureTips with a
		// failedReason when the device cannot use it. The return value is the view name.
		AccDevice tempDev =null;
		String type = "editPage";
		// Without an id nothing is loaded and the default editPage view is returned.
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
                
				// The IP page is refused for machine type 301. The second network card values are
				// filled when AccSupportFunList entry 28 is set and each option exists.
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
					// The threshold page is refused for type 301, type 40 and the C3 and C5
					// families. Otherwise the stored MThreshold option, or an empty string when
					// there is none, is shown.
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
					// The IPCLink page fields are set only when the device has an IPCLinkFunOn
					// option.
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
                        // The stored SSID is shown only when the current mode is Wi-Fi.
                        if (CmdNetConnectMode.ModeWIFI.value() == netConnectMode) {
                            //无线网络
                            AccDeviceOption devOpt = accDeviceOptionBiz.getDevOptValueBySnAndName(tempDev.getSn(), "WirelessSSID");
                            if (devOpt != null)
                                request.setAttribute("wirelessSSID", devOpt.getValue());
                        }
                        
                        request.setAttribute("netConnectMode", tempDev.getNetConnectMode());
                    }
                }else if("configParentDevice".equals(type)||"modParentDevice".equals(type)){
                	// Candidate parents are the devices of machine type 40 returned by
                	// getByMachineTypeAndAuth. The device's current WebServerURL is shown with
                	// them.
                	List<AccDevice> devList = biz.getByMachineTypeAndAuth((short) 40);
                	request.setAttribute("tempDevList", devList);
                	request.setAttribute("type", type);
			    	AccDeviceOption devOpt = accDeviceOptionBiz.getDevOptValueBySnAndName(tempDev.getSn(), "WebServerURL");
	                if (devOpt != null)
	                    request.setAttribute("webServerURL", devOpt.getValue());
			    }else if("queryAuthorizeList".equals(type)){
			    	//清除设备协议服务授权列表
                    AccRedisUtil.del("Device_Authorize_" + tempDev.getSn());
                    // The page gets the command id to wait on. getDeviceAuthorizeList later reads
                    // the new list under the same Device_Authorize_ key that was just cleared.
                    int cmdId = accDevOpBiz.queryAuthorizeListFromDev(tempDev);
                    request.setAttribute("cmdId", cmdId);
                    request.setAttribute("devId", tempDev.getId());
			    }else if("setDevIOState".equals(type)){
			    	AccDeviceOption accDeviceOption  = accDeviceOptionBiz.getDevOptValueBySnAndName(tempDev.getSn(), "Reader1IOState");
			    	// The IO state page needs a Reader1IOState option and a new access control
			    	// device. It passes the inherited id as devId.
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
        // Sorts the selected devices by connection state for a batch page. Online devices go into
        // retIds and are grouped by device name, offline and disabled ones go into their own
        // lists, and uploadPersonInfo and uploadTransaction also get a per-name capability string.
        // Everything is passed as request attributes, and type is returned as the view.
        String type = request.getParameter("type");
        String checkOffline = request.getParameter("checkOffline");
        // Without a type no attributes are set and null is returned.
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
                        // isRemind is 1 only for type 101, comm type 3 devices that are not
                        // registration devices.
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
                        // isSupportAccount is 1 for new access control devices or when
                        // AccSupportFunList entry 11 is set.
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
        // For each name, online devices matching it are listed as alias&id. A name with no online
        // match has its header removed again: devName is cut back to the last ';', or cleared when
        // there is none yet.
        for(String key : devNameMap.keySet()){
            isNeed = false;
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
                    devName = new StringBuffer(devName.substring(0, devName.lastIndexOf(";") + 1));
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
    	// Sorts the selected devices for the background verification page. Only comm type 3
    	// devices that are not type 301 or 40 qualify. Qualifying online devices are split into
    	// open and close lists with their ids collected, and the rest go into the disabled,
    	// offline or unsupported lists.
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
        // ids is set only when at least one device qualified and is online.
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
        // Empty lists are passed as null here, not as an empty string.
        request.setAttribute("disabledDevName", disabledDevName.length() > 0 ? disabledDevName.substring(0,disabledDevName.length()-1):null);
        request.setAttribute("noSupportDevName", noSupportDevName.length() > 0 ? noSupportDevName.substring(0,noSupportDevName.length()-1):null);
        request.setAttribute("offlineDevName", offlineDevName.length() > 0 ? offlineDevName.substring(0,offlineDevName.length()-1):null);
        // Returns 1 only when the advanced access function check returns SUCCESS, otherwise 0.
        request.setAttribute("validity",LicenseCheckUtil.isSupportFunction(SystemFunction.ADVANCDACC) == LicenseCheckUtil.ResultCode.SUCCESS ? 1 : 0);
    	return type;
    }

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
		// Ids come from the inherited idsArr.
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
				// Devices are grouped by the device type name mapped from their machine type.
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
		// The operator marker is stored before the read commands are sent: while it is set, an
		// uploaded user table is compared with the software's persons instead of being imported.
		AccRedisUtil.set("operator", "readerUserInfo");
		String ret;
		try {
			ret = sendCmdAndReadData(this.idsArr);
		} finally {
			AccRedisUtil.del("operator");
		}
		// Any return other than "400" is reported as "ok".
		if (!"400".equals(ret)) {
			this.retStr = "ok";
		}
		// The reply message is null whatever the outcome.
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
			// With no devices, nothing is sent, no progress is started, and the current retStr is
			// returned.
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
				// getUserFromDev is called with false and returns one command id per device.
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

					// The device is reloaded by the sn in the result, and its alias labels the
					// messages.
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

						// Each person row is posted 2 points above total.
						for (Object[] objArr : personList)
							processUtil.setProcess(processUtil.new ProcessBean(100, total + 2,
									"${pers_person_pin}" + ":" + objArr[0] + ","
											+ "${pers_person_name}" + ":" + objArr[1] + "<br/>"));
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
			// With no devices, no progress is started and nothing is shown.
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
				// The progress is begun a second time before the method waits for results.
				dealRate.beginProcess("${common_op_processing}...<br/>");
				// If type matches none of the branches above, the buffer stays empty and
				// substring(0, -1) throws, which surfaces as a RuntimeException.
				JSONObject retJson = this.accDevOpBiz.getCmdRet(retCmdBuf.substring(0, retCmdBuf.length() - 1), 500);

				String[] cmdIdArray = retCmdBuf.toString().split(",");
				for (int index = 0; index < cmdIdArray.length; index++) {
					if (cmdIdArray[index].equals(""))
						continue;
					// Progress here counts ids, not devices. With 4 ids it runs 25, 50, 75 and
					// then 99.
					int total = (int) ((index + 1) * 1.0D / cmdIdArray.length * 100.0D);
					// Capped at 99 so that 100 is only reached through finishProcess once every
					// result is handled.
					total = total == 100 ? 99 : total;

					if (!retJson.isNull(cmdIdArray[index])) {
						JSONObject obj = retJson.getJSONObject(cmdIdArray[index]);
						String sn = obj.getString("sn");
						int result = obj.getInt("result");

						AccDevice dev = this.biz.findUniqueBy("sn", sn);
						// The fingerprint version is read again for this result's device, so the
						// biodata or templatev10 key matches the command that was sent to it.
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
								// Both branches post the same message. SUM_RECORD_USER is deleted
								// only when it is present.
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
							// delDataCount clears the stored count for this command id, whether or
							// not an error was shown.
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
			// Writes a JSON array of value/name pairs (device id and alias) for the devices the
			// user may see, leaving out machine type 301.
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

    // Builds the device tree JSON: a root with id 0 whose item array holds one node per device,
    // each with its id, its alias as text and open 1. With getDstime, only top-level devices
    // supporting DSTFunOn or ~DSTF are included. Type all wraps the nodes under a single node with
    // id -1 and the ${common_all} text, or leaves item empty when there are none.
    private JSONObject createDevTree(boolean getDstime){
        JSONObject devsJson = new JSONObject();
        try {
            devsJson.put("id", 0);
            JSONArray devJsonArray = new JSONArray();
            String areaIds = request.getParameter("area");
            String type = request.getParameter("type");
            List<AccDevice> devList = new ArrayList<AccDevice>();
            // An area parameter limits the devices to those areas. Otherwise the user's own device
            // filter is used.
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

    // Prints true when the device count query returns more than zero. A failed query prints false.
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

    // Checks the bound accDevice through the parent's isExist.
    public String isExist(){
        return super.isExist(accDevice);
    }

    // Accepts the operation password when it equals encryKey of the configured keyword followed by
    // today's yyyyMMdd digits sorted by sortStr. A match is stored in the session, and a mismatch
    // removes any stored value. Example: keyword ab gives 12, and digits 31415926 sort to
    // 11234569, so the expected text would be 1211234569.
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

    // Maps each character of key to one digit: its position in s plus one, modulo 10. Digits and
    // both letter cases are covered, and any other character has index -1 and gives 0. Example:
    // 'a' is at position 10 and gives 1, and 'Z' is at position 61 and gives 2.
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

    // Changes the configured keyword only when oldKeyword matches the stored one. A mismatch
    // replies 400 with an error key before anything is written.
    public String updateKeyword(){
        try {
            String oldKeyword = request.getParameter("oldKeyword");
            String oldKey = (String)PropertiesUtil.getProperties().get("acc.addDeviceOperKeyword");
            if(oldKeyword == null || !oldKeyword.equals(oldKey)){
                retStr = "400";
                msgStr = "${acc_op_old_key_error}";
                writerRetResult(retStr,msgStr);
                return null;
            }
            String newKeyword = request.getParameter("newKeyword");
            PropertiesUtil.setProperty("acc.addDeviceOperKeyword", newKeyword);
            retStr = "ok";
        } catch (Exception e) {
            logger.error("", e);
            retStr = "400";
        }
        // The reply message is the literal xxxx on both success and failure.
        writerRetResult(retStr,"xxxx");
        return null;
    }

    // Sorts the characters in ascending order by swapping each one into place among those before
    // it. Example: "3142" becomes "1342", then "1243", then "1234".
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
        // Opens the master/slave page only for an online device of machine type 101. Otherwise the
        // tip page gets the reason, which is the raw connection state when the device is offline.
        // Without an id or a device, null is returned.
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
        // Opens the RS485 address page only for a device that is not comm type 3, whose machine
        // type is in DEVICE_SUPPORT_MODIFY_RS485_ADDRESS and that is online.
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
        // The new address is set on the loaded device before the command is sent, but the device
        // is saved and rebooted only when the command reports success. comAddr must fit in a
        // short.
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
        // Refuses machine type 40. Otherwise both the inherited id and the id parameter go to
        // queryDevRule, and the returned rows are shown.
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
        // Each row from queryDevUsage holds at least eight values. Rows whose eighth value is
        // empty add their seventh value to devIds, and when none do, the getAll attribute carries
        // a disabled marker.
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
            // Prints the user and template counts for devIds as the biz layer returns them. Errors
            // are only logged.
            printWriter(biz.getDevUserAndTempCounts(request.getParameter("devIds")));
        } catch (Exception e) {
            logger.error("exception",e);
        }
        return null;
    }

    public boolean isUsageOfDangerDev(){
        // Returns false as soon as one device row has a count above its maximum times
        // DEV_PERS_MAXPERCENTAGE, checking persons first and then templates. Each row holds the
        // count at index 1 and the maximum as a String at index 2, and an empty count is read as
        // 0. Example: a maximum of 100 gives a limit of 9000.
        List<Object[]> perslist = biz.findBySQL(SQLUtil.getSQL("acc.deviceAction.getDeviceUserCount"));
        if(Validator.isNotNull(perslist) && perslist.size() > 0){
            for(Object[] objects : perslist){
                int persCount = Validator.isNotNull(objects[1])?Integer.parseInt(objects[1].toString()):0;
                int maxPersCount = Integer.parseInt((String)objects[2]);
                if(maxPersCount > 0 && (maxPersCount * DEV_PERS_MAXPERCENTAGE) < persCount){
                    return false;
                }
            }
        }
        List<Object[]> templateList = biz.findBySQL(SQLUtil.getSQL("acc.deviceAction.getDeviceTmplateCount"));
        if(Validator.isNotNull(templateList) && templateList.size() > 0){
            for(Object[] objects : templateList){
                int templateCount = Validator.isNotNull(objects[1])?Integer.parseInt(objects[1].toString()):0;
                int maxTemplateCount = Integer.parseInt((String)objects[2]);
                if(maxTemplateCount > 0 && (maxTemplateCount * DEV_PERS_MAXPERCENTAGE) < templateCount){
                    return false;
                }
            }
        }
        return true;
    }

    public String getDevIdsBySetDstimeSortByDstime(){
        // Groups the selected devices by daylight saving table for the DST page. Enabled top-level
        // devices supporting DSTFunOn or ~DSTF go into devIds and are grouped under name-id of
        // their table, or under the localized not-set text. Child devices become warnings, and
        // unsupported and disabled devices get their own lists.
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
                            // The table id is part of the key, so two tables with the same name
                            // stay separate groups. Example: table Summer with id 4 gives the key
                            // Summer-4.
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
        // Group order follows HashMap iteration and is unspecified.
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
        // Same grouping as the DST page, keyed by the device's stored time zone through
        // getTZKeyByVal. Devices need MachineTZFunOn, and those without a stored zone share the
        // not-set group.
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
                            // getTZKeyByVal throws on a stored zone that is not numeric, which
                            // aborts the page.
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
        // Only machine type 101 with comm type 3 can be set as a registration device. Other
        // devices get the tip view, but the current flag and the id are still set.
        int id = Integer.parseInt(request.getParameter("id"));
        // This local accDevice hides the bound field of the same name.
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
            // Boolean.valueOf gives true only for the text "true", in any case, so a missing value
            // clears the flag.
            boolean reg = Boolean.valueOf(request.getParameter("isRegistrationSel"));
            AccDevice dev = biz.get(Integer.parseInt(devId));
            dev.setIsRegistrationDevice(reg);
            biz.merge(dev);
        }
        writerRetResult(retStr, msgStr);
        return null;
    }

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
		// Sends the enable command to each device in devIds. retStr is changed only on failure.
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
		// Same as enableDst, with the disable command.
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
		// The server's time zone text is sent back in msgStr, not as data.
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
    	// id must parse as an integer, and the device must exist, otherwise the port check throws.
    	AccDevice dev = biz.get(Integer.parseInt(id.toString()));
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
			// Sorts the selected devices for the firmware upgrade page. Online devices go into
			// retIds and are grouped by firmware family using the pattern table below, so one
			// group can cover several models.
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
				isNeed = false;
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
						devName = new StringBuffer(devName.substring(0, devName.lastIndexOf(";") + 1));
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
		// Without an id nothing is sent and the current result is written.
		String devId = request.getParameter("id");
		if(Validator.isNotNull(devId)){
			// The value is cast to byte, so an unknown or out-of-range mode yields null and is
			// rejected before any command is sent.
			int mode = Integer.valueOf(request.getParameter("netConnectMode"));
			AccDevice dev = biz.get(Integer.parseInt(devId));
			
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
				}else{
					retStr = "400";
				}
			} catch (Exception e) {
				// Failures are logged and reported to the client.
				logger.error("updateNetConnectMode error", e);
				retStr = "400";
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
		// Uses the inherited id. Both modes come from byte parameters. An unknown target mode is
		// refused, while an unknown current mode is passed to getSwitchNetWorkParam as null.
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
			AccDevice dev =  biz.get(id);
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
			// Waits for one command with 60 as the wait argument. The type parameter picks the
			// extra handling for ID card reads and network tests.
			String cmdId = request.getParameter("cmdId");
			if (Validator.isNotNull(cmdId)) {
				JSONObject retJson = accDevOpBiz.getCmdRet(cmdId, 60);
				// A command missing from the reply makes getJSONObject throw, and the catch then
				// writes a plain result.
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

    /**
     * 搜索wifi
     */
    public String searchWifiList() {
        // Starts a Wi-Fi scan on an online device. Without type it returns the searchWifiList view
        // with cmdId and devId as attributes, and with type it replies JSON with the command id.
        // An offline device gets the tip view without type, or an offline message with it.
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
        // Without an id the view is still returned, with no attributes set.
        return "searchWifiList";
    }

    public void getWifiList() {
        // Reads the scan result stored under the command id. The key is deleted once read, so a
        // later poll for the same id gets a plain result, as does a poll when nothing is stored.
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
        // Returns true when value[0] is machine type 40. It must be a number, or Short.valueOf
        // throws.
        String flag = value[0].toString();
        if (Short.valueOf(flag) == 40) {
            return true;
        }
        return false;
    }

    public boolean filterOperateByParentId(Object[] value) {
        // True when value[0] is present.
        return Validator.isNotNull(value[0]);
    }

    /**
     * 无父设备且支持功能31的设备过滤
     */
    public boolean filterOperateByDevId(Object[] value) {
        // value[0] is a device id. Only a device with no parent and with AccSupportFunList entry
        // 31 set passes.
        AccDevice accDevice = biz.get(Integer.parseInt(value[0].toString()));
        if (accDevice.getParentDevice() == null) {
            return accDeviceOptionBiz.getAccSupportFunListVal(accDevice.getId(), 31);
        }
        return false;
    }

    public void getDeviceAuthorizeList() {
        // Returns the device's authorization list as read by the command queued in getById. id,
        // cmdId and the device must exist, or Validate throws. With a positive result, only
        // entries with DevState 1 are kept, and among those, the ones whose SN is already an added
        // device are dropped.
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
                            // DevState must be present, or getInt throws and the plain result is
                            // written.
                            if (devJson.getInt("DevState") == 1) {
                                sns.add(devJson.getString("SN"));
                                arr.put(devJson);
                            }
                        }
                        // When none of the kept serials is an added device, arr still holds the
                        // DevState 1 entries and is returned as it is.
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
                        // The filtered list replaces data in the JSON object read from Redis
                        // before it is sent.
                        json.put("data", arr);
                    }
                    writerRetData(retStr, msgStr, json);
                    return;
                }
            }
        } catch (JSONException e) {
        }
        // Any other outcome, including a JSON error or a non-positive result, writes a plain
        // result.
        writerRetResult(retStr, msgStr);
    }

    public String checkServerConnection() {
        // Asks the device to test a connection to a server address. With parentDevId -1 the
        // address comes from the request. Otherwise it is the parent's ServerCommIP and
        // ServerCommPort, after a check that the parent can take one more child.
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
                    // Example: MaxSubCount 8 with 8 children already gives 9 > 8, so the request
                    // is refused.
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
        // Without an id the reply is 400.
        retStr = "400";
        writerRetResult(retStr, msgStr);
        return null;
    }

    public void authorizeChildDevice() {
        // Passes the devSns list for the inherited id's device to the biz layer.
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
            // Checks whether the selected child devices fit the push license. Their device and
            // door counts come from the parent's authorization list, which is taken from Redis or
            // read from the device when it is not cached.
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
                    // Without a cached list, the list is queried and awaited with 60 as the wait
                    // argument. A non-positive result leaves json null and both counts at 0.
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
                            // Only entries whose SN is in devSns count, and each adds one device
                            // and its LockCount doors. Example: two selected entries with
                            // LockCount 2 and 4 give 2 devices and 6 doors.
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
                    // Outside language pack 1, fewer than 4 free gates turns ok into a warning
                    // that shows the free count.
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
            // Only JSON errors are caught here. They are logged, and the current retStr is
            // written.
            logger.error("validChildDev error", e);
        }
        writerRetResult(retStr, msgStr);
    }

    public String getRomteRegistDev() {
        // Lists online devices whose option optionName is "1" and whose AccSupportFunList entry 40
        // is set, as id to alias pairs. For FingerFunOn, devices that also have FvFunOn set to 1
        // are removed first.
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
            // sendTime marks the start of the request. Templates stored with an earlier time are
            // ignored below.
            long sendTime = new Date().getTime();
            int cmdId = Integer.parseInt(request.getParameter("cmdId"));
            // Only positive ids are handled. Any other id writes no reply.
            if (cmdId > 0) {
                StringBuffer statusBuf = new StringBuffer(cmdId + ",");
                // statusBuf adds a comma and then removes it, so the id list is just this id.
                JSONObject retJson = accDevOpBiz.getCmdRet(statusBuf.substring(0, statusBuf.length() - 1), 30);
                Integer result = retJson.has(String.valueOf(cmdId)) ? retJson.getJSONObject(String.valueOf(cmdId)).getInt("result") : null;
                // Any result other than 0 gives 400, and a few result codes pick a more specific
                // message.
                if (result == null || result != 0) {
                    retStr = "400";
                    msgStr = PageUtil.i18n("${base_remote_failed}");
                    if(result == null){
                        // No result for the command: the default failure message stays.
                    }else if(result == 6){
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
                    // Polls up to 31 times, one second apart. The loop stops early once there is
                    // one fresh key for fpvType 1, or two for fpvType 2.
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
                            // The last "_" part of the key is the store time, which is compared
                            // with sendTime.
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
                            // The stored value is tab-separated key=value fields. The value of the
                            // first field is the template type, and the fourth field holds the
                            // template.
                            String[] templateDatas = StringUtils.split(AccRedisUtil.get(key), "\t");
                            String typeVal = templateDatas[0].split("=", 2)[1];
                            if ("1".equals(typeVal)) {
                                String tmpVal = templateDatas[3].split("=", 2)[1];
                                JSONObjectUtil.setToJson(templateJson, "templatev10", tmpVal);
                            } else {
                                // Other types hold one record per line, each stored as
                                // fvtemplate0, fvtemplate1 and so on. With several keys, later
                                // ones overwrite the same names.
                                templateDatas = StringUtils.split(AccRedisUtil.get(key), "\r\n");
                                for (int i = 0; i < templateDatas.length; i++) {
                                    String[] fvTemplateDatas = StringUtils.split(templateDatas[i], "\t");
                                    String tmpVal = fvTemplateDatas[3].split("=", 2)[1];
                                    JSONObjectUtil.setToJson(templateJson, "fvtemplate" + i, tmpVal);
                                }
                            }
                        }
                    } else {
                        // No fresh template within the wait gives 500 with an empty template
                        // object.
                        retStr = "500";
                    }
                    writerRetData(retStr, msgStr, templateJson);
                }
            }
        } catch (InterruptedException | JSONException e) {
            // Interrupts and JSON errors are only printed, and no reply is written.
            e.printStackTrace();
        }
        return null;
    }

    public String isExistsSecondIp() {
        // Reports true when newIp equals the device's stored IPAddress1. Otherwise, for machine
        // type 40, it reports true when no child of this device has that IP, and for other devices
        // it reports the negation of isExistsSecondIp on the parent. An empty newIp leaves isExist
        // unchanged.
        String id = request.getParameter("id");
        String newIp = request.getParameter("newIp");
        AccDevice dev = biz.get(Integer.parseInt(id));
        Validate.isTrue(dev != null, "${acc_dev_IllegalDevice}");
        AccDeviceOption devOpt = accDeviceOptionBiz.getDevOptValueBySnAndName(dev.getSn(),"IPAddress1");
        if(devOpt != null && StringUtils.isNotBlank(devOpt.getValue()) && devOpt.getValue().equals(newIp)){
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
        // Sends a remote registration command. The command id goes back as the message text.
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
        // InOrOutState is passed as the new state, and a false return from the biz layer gives
        // 400.
        String devId = request.getParameter("devId");
        String devIOState = request.getParameter("InOrOutState");
        if(!biz.setDevIOState(devId,devIOState)){
            retStr = "400";
        }
        writerRetResult(retStr, msgStr);
        return null;
    }

    public String clearAdministrator(){
        // Any return other than ok becomes the message, with retStr set to 400.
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
        // Only new access control devices support this. Others get 400 with a localized message.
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
