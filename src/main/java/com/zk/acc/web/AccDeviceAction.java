package com.zk.acc.web;

import com.zk.acc.biz.IAccDevCmdBiz;
import com.zk.acc.biz.IAccDevOpBiz;
import com.zk.acc.biz.IAccDeviceAuthorizeBiz;
import com.zk.acc.biz.IAccDeviceBiz;
import com.zk.acc.biz.IAccDeviceOptionBiz;
import com.zk.acc.biz.IAccReaderBiz;
import com.zk.acc.entity.AccDevice;
import com.zk.acc.entity.AccDeviceAuthorize;
import com.zk.auth.aop.annotation.AuthLicenseFilterOperateAnnotation;
import com.zk.auth.aop.annotation.AuthLicenseFilterOperateAnnotations;
import com.zk.auth.util.AuthPermUtil;
import com.zk.bll.entity.Device;
import com.zk.bll.web.DeviceAction;
import com.zk.common.aop.annotation.LogDB;
import com.zk.common.aop.annotation.LogDBItem;
import com.zk.common.aop.annotation.LogProp;
import com.zk.common.aop.annotation.LogRequest;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.DictionaryMemoryUtils;
import com.zk.common.util.ExportUtil;
import com.zk.common.util.PageUtil;
import com.zk.common.util.PropertiesUtil;
import com.zk.common.util.SQLUtil;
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
import java.util.List;
import java.util.Map;
import java.util.Set;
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
        @AuthLicenseFilterOperateAnnotation(opName = "issueVerifyParam", licenseCode = "accadvanced"),
        @AuthLicenseFilterOperateAnnotation(opName = "bindChannel", licenseCode = "vid") })
public class AccDeviceAction extends DeviceAction<AccDevice, IAccDeviceBiz> {

	private static Logger logger = Logger.getLogger(AccDeviceAction.class);
	@Autowired
	private IAccDevOpBiz accDevOpBiz;
	@Autowired
	private IAccDevCmdBiz accDevCmdBiz;
	@Autowired
	private IAccDeviceAuthorizeBiz accDeviceAuthorizeBiz;
	@Autowired
	private IAccDeviceOptionBiz accDeviceOptionBiz;
	@Autowired
	private IAccReaderBiz accReaderBiz;

	private AccDevice accDevice = new AccDevice();

	private File devFile;

	private String devFileContentType;

	private String devFileFileName;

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
	private static final int DEV_PERS_MAXPERCENTAGE = 90;

	private static final int RS485ADDR_SEARCHRANGE_MAX = 4;

	@Autowired
	public void setDevOpBiz(IAccDevOpBiz accDevOpBiz) {
		devOpBiz = accDevOpBiz;
	}

	@Autowired
	public void setDevCmdBiz(IAccDevCmdBiz accDevCmdBiz) {
		devCmdBiz = accDevCmdBiz;
	}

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

