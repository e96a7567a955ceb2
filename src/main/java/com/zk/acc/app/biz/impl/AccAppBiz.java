/*
 * Builds JSON arrays for a mobile app client from access-control data: doors with a live alarm
 * status, door and report event logs, real-time and alarm monitor rows, and access levels with a
 * selected flag. Paged queries go through AuthPermUtil.findAllByUserPage with a filter fragment on
 * alias "e" and an offset of (pageNo - 1) * pageSize. Both transaction methods turn event numbers
 * into the status strings normal, warning or alarm by the same override rule. Every method except
 * getDoorDataByDoorIdAndFilters catches any exception, logs it and returns what it has built so
 * far (or the count reached so far), so callers can get partial results.
 */
package com.zk.acc.app.biz.impl;

import com.zk.acc.app.biz.IAccAppBiz;
import com.zk.acc.biz.IAccAlarmMonitorBiz;
import com.zk.acc.biz.IAccDeviceEventBiz;
import com.zk.acc.biz.IAccDeviceOptionBiz;
import com.zk.acc.biz.IAccDoorBiz;
import com.zk.acc.biz.IAccFilterBiz;
import com.zk.acc.biz.IAccLevelBiz;
import com.zk.acc.biz.IAccPersonBiz;
import com.zk.acc.biz.IAccRTMonitorBiz;
import com.zk.acc.biz.IAccTransactionBiz;
import com.zk.acc.entity.AccDevice;
import com.zk.acc.entity.AccDoor;
import com.zk.acc.entity.AccLevel;
import com.zk.acc.entity.AccTransaction;
import com.zk.acc.util.AccConstUtil;
import com.zk.acc.util.AccEnumUtil;
import com.zk.acc.util.AccMonitorUtil;
import com.zk.acc.util.AccRedisUtil;
import com.zk.auth.biz.IAuthRolePermissionBiz;
import com.zk.auth.biz.IAuthUserBiz;
import com.zk.auth.entity.AuthUser;
import com.zk.auth.util.AuthPermUtil;
import com.zk.base.util.JSONObjectUtil;
import com.zk.bll.bean.DevRTStateBean;
import com.zk.common.guard.LicenseCheckUtil;
import com.zk.common.socketio.server.AppSocketIoServer;
import com.zk.common.util.DateUtils;
import com.zk.common.util.EnvironmentUtil;
import com.zk.common.util.PropertiesUtil;
import com.zk.common.util.Validator;

import edu.emory.mathcs.backport.java.util.Arrays;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.core.Context;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Holds no state of its own apart from the injected collaborators, so each call works only from
 * its arguments, the database, Redis and the monitor services.
 */
@Service
public class AccAppBiz implements IAccAppBiz {
	private static Logger logger = Logger.getLogger(AccAppBiz.class);

	@Autowired
	private IAccFilterBiz accFilterBiz;
	
	@Autowired
	private IAccRTMonitorBiz accRTMonitorBiz;

	@Autowired
	private IAccDeviceOptionBiz accDeviceOptionBiz;

	@Autowired
	private IAuthRolePermissionBiz authRolePermissionBiz;
	
	@Autowired
	private IAccTransactionBiz accTransactionBiz;

	@Autowired
	private IAccDeviceEventBiz accDeviceEventBiz;

	@Autowired
	private IAccAlarmMonitorBiz accAlarmMonitorBiz;
	
	@Autowired
	private IAccPersonBiz accPersonBiz;

	@Autowired
	private IAccLevelBiz accLevelBiz;
	
	@Autowired
	private IAuthUserBiz authUserBiz;
	
	@Autowired
	private IAccDoorBiz accDoorBiz;
	
	@Autowired
	private AppSocketIoServer appSocketIoServer;
	
	@Context
	HttpServletRequest request;

	/**
	 * Returns one page of the token user's doors whose names contain doorName, each with
	 * doorAlarmStatus worked out from the device's cached monitor state. The offset is (pageNo -
	 * 1) * pageSize, so pageNo 3 with pageSize 10 skips 20 rows. Doors on unusable devices are
	 * left out of the array, so a page can hold fewer than pageSize entries.
	 */
	@Override
	public JSONArray getDoorByDoorName(String doorName, String token, int pageNo, int pageSize) {
		JSONArray jsonArray = new JSONArray();
		try {
			
			int start = (pageNo - 1) * pageSize;
			
			String conditional = null;
			if (Validator.isNotNull(doorName)) {
				// Single quotes are doubled so a name such as O'Neil stays inside the SQL string
				// literal; the match is a substring match on either side.
				conditional = " and e.name like '%" + doorName.replace("'", "''") + "%'";
			}
			//默认排序
			String orderBy = " order by e.id asc";
			
    		// UI权限设置为有查询全部数据
			AuthPermUtil.skipWebVerification();
			List<AccDoor> doors = AuthPermUtil.findAllByUserPage(AccDoor.class, token, null,  start, pageSize, orderBy, conditional, null);
			// j is the door's position within its device in the ordered page and indexes the
			// device's comma-separated alarm string. It is reset to 0 when the device changes, so
			// the index only lines up if the id order keeps each device's doors together.
			int j = 0, i = 0;
			// A fresh AccDevice is the "previous device" before the first door, so the first door
			// takes the device-change branch.
			AccDevice accDevice = new AccDevice();
			for (AccDoor accDoor : doors) {
				AccDevice device = accDoor.getDevice();
				JSONObject doorJson = new JSONObject();
				if (!accDevice.equals(accDoor.getDevice())) {
					j = 0;
					accDevice = accDoor.getDevice();
					// areaName is written only for the first door of each device in the page;
					// later doors of the same device have no areaName key.
					doorJson.put("areaName", accDevice.getBaseArea().getName());
				}
				else if (accDevice.equals(accDoor.getDevice())) {
					j++;
				}
				// Only enabled doors are kept, on devices with no WgReaderId, and of machine type
				// 104 only when the device reports AccessControl support. Skipped doors still
				// advanced j above, so the alarm index still counts them.
				if (accDoor.getEnabled() && device.getWgReaderId() == null
					&& (device.getMachineType().shortValue() != 104 || accDeviceOptionBiz.isSupportFun(device.getSn(), "AccessControl"))) {
					doorJson.put("id", accDoor.getId());
					doorJson.put("doorName", accDoor.getName());
					// 设备是否支持继电器状态
					short accFlag = accDeviceOptionBiz.isSupportFun(device.getSn(), "~RelayStateFunOn") ? AccConstUtil.ENABLE : AccConstUtil.DISABLE;
					DevRTStateBean devRTStateBean = AccMonitorUtil.getDevRTStateBeanBySn(device.getSn());
					// Picks the j-th entry of the alarm string: "0,3,0,0" with j = 1 gives 3, and
					// an empty alarm gives 0. If the string has fewer entries than j + 1, the
					// exception ends the loop and the doors built so far are returned.
					int alarm = Integer.parseInt(Validator.isNotNull(devRTStateBean.getAlarm()) ? devRTStateBean.getAlarm().split(",")[j] : "0");
					doorJson.put("devName", accDoor.getDevice().getAlias());
					// Connection state comes from Redis under this key with the device serial
					// number. connect 1 gives status 0 or 1 depending on the alarm type, connect 2
					// gives 2, and any other value gives 3.
					String key = "DEV_RTMONITOR_STATE_" + accDoor.getDevice().getSn();
					JSONObject retJson = AccRedisUtil.getJson(key);
					if (retJson.getInt("connect") == 1) {
						if(0 == AccEnumUtil.Alarm.getAlarmType(accFlag, alarm)) {
							doorJson.put("doorAlarmStatus", 0);
						}else {
							doorJson.put("doorAlarmStatus", 1);
						}
					}else if (retJson.getInt("connect") == 2){
						doorJson.put("doorAlarmStatus", 2);
					}else {
						doorJson.put("doorAlarmStatus", 3);
					}
					jsonArray.put(doorJson);
				}
			}
		} catch (Exception e) {
			logger.error("accAppBiz getDoorByDoorName", e);
		}
		return jsonArray;
	}