		entity = accDevice;
		pager.setPageSize(30000);
		return super.getAll();
	}

	@LogRequest(requestParams = "accDevice.alias/accDevice.sn")
	public String edit() {
		String data = "";
		String clearAllData = request.getParameter("clearAllData");
		String acpanelOptions = request.getParameter("acpanelOptions");
		String masterSlave = request.getParameter("masterSlave");
		String accLevelId = request.getParameter("accLevelId");
		if (accDevice.getFourToTwo() == null) {
			accDevice.setFourToTwo(false);
		}
		if (accDevice.getId() == null) {
			((IAccDeviceBiz) biz).addDev(accDevice, clearAllData,
					acpanelOptions, masterSlave, accLevelId);
			data = accDevice.getIpAddress();
			if (Validator.isNotNull(accLevelId)) {
				((IAccDeviceBiz) biz).setUserAuthorizeToDev(acpanelOptions,
						accLevelId);
			}

		} else {
			((IAccDeviceBiz) biz).editDev(accDevice, masterSlave);
			data = "edit";
		}
		writerRetData(retStr, msgStr, data);
		return null;
	}

	@LogDB(items = { @LogDBItem(idsNameInReq = "ids", entityClass = "AccDevice", entityFields = {
			"alias", "sn" }) })
	public String del() {
		((IAccDeviceBiz) biz).delDevHandle(ids);
		writerRetResult(retStr, msgStr);
		return null;
	}

	@LogProp
	public String export() {
		try {
			String queryConditions = request.getParameter("queryConditions");
			// 按操作用户,设备区域过滤统计
			String hql = SQLUtil.getHQL("acc.deviceAction.getDevByParam");
			hql = hql + " " + AuthPermUtil.getFilterHqlByUser(AccDevice.class, "e");
			List<String> params = new ArrayList<String>();
			params.add("baseArea.name");
			hql = ExportUtil.packageHQL(queryConditions, params, hql);
			List<AccDevice> accDeviceList = (List<AccDevice>) getDataSource(hql);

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

	@LogProp
	public String searchDev() {
		JSONArray devArray;
		JSONObject devInfoJson = null;
		try {
			String devArrayInfo = PropertiesUtil
					.sendWebRequest("pull/?type=searchDev");
			devInfoJson = new JSONObject(devArrayInfo);

			int ret = devInfoJson.getInt("result");
			String data = devInfoJson.getString("data");
			devArray = new JSONArray();
			Map<String, String> snMap = new HashMap<String, String>();
			if (ret < 0) {
				msgStr = getCommReason(String.valueOf(ret));
				retStr = DEV_COMM_EXCEPTION;
			} else if (data != null && !"".equals(data)) {
				String paramItems = "~SerialNumber,MaxMCUCardBits,MachineType,AccSupportFunList";
				String devOptionInfo = PropertiesUtil.sendWebRequest("pull/?type=searchDevEx&paramItems=" + paramItems);
				Map<String, Map<String, String>> devOptionMap = new HashMap<String, Map<String, String>>();
				JSONObject devOptionJson = new JSONObject(devOptionInfo);
				String optionData = devOptionJson.getString("data");
				if (optionData != null && !"".equals(optionData)) {
					String[] devOptionArray = optionData.split("\r\n");
					Set<String> optionList = new HashSet<String>(Arrays.asList(devOptionArray));
					String[] devOptions = null;
					for (String devOptionStr : optionList) {
						devOptions = devOptionStr.split(",");
						String optionKey = "";
						String optionValue = "";
						String mapKey = null;
						Map<String, String> optionMap = new HashMap<String, String>();
						for (String option : devOptions) {
							optionKey = option.split("=")[0];
							if (option.split("=", 2).length > 1) {
								optionValue = option.split("=", 2)[1];
							} else {
								optionValue = "";
							}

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

				String[] devInfoArray = data.split("\r\n");
				Set<String> searchList = new HashSet<String>(Arrays.asList(devInfoArray));
				String[] devInfo = null;
				String[] devOption = new String[2];
				Map<String, String> macMap = new HashMap<String, String>();
				JSONObject devJson = null;
				for (String devInfoStr : searchList) {
					if (devInfoStr.replaceAll(" ", "").toUpperCase()
							.contains("DEVICE=EC")) {
						continue;
					}
					devInfo = devInfoStr.split(",");
					devJson = new JSONObject();
					for (int y = 0; y < devInfo.length; y++) {
						if (devInfo[y].split("=").length > 1) {
							devOption = devInfo[y].split("=");
						} else {
							devOption[0] = devInfo[y].split("=")[0];
							devOption[1] = "";
						}
						devJson.put(devOption[0], devOption[1]);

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
			for (AccDeviceAuthorize accDeviceAuthorize : accDeviceAuthorizationList) {
				Timestamp nowTime = new Timestamp(new Date().getTime());
				SimpleDateFormat formatter = new SimpleDateFormat(
						"yyyyMMddHHmmss");
				AccDevice accDevice = ((IAccDeviceBiz) biz).findUniqueBy("sn",
						accDeviceAuthorize.getSn());
				// 如果过期,删除数据库中符合条件记录
				if (Validator.isNull(accDevice)
						&& Long.parseLong(formatter.format(nowTime))
								- Long.parseLong(formatter
										.format(accDeviceAuthorize
												.getUpdateTime())) > 600) {
					accDeviceAuthorizeBiz.delete(accDeviceAuthorize);
				} else {
					if (!snMap.containsKey(accDeviceAuthorize.getSn())) {
						JSONObject devJson = new JSONObject();
						devJson.put("SN", accDeviceAuthorize.getSn());
						devJson.put("IP", accDeviceAuthorize.getIpAddress());
						devJson.put("Device", accDeviceAuthorize.getDeviceName());
						devJson.put("NetMask",
								accDeviceAuthorize.getSubnetMask());
						devJson.put("GATEIPAddress",
								accDeviceAuthorize.getGateway());
						devJson.put("Protype", "push");
						devJson.put("Authorize", "true");
						if (StringUtils.isNotBlank(accDeviceAuthorize.getDevInfo())) {
							JSONObject devInfo = new JSONObject(accDeviceAuthorize.getDevInfo());
							devJson.put("isSupportMultiCard", accDeviceOptionBiz.getAccSupportFunListVal(devInfo, 7)+"");
							devJson.put("isSupportControlCard", accDeviceOptionBiz.getAccSupportFunListVal(devInfo, 34)+"");
							if (devInfo.has("MaxMCUCardBits")) {
								devJson.put("MaxMCUCardBits", devInfo.get("MaxMCUCardBits"));
							}
							if (devInfo.has("ParentSN")) {
								devJson.put("ParentSN", devInfo.get("ParentSN"));
								AccDevice parentDev = ((IAccDeviceBiz) biz).findUniqueBy("sn", devInfo.get("ParentSN"));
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
			devInfoJson = new JSONObject();
			devInfoJson.put("devCount", devArray.length());
			devInfoJson.put("devData", devArray);
			devInfoJson.put("nowTime", request.getParameter("nowTime"));
			// hostAddress 获取操作IP
			devInfoJson.put("hostAddress",
					InetAddress.getLocalHost().getHostAddress());
			// hostPort 获取本机端口号
			String portStr = "esb.port";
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
		writerRetData(retStr, msgStr, devInfoJson);
		return null;
	}

	/**
	 * 搜索485设备
	 */
	public String search485Dev() {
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
			for (int j = 0; j <= addrRange; j++) {
				tempAddrTo = tempAddrFrom + RS485ADDR_SEARCHRANGE_MAX - 1;
				if (rs485AddrTo < tempAddrTo) {
					tempAddrTo = rs485AddrTo;
				}
				String rs485range = tempAddrFrom + "-" + tempAddrTo;
				String devStatInfo = PropertiesUtil
						.sendWebRequest("pull/?type=search485Dev"
								+ "&serialPortNo=" + URLEncoder.encode(serialPortNo, "UTF-8") + "&addrRange="
								+ rs485range + "&baudRate=" + URLEncoder.encode(baudRate, "UTF-8"));
				JSONObject devStatJson = new JSONObject(devStatInfo);
				JSONObject tempJson = new JSONObject();
				tempJson.put("serialPortNo", serialPortNo);
				tempJson.put("baudRate", baudRate);
				tempJson.put("description",
						"${common_commStatus_serialPortTakeUp}");
				tempJson.put("add", false);
				tempJson.put("isExist", "${common_no}");
				JSONObject devJson = null;
				// 获取相应串口相应波特率下已经存在485设备
				List<Short> existComAddressList = ((IAccDeviceBiz) biz)
						.find(String
								.format(SQLUtil
										.getHQL("acc.deviceAction.getExist485DevAddr"),
										Integer.parseInt(serialPortNo),
										Integer.parseInt(baudRate),
										tempAddrFrom, tempAddrTo));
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
				tempAddrFrom += RS485ADDR_SEARCHRANGE_MAX;
			}
			retStr = "ok";
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		writerRetData(retStr, msgStr, devArray);
		return null;

	}

	@LogRequest(requestParams = "accDevice.ipAddress")
	@LogDB(items = { @LogDBItem(idsNameInReq = "accDevice.id", entityClass = "AccDevice", entityFields = {
			"alias", "sn" }) })
	public String updateIpAddr() {
		((IAccDeviceBiz) biz).updateIpAddr(accDevice);
		String ipAddress = request.getParameter("ipAddress1");
		String netMask = request.getParameter("netMask1");
		String gateIPAddress = request.getParameter("gateIPAddress1");
		String serverNetworkCard = request.getParameter("serverNetworkCard");
		if (accDeviceOptionBiz.getAccSupportFunListVal(accDevice.getId().intValue(), 28)) {
			((IAccDeviceBiz) biz).updateIpAddrEx(accDevice, ipAddress, netMask, gateIPAddress, serverNetworkCard);
		}
		accDevCmdBiz.reboot("acc", (Device) ((IAccDeviceBiz) biz).get(accDevice.getId()));
		msgStr = "${acc_dev_rebootAfterOperate}";
		writerRetResult(retStr, msgStr);
		return null;
	}

	@LogDB(items = { @LogDBItem(idsNameInReq = "accDevice.id", entityClass = "AccDevice", entityFields = {
			"alias", "sn" }) })
	public String updateCommPwd() {
		((IAccDeviceBiz) biz).updateCommPwd(accDevice);
		writerRetResult(retStr, msgStr);
		return null;
	}

	@LogDB(items = { @LogDBItem(idsNameInReq = "accDevice.id", entityClass = "AccDevice", entityFields = {
			"alias", "sn" }) })
	public String updateMThreshold() {
		String mThreshold = request.getParameter("mThreshold");
		((IAccDeviceBiz) biz).updateMThreshold(accDevice, mThreshold);
		msgStr = "${acc_dev_rebootAfterOperate}";
		writerRetResult(retStr, msgStr);
		return null;
	}

	@LogDB(items = { @LogDBItem(idsNameInReq = "ids", entityClass = "AccDevice", entityFields = {
			"alias", "sn" }) })
	public String rebootDevice() {
		((IAccDeviceBiz) biz).rebootDevice(idsArr, true);
		writerRetResult(retStr, msgStr);
		return null;
	}

}