	/**
	 * Hands the door id, filters and paging to accTransactionBiz with the current time as the
	 * cutoff, then maps each transaction to a JSON object. There is no try block here, so any
	 * failure reaches the caller.
	 */
	@Override
	public JSONArray getDoorDataByDoorIdAndFilters(int doorId, String filters, int pageNo, int pageSize) {
		JSONArray jsonArray = new JSONArray();
		// The current time is formatted and parsed back through Timestamp.valueOf, which accepts
		// only the yyyy-mm-dd hh:mm:ss layout; any other layout throws IllegalArgumentException.
		Timestamp eventTime = Timestamp.valueOf(EnvironmentUtil.fmtLongDate(new Date()));
		List<AccTransaction> doorEventList = accTransactionBiz.getDoorDataByDoorIdAndFilters(doorId, filters,eventTime, pageNo, pageSize);
		for (AccTransaction accTransaction : doorEventList) {
			JSONObject retJson = new JSONObject();
			// 日志Id
			JSONObjectUtil.setToJson(retJson, "id", accTransaction.getId());
			//刷卡时间
			JSONObjectUtil.setToJson(retJson, "eventTime", EnvironmentUtil.fmtLongDate(accTransaction.getEventTime()));
			//区域
			JSONObjectUtil.setToJson(retJson, "areaName", accTransaction.getAreaName());
			//设备名称
			JSONObjectUtil.setToJson(retJson, "devAlias", accTransaction.getDevAlias());
			//读写头事件名称
			JSONObjectUtil.setToJson(retJson, "eventPointName", accTransaction.getEventPointName());
			//事件名称
			JSONObjectUtil.setToJson(retJson, "eventName", accTransaction.getEventName());
			// 卡号
			JSONObjectUtil.setToJson(retJson, "cardNo", accTransaction.getCardNo());
			String name = "";
			// Language pack 1 uses the first name alone, while any other pack appends a space and
			// the last name; the result is trimmed and wrapped in parentheses, so "Li" and "Wei"
			// give "(Li Wei)". With both names empty, personName stays "".
			if(Validator.isNotNull(accTransaction.getName()) || Validator.isNotNull(accTransaction.getLastName())){
				name = (accTransaction.getName() + (LicenseCheckUtil.getLanguagePack() == 1?"":(" " +accTransaction.getLastName()))).trim();
				name = "("+ name +")";
			}
			JSONObjectUtil.setToJson(retJson, "personName", name);
			//读写头
			JSONObjectUtil.setToJson(retJson, "readerName", accTransaction.getReaderName());
			JSONObjectUtil.setToJson(retJson, "verifyModeNo", accTransaction.getVerifyModeNo());
			// 验证方式
			JSONObjectUtil.setToJson(retJson, "verifyModeName", accTransaction.getVerifyModeName());
			JSONObjectUtil.setToJson(retJson, "pin", accTransaction.getPin());
			// Status starts from the event's default type and is then overridden: any eventNo of
			// 500 or more except 700 becomes 1 (warning), and 700 becomes 2 (alarm). For example
			// 501 maps to warning, 700 to alarm, and 27 keeps its default; 0 is normal and any
			// other level is alarm.
			int eventNo = accTransaction.getEventNo();
			short eventLevel = accDeviceEventBiz.getDefaultEventTypeById(accTransaction.getEventNo());
			if (eventNo >= 500 && eventNo !=700 ) {
				eventLevel = 1;
			}else if (eventNo == 700) {
				eventLevel = 2;
			}
			//状态
			JSONObjectUtil.setToJson(retJson, "status", eventLevel == 0 ? "normal" : (eventLevel == 1 ? "warning" : "alarm"));
			jsonArray.put(retJson);
		}
		return jsonArray;
	}

	/**
	 * Looks the user up by name and password and asks the real-time monitor for its grid rows.
	 * Each row's positional "data" array is copied into named fields, so this mapping must change
	 * whenever that column layout changes.
	 */
	@Override
	public JSONArray getRTMonitorData(String clientId, String userNmae, String userPwd) {
		String userImage = "pers//images//userImage.gif";
		AuthUser authUser = authUserBiz.getByUsrAndPwd(userNmae, userPwd);
		JSONArray jsonArray = new JSONArray();
		try {
			JSONObject dataJson = accRTMonitorBiz.getEventData(clientId, userImage, authUser);
			JSONArray dataJsonArr = dataJson.getJSONArray("rows");
			if (dataJsonArr.length() > 0) {
				for (int i = 0; i < dataJsonArr.length(); i++) {
					JSONObject jsonObj = dataJsonArr.getJSONObject(i);
					JSONArray dataArr = jsonObj.getJSONArray("data");
						JSONObject retJson = new JSONObject();
						// Positions 0 to 8 map in order, status comes from the row's userdata, and
						// pin is position 12; a missing position throws, and the loop stops with
						// the rows built so far.
						retJson.put("eventTime", dataArr.getString(0));
						retJson.put("areaName", dataArr.getString(1));
						retJson.put("devAlias", dataArr.getString(2));
						retJson.put("eventPointName", dataArr.getString(3));
						retJson.put("eventName", dataArr.getString(4));
						retJson.put("cardNo", dataArr.getString(5));
						retJson.put("personName", dataArr.getString(6));
						retJson.put("readerName", dataArr.getString(7));
						retJson.put("verifyModeName", dataArr.getString(8));
						JSONObject userdataObj = jsonObj.getJSONObject("userdata");
						retJson.put("status", userdataObj.getString("status"));
						retJson.put("pin", dataArr.getString(12));
						jsonArray.put(retJson);
				}
			}
		} catch (Exception e) {
			logger.error("", e);
		}
		return jsonArray;
	}

	/**
	 * Finds the user by username alone and reads the alarm monitor's rows, keeping those whose
	 * event number is in eventNos.
	 */
	@Override
	public JSONArray getAlarmEventData(String clientId, String userName, String userPwd, String eventNos) {
		JSONArray jsonArray = new JSONArray();
    	try {
    		String userImage = "pers//images//userImage.gif";
        	AuthUser authUser = (AuthUser)authUserBiz.findUniqueBy("username", userName);
			JSONObject dataJson = accAlarmMonitorBiz.getEventData(clientId, userImage, authUser);
			JSONArray dataJsonArr = dataJson.getJSONArray("rows");
			// eventNos is comma-separated and compared as plain strings against position 11, so
			// "27,28" matches 28 but "27, 28" does not. A blank value leaves the list null and
			// keeps every row.
			List<String> eventNoList = null;
			if ( StringUtils.isNotBlank(eventNos)) {
				eventNoList = Arrays.asList(eventNos.split(","));
			}
				int length = dataJsonArr.length();
				if (length > 0) {
					// Rows are walked from last to first, so the output is in the reverse order of
					// the monitor's rows.
					for (int i = length - 1; i >= 0; i--) {
						JSONObject jsonObj = dataJsonArr.getJSONObject(i);
						JSONArray dataArr = jsonObj.getJSONArray("data");
						// Alarm rows use a different column layout from the real-time rows: time
						// is at 1, area at 7, card at 8, name at 13 and pin at 12.
						if (eventNoList == null || eventNoList.contains(dataArr.getString(11))) {
							JSONObject retJson = new JSONObject();
							retJson.put("uniqueKey", jsonObj.getString("id"));
							retJson.put("eventTime", dataArr.getString(1));
							retJson.put("areaName", dataArr.getString(7));
							retJson.put("devAlias", dataArr.getString(2));
							retJson.put("eventPointName", dataArr.getString(3));
							retJson.put("eventName", dataArr.getString(4));
							retJson.put("cardNo", dataArr.getString(8));
							retJson.put("personName", dataArr.getString(13));
							retJson.put("personPin", dataArr.getString(12));
							retJson.put("readerName", dataArr.getString(9));
							retJson.put("verifyModeName", dataArr.getString(10));
							jsonArray.put(retJson);
						}
					}
				}
		}catch(Exception e) {
			logger.error("", e);
		}
		return jsonArray;
	}

	/**
	 * Builds a filter over transactions, always capped at the time from
	 * DateUtils.getTodayBetweenTime. It then narrows by door, by an explicit time range, or by a
	 * filter keyword or search text, and returns one page, newest first.
	 */
	@Override
	public JSONArray getReportByFilters (String filters,String token, Timestamp startTime, Timestamp endTime, String doorId, int pageNo, int pageSize) {
		JSONArray retJsonArr = new JSONArray();
		String eventTime = DateUtils.getTodayBetweenTime(new Date(), 1);
		List<AccTransaction> accTransactions = new ArrayList<AccTransaction>();
		String driverClassName = PropertiesUtil.getValue("datasource.driverClassName");
		
		AuthPermUtil.skipWebVerification();
		try {
			// APP 报表查询接口
			String conditional = null;
			String orderBy = " order by e.eventTime desc";
			int start = (pageNo - 1) * pageSize;
			// When the configured driver class name contains "oracle", event time is compared as a
			// to_char string; with any other driver the column is compared directly with the
			// string literal.
			if (driverClassName.contains("oracle")) {
				conditional =" and to_char(e.eventTime,'yyyy-mm-dd HH24:mi:ss') <='" + eventTime + "'";
			} else {
				conditional = " and e.eventTime <= '" + eventTime + "'";
			}
			if (Validator.isNotNull(doorId)){
				// doorId is parsed as a long, so non-numeric text throws, is logged, and yields an
				// empty array. eventPointType 0 limits the results to that kind of event point.
				conditional += " and e.eventPointId =" + Long.parseLong(doorId.trim()) + " and e.eventPointType = 0";
			}
			// When both startTime and endTime are given, the range is applied and filters is
			// ignored completely; filters is only used when the range is incomplete.
			if (Validator.isNotNull(startTime) && Validator.isNotNull(endTime)) {
				if (driverClassName.contains("oracle")) {
					conditional += " and to_char(e.eventTime,'yyyy-mm-dd HH24:mi:ss') >='" + startTime.toString() + "' and to_char(e.eventTime,'yyyy-mm-dd HH24:mi:ss') <='" + endTime.toString() + "'";
				} else {
					conditional += " and e.eventTime >= '" + startTime.toString() + "' and e.eventTime <= '" + endTime.toString() + "'";
				}
			}else if (Validator.isNotNull(filters)) {
				//过滤条件
				//normal(正常) warning(预警) alarm(报警)
				StringBuffer sb = new StringBuffer();
				// AND binds tighter than OR in these fragments. normal is eventNo under 20 or 200
				// to 499; warning is 20 to 99 except 28, or 500 and above except 700; alarm is 100
				// to 199, 28 or 700. So 28 is alarm, 250 is normal and 600 is warning.
				if("normal".equals(filters)){
					sb.append(" and (" + "e.eventNo < 20 or e.eventNo >= 200 and e.eventNo < 500 and e.eventNo != 700" + ")");
				}else if("warning".equals(filters)){
					sb.append(" and (" + "e.eventNo >= 20 and e.eventNo < 100 and e.eventNo != 28  or (e.eventNo >= 500 and e.eventNo != 700)" + ")");
				}else if("alarm".equals(filters)){
					sb.append(" and (" + "e.eventNo >= 100 and e.eventNo < 200 or e.eventNo = 28 or e.eventNo =700" + ") ");
				}else {
					// Any other text is searched as a substring across pin, names, area, device,
					// event, card, event point and verify mode. Last name is included unless the
					// install language is zh_CN.
					String likeFilters = filters.replace("'", "''");
					sb.append(" and ( e.pin like '%"+ likeFilters +"%'");
					if(!"zh_CN".equalsIgnoreCase(EnvironmentUtil.getInstallLanguage())){
						sb.append(" or e.name like '%"+ likeFilters +"%' or e.lastName like '%"+ likeFilters  +"%'");
					}else{
						sb.append(" or e.name like '%"+ likeFilters +"%'");
					}
					sb.append(" or e.areaName like '%"+ likeFilters + "%'" +
								" or e.devAlias like '%"+ likeFilters + "%'" +
								" or e.eventName like '%"+ likeFilters + "%'" +
								" or e.cardNo like '%"+ likeFilters + "%'" +
								" or e.eventPointName like '%"+ likeFilters +"%'" +
								" or e.verifyModeName like '%"+ likeFilters +"%')");
				}
				conditional += sb.toString();
			}

			accTransactions = AuthPermUtil.findAllByUserPage(AccTransaction.class, token, null, start, pageSize, orderBy, conditional, null);
			for (AccTransaction accTransaction : accTransactions) {
				JSONObject retJson = new JSONObject();
				// ID
				JSONObjectUtil.setToJson(retJson, "id", accTransaction.getId());
				//事件时间
				JSONObjectUtil.setToJson(retJson, "eventTime", EnvironmentUtil.fmtLongDate(accTransaction.getEventTime()));
				//区域名称
				JSONObjectUtil.setToJson(retJson, "areaName", accTransaction.getAreaName());
				//设备别名
				JSONObjectUtil.setToJson(retJson, "devAlias", accTransaction.getDevAlias());
				//事件点
				JSONObjectUtil.setToJson(retJson, "eventPointName", accTransaction.getEventPointName());
				//事件信息
				JSONObjectUtil.setToJson(retJson, "eventName", accTransaction.getEventName());
				// 卡片编号
				JSONObjectUtil.setToJson(retJson, "cardNo", accTransaction.getCardNo());
				// 姓名
				String name = accTransaction.getName();
				// Outside zh_CN, personName is "first last" trimmed and personLastName is added;
				// under zh_CN, personName is the first name alone.
				if (!"zh_CN".equalsIgnoreCase(EnvironmentUtil.getInstallLanguage())) {
					JSONObjectUtil.setToJson(retJson, "personLastName", accTransaction.getLastName());
					name = (accTransaction.getName() + " " + accTransaction.getLastName()).trim();
				}
				JSONObjectUtil.setToJson(retJson, "personFirstName", accTransaction.getName());
				JSONObjectUtil.setToJson(retJson, "personName", name);
				//读卡器名称
				JSONObjectUtil.setToJson(retJson, "readerName", accTransaction.getReaderName());
				//用户pin
				JSONObjectUtil.setToJson(retJson, "pin", accTransaction.getPin());
				//验证方式编号
				JSONObjectUtil.setToJson(retJson, "verifyModeNo", accTransaction.getVerifyModeNo());
				//验证方式名称
				JSONObjectUtil.setToJson(retJson, "verifyModeName", accTransaction.getVerifyModeName());
				int eventNo = accTransaction.getEventNo();//事件编号
				short eventLevel = accDeviceEventBiz.getDefaultEventTypeById(eventNo);
				if (eventNo >= 500 && eventNo !=700 ) {
					eventLevel = 1;
				}else if (eventNo == 700) {
					eventLevel = 2;
				}
				//事件状态
				JSONObjectUtil.setToJson(retJson, "status", eventLevel == 0 ? "normal" : (eventLevel == 1 ? "warning" : "alarm"));
				retJsonArr.put(retJson);
			}
		} catch (Exception e) {
			logger.error("app getReportByFilters error", e);
		}
		return retJsonArr;
	}

	/**
	 * With a pin, the person's own levels come first marked selected, then every other visible
	 * level comes unselected, using AccLevel equality for membership. Without a pin, every visible
	 * level is listed, with the master level selected.
	 */
	@Override
	public JSONArray getAccLevels(String pin) {
		JSONArray accLevelArray = new JSONArray();
		try {
			AuthPermUtil.skipWebVerification();
			List<AccLevel> accAllLevelList = AuthPermUtil.findAllByUser(AccLevel.class, null);
			if (Validator.isNotNull(pin)) {
				List<AccLevel> accLevelList = accPersonBiz.getLevelByPersonPin(pin);
				for (AccLevel accLevel :  accLevelList) {
					JSONObject accLevelObject = new JSONObject();
					JSONObjectUtil.setToJson(accLevelObject, "accLevelId", accLevel.getId());
					JSONObjectUtil.setToJson(accLevelObject, "accLevelName", accLevel.getName());
					JSONObjectUtil.setToJson(accLevelObject, "selected", true);
					accLevelArray.put(accLevelObject);
				}
				for (AccLevel accLevel : accAllLevelList) {
					if (!accLevelList.contains(accLevel)) {
						JSONObject accLevelObject = new JSONObject();
						JSONObjectUtil.setToJson(accLevelObject, "accLevelId", accLevel.getId());
						JSONObjectUtil.setToJson(accLevelObject, "accLevelName", accLevel.getName());
						JSONObjectUtil.setToJson(accLevelObject, "selected", false);
						accLevelArray.put(accLevelObject);
					}
				}
			}else {
				for (AccLevel accLevel : accAllLevelList) {
					JSONObject accLevelObject = new JSONObject();
					accLevelObject.put("accLevelId", accLevel.getId());
					accLevelObject.put("accLevelName", accLevel.getName());
					// The null check on initCode runs first, so levels with no init code are
					// simply left unselected.
					if (Validator.isNotNull(accLevel.getInitCode()) && accLevel.getInitCode().equals("INIT_CODE_LEVEL_MASTER")) {
						accLevelObject.put("selected", true);
					}else {
						accLevelObject.put("selected", false);
					}
					accLevelArray.put(accLevelObject);
				}
				// The master level is appended as selected even when the user cannot see it, so a
				// new person can always be offered it.
				AccLevel acclevel = (AccLevel) accLevelBiz.findUniqueBy("initCode", "INIT_CODE_LEVEL_MASTER");
				if (!accAllLevelList.contains(acclevel)) {
					JSONObject accLevelObject = new JSONObject();
					accLevelObject.put("accLevelId", acclevel.getId());
					accLevelObject.put("accLevelName", acclevel.getName());
					accLevelObject.put("selected", true);
					accLevelArray.put(accLevelObject);
				}
			}
		} catch (Exception e) {
			logger.error("APP getAccLevels Fail:", e);
		}
		return accLevelArray;
	}
	
	/**
	 * Returns one page of the token user's levels matching levelName, leaving out any id in
	 * visLevelIds. A null visLevelIds throws, is logged, and yields an empty array.
	 */
	@Override
	public JSONArray getAllAccLevels (List<Integer> visLevelIds , String levelName, int pageNo, int pageSize, String token) {
		JSONArray accLevelArray = new JSONArray();
		try {
			String conditional = null;
			if (Validator.isNotNull(levelName)) {
				conditional = " and e.name like '%" + levelName.replace("'", "''") + "%'";
			}
			//默认排序
			String orderBy = " order by e.id asc";
			int start = (pageNo - 1) * pageSize;
			List<AccLevel> accAllLevelList = AuthPermUtil.findAllByUserPage(AccLevel.class, token, null , start, pageSize, orderBy, conditional, null);
			for (AccLevel accLevel : accAllLevelList) {
				if (!visLevelIds.contains(accLevel.getId())) {
					JSONObject accLevelObject = new JSONObject();
					// This reads as (name given and contained) or no name given. It repeats the
					// SQL like filter with case-sensitive String.contains, so a level can match in
					// the database yet be dropped here.
					if (Validator.isNotNull(levelName) && accLevel.getName().contains(levelName) ||  Validator.isNull(levelName)) {
						JSONObjectUtil.setToJson(accLevelObject, "accLevelId", accLevel.getId());
						JSONObjectUtil.setToJson(accLevelObject, "accLevelName", accLevel.getName());
						JSONObjectUtil.setToJson(accLevelObject, "selected", false);
						// Each level must have a time segment; a null one throws and ends the loop
						// with the levels built so far.
						JSONObjectUtil.setToJson(accLevelObject, "accTimeSegName", accLevel.getTimeSeg().getName());
						accLevelArray.put(accLevelObject);
					}
				}
			}			
		}catch (Exception e) {
			logger.error("APP getAccLevels Fail:", e);
		}
		return accLevelArray;
	}
	
	/**
	 * Counts, over all the user's doors without paging, the doors that pass the same device and
	 * enabled test as getDoorByDoorName. The app can use this total to work out the number of
	 * pages.
	 */
	@Override
	public int getDoorCount(String doorName) {
		int totalCount = 0;
		try {
			AuthPermUtil.skipWebVerification();
			List<AccDoor> doorList = AuthPermUtil.findAllByUser(AccDoor.class, null);
			// The name test here is an in-memory String.contains, whereas the paged list filters
			// with SQL like.
			if(Validator.isNotNull(doorName)) {
				for (AccDoor accDoor : doorList) {
					AccDevice device = accDoor.getDevice();
					if (accDoor.getEnabled() && device.getWgReaderId() == null
							&& (device.getMachineType().shortValue() != 104 || accDeviceOptionBiz.isSupportFun(device.getSn(), "AccessControl"))
							&& accDoor.getName().contains(doorName)) {
						totalCount ++;
					}
				}
			}else {
				for (AccDoor accDoor : doorList) {
					AccDevice device = accDoor.getDevice();
					if (accDoor.getEnabled() && device.getWgReaderId() == null
							&& (device.getMachineType().shortValue() != 104 || accDeviceOptionBiz.isSupportFun(device.getSn(), "AccessControl"))) {
						totalCount ++;
					}
				}
			}
		} catch (Exception e) {
			logger.error("AccAppGetDoorCount error", e);
		}
		return totalCount;
	}
}
