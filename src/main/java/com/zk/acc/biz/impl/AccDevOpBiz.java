/*
 * Access-control device operations, mostly passed on to the command service: reading tables from a
 * device, clearing them, and pushing stored configuration back. Device option checks decide which
 * tables and steps apply to each device, both named options keyed by serial and numbered entries
 * in the supported-function list keyed by device id. The resync entry point first removes the
 * cached common commands for the device serial, then runs one section per requested option key,
 * usually clearing a device table before re-sending the stored rules. The two setters put the
 * access-control services into the base class fields, so inherited logic sends commands through
 * the same services.
 */
package com.zk.acc.biz.impl;

import com.zk.acc.bean.AccPersonInfoBean;
import com.zk.acc.biz.IAccAuxInBiz;
import com.zk.acc.biz.IAccDevCmdBiz;
import com.zk.acc.biz.IAccDevLogicBiz;
import com.zk.acc.biz.IAccDevOpBiz;
import com.zk.acc.biz.IAccDeviceOptionBiz;
import com.zk.acc.biz.IAccFirstOpenBiz;
import com.zk.acc.biz.IAccHolidayBiz;
import com.zk.acc.biz.IAccLevelBiz;
import com.zk.acc.biz.IAccReaderBiz;
import com.zk.acc.biz.IAccTimeSegBiz;
import com.zk.acc.biz.IAccVerifyModeRuleBiz;
import com.zk.acc.dao.IAccDeviceDao;
import com.zk.acc.entity.AccAntiPassback;
import com.zk.acc.entity.AccAuxOut;
import com.zk.acc.entity.AccCombOpenDoor;
import com.zk.acc.entity.AccDevice;
import com.zk.acc.entity.AccDeviceOption;
import com.zk.acc.entity.AccDoor;
import com.zk.acc.entity.AccFirstOpen;
import com.zk.acc.entity.AccInterlock;
import com.zk.acc.entity.AccLinkage;
import com.zk.acc.entity.AccPerson;
import com.zk.acc.entity.AccTimeSeg;
import com.zk.acc.resources.AccCmdRouter;
import com.zk.acc.util.AccRedisUtil;
import com.zk.bll.biz.IDeviceOptionBiz;
import com.zk.bll.biz.impl.DevOpBiz;
import com.zk.common.util.ConverterUtil;
import com.zk.common.util.Validator;
import com.zk.pers.biz.IPersCardBiz;
import com.zk.pers.biz.IPersWiegandFmtBiz;
import com.zk.pers.entity.PersWiegandFmt;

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
import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Binds the generic device-operation base class to AccDevice entities and their DAO.
 */
@Service
public class AccDevOpBiz extends DevOpBiz<AccDevice, IAccDeviceDao> implements IAccDevOpBiz {
	private static Logger logger = Logger.getLogger(AccDevOpBiz.class);

	@Autowired
	private IAccDevCmdBiz accDevCmdBiz;
	@Autowired
	private IAccDevLogicBiz accDevLogicBiz;
	@Autowired
	private IAccLevelBiz accLevelBiz;
	@Autowired
	private IAccFirstOpenBiz accFirstOpenBiz;
	@Autowired
	private IAccDeviceOptionBiz accDeviceOptionBiz;
	@Autowired
	private IAccTimeSegBiz accTimeSegBiz;
	@Autowired
	private IAccHolidayBiz accHolidayBiz;
	@Autowired
	private IPersCardBiz persCardBiz;
	@Autowired
	private IAccReaderBiz accReaderBiz;
	@Autowired
	private IAccAuxInBiz accAuxInBiz;
	@Autowired
	private IAccVerifyModeRuleBiz accVerifyModeRuleBiz;
	@Autowired
	private IPersWiegandFmtBiz persWiegandFmtBiz;

	/**
	 * Stores the command service in the inherited devCmdBiz field, so base-class methods use the
	 * same command service that is also held in accDevCmdBiz.
	 */
	@Autowired
	public void setDevCmdBiz(IAccDevCmdBiz accDevCmdBiz) {
		devCmdBiz = accDevCmdBiz;
	}

	/**
	 * Stores the injected option service in the inherited deviceOptionBiz field so base-class
	 * methods can read device options.
	 */
	@Autowired
	public void setDeviceOptionBiz(IDeviceOptionBiz accDeviceOptionBiz) {
		deviceOptionBiz = accDeviceOptionBiz;
	}

	/**
	 * Passes straight through to the command service; a null offline rule is allowed, as the
	 * backgroundVerifyParam branch below shows.
	 */
	@Override
	public int issueVerifyParamToDev(AccDevice dev, String enabled, String offlineRule, boolean isImme) {
		return accDevCmdBiz.issueVerifyParamToDev(dev, enabled, offlineRule, isImme);
	}

	/**
	 * Runs on the calling thread and always returns null; the return value carries no data.
	 */
	@Override
	public List<Integer> getAutoTransFromDev() throws Exception {
		List<AccDevice> allDevList = getAll();
		// Logs the device count and the current time before the loop starts.
		logger.info("Auto DownloadAccEventTask****size:" + allDevList.size() + "##time:" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		for (AccDevice dev : allDevList) {
			JSONObject retJson = AccRedisUtil.getJson("DEV_RTMONITOR_STATE_" + dev.getSn());
			// A device is handled only when a realtime state JSON is cached for its serial, its
			// "connect" value is not 2, and it has no parent device; a state entry without
			// "connect" makes getInt throw and ends the loop.
			if (Validator.isNotNull(retJson) && retJson.getInt("connect") != 2 && dev.getParentDevice() == null) {
				accDevCmdBiz.setTime("acc", dev, new Date());
				// Sets the device clock first, then asks for transaction rows; the third argument
				// is true here, matching the isGetNewRecord flag of the other readers, and the
				// fourth is false, unlike every other read in this class.
				accDevCmdBiz.getTableDataFromDev(dev, "transaction", true, false);
				// Waits 15 seconds after each qualifying device, so ten such devices keep this
				// call running for at least 150 seconds.
				Thread.sleep(15000);
			}
		}
		return null;
	}

	/**
	 * Reads the user table; isGetNewRecord is passed through unchanged.
	 */
	@Override
	public int getUserFromDev(AccDevice dev, boolean isGetNewRecord) {
		return accDevCmdBiz.getTableDataFromDev(dev, "user", isGetNewRecord, true);
	}

	@Override
	public int getExtuserFromDev(AccDevice dev, boolean isGetNewRecord) {
		return accDevCmdBiz.getTableDataFromDev(dev, "extuser", isGetNewRecord, true);
	}

	@Override
	public int getFPTemplateFromDev(AccDevice dev, boolean isGetNewRecord) {
		// An option value of exactly "12" sends the read to the biodata table with type 1 and
		// ignores isGetNewRecord; any other value, null included, reads templatev10.
		if ("12".equals(accDeviceOptionBiz.getOptVal(dev.getSn(), "~ZKFPVersion"))) {
			return getPersonBiodataFromDev(dev, (short) 1);
		} else {
			return accDevCmdBiz.getTableDataFromDev(dev, "templatev10", isGetNewRecord, true);
		}
	}

	/**
	 * Plain table reads like this one always ask for all records, never only new ones.
	 */
	@Override
	public int getTimeSegFromDev(AccDevice dev) {
		return accDevCmdBiz.getTableDataFromDev(dev, "timezone", false, true);
	}

	@Override
	public int getAuthFromDev(AccDevice dev) {
		return accDevCmdBiz.getTableDataFromDev(dev, "userauthorize", false, true);
	}

	@Override
	public int getPersonFaceFromDev(AccDevice dev) {
		return accDevCmdBiz.getTableDataFromDev(dev, "facev7", false, true);
	}

	/**
	 * Uses one of two ways: drop the whole losscard table, or delete only the lost cards of the
	 * persons who hold levels on this device.
	 */
	@Override
	public void clearLossCardDataFromDev(AccDevice dev) {

		if (accDeviceOptionBiz.isSupportFun(dev.getSn(), "DelAllLossCardFunOn")) {
			// When supported-function entry 7 is set, nothing is cleared at all.
			if (accDeviceOptionBiz.getAccSupportFunListVal(dev.getId().intValue(), 7)) {
				return;
			}
			accDevCmdBiz.clearDataByTableFromDev(dev, "losscard");
		} else {
			List<Object> personIdList = accLevelBiz.searchPersonByDev(dev);
			// A null or empty person list sends nothing, so the device keeps whatever loss-card
			// rows it already has.
			if (personIdList != null && personIdList.size() > 0) {
				List<String> cardNoList = persCardBiz.getLossCardByPersonIdScope((short) 3, ConverterUtil.getSqlParamFromList(personIdList, ","));
				accLevelBiz.delLoseCardFromDev(dev, cardNoList);
			}
		}
	}

	/**
	 * Resets a device to an empty state. Table clears come first, then rule deletions and option
	 * resets; each biometric, extra-user and option step runs only when the device reports the
	 * matching support.
	 */
	@Override
	public void clearAllDataFromDev(AccDevice dev) {
		// 门禁权限
		accDevCmdBiz.clearDataByTableFromDev(dev, "userauthorize");

		// 指纹、面部、掌静脉
		if (!accDeviceOptionBiz.isSupportFun(dev.getSn(), "~IsOnlyRFMachine")) {
			accDevCmdBiz.clearDataByTableFromDev(dev, "templatev10");
		}
		boolean fvFunOn = accDeviceOptionBiz.isSupportFun(dev.getSn(), "FvFunOn");
		if (fvFunOn) {
			accDevCmdBiz.clearDataByTableFromDev(dev, "fvtemplate");
		}

		boolean faceFunOn = accDeviceOptionBiz.isSupportFun(dev.getSn(), "FaceFunOn");
		if (faceFunOn) {
			accDevCmdBiz.clearDataByTableFromDev(dev, "facev7");
		}

		boolean pvFunOn = accDeviceOptionBiz.isSupportFun(dev.getSn(), "PvFunOn");

		// The biodata table is cleared when either PvFunOn is supported or supported-function
		// entry 39 is set.
		boolean isSupportBiodata = accDeviceOptionBiz.getAccSupportFunListVal(dev.getId().intValue(), 39);
		if (pvFunOn || isSupportBiodata) {
			accDevCmdBiz.clearDataByTableFromDev(dev, "biodata");
		}

		// 用户表
		accDevCmdBiz.clearDataByTableFromDev(dev, "user");
		if (accDeviceOptionBiz.isSupportFun(dev.getSn(), "UserOpenDoorDelayFunOn") || accDeviceOptionBiz.getAccSupportFunListVal(dev.getId().intValue(), 5)) {
			accDevCmdBiz.clearDataByTableFromDev(dev, "extuser");
		}
		if (accDeviceOptionBiz.getAccSupportFunListVal(dev.getId().intValue(), 7)) {
			accDevCmdBiz.clearDataByTableFromDev(dev, "mulcarduser");
		}

		// 首卡
		accDevCmdBiz.clearDataByTableFromDev(dev, "firstcard");

		// 多卡开门组
		accDevCmdBiz.clearDataByTableFromDev(dev, "multimcard");

		// 联动清空
		accDevCmdBiz.clearDataByTableFromDev(dev, "inoutfun");

		// 时间段清空
		accTimeSegBiz.syncTimeSegToDev("acc", dev, true);

		// 假日时间段
		accHolidayBiz.syncHolidayToDev("acc", dev, true);

		// 互锁
		accDevCmdBiz.delInterlockFromDev(dev);

		// 反潜
		accDevCmdBiz.delAntiPassbackFromDev(dev);

		// 门选项
		if (dev.getMachineType().shortValue() != 40) {
			// Door and reader options are rewritten only for machine types other than 40; the
			// aux-in reset below runs for every type.
			accDevLogicBiz.setDoorOptToDev(dev, dev.getDoorList());
			// 读头设置
			accReaderBiz.setReaderOptToDev(dev, null);
		}
		// 辅助输入设置
		accAuxInBiz.setAuxInOptToDev(dev, null);

		// 首卡
		accDevCmdBiz.delFirstPersonOpenOptFromDev(dev);

		// 多卡开门
		accDevCmdBiz.delCombOpenOptFromDev(dev);

		// 挂失
		if (accDeviceOptionBiz.isSupportFun(dev.getSn(), "~LossCardFunOn")) {
			// Loss cards go through the shared routine, so the entry-7 and DelAllLossCardFunOn
			// rules above apply here too.
			clearLossCardDataFromDev(dev);
		}

		// 夏令时设置
		if (accDeviceOptionBiz.isSupportFun(dev.getSn(), "DSTFunOn")) {
			accDevCmdBiz.delDST(dev);
		}

		// 独立机夏令时设置
		if (accDeviceOptionBiz.isSupportFun(dev.getSn(), "~DSTF")) {
			accDevCmdBiz.delStandAloneDST(dev);
		}

		//辅助输出延时设置
		if (accDeviceOptionBiz.isSupportFun(dev.getSn(), "OutRelaySetFunOn")) {
			accDevCmdBiz.delAuxOutRelaySet(dev, null);
		}
		//清空验证模式
		if (accDeviceOptionBiz.getAccSupportFunListVal(dev.getId().intValue(), 12)) {
			// These three verify-mode tables are cleared only when supported-function entry 12 is
			// set, the same entry that gates the verifyModeRule resync.
			accDevCmdBiz.clearDataByTableFromDev(dev, "DiffTimezoneVS");
			accDevCmdBiz.clearDataByTableFromDev(dev, "DoorVSTimezone");
			accDevCmdBiz.clearDataByTableFromDev(dev, "PersonalVSTimezone");
		}
	}

	@Override
	public void syncDataToDev(AccDevice dev, String[] optArray) throws Exception {

		// Options run in array order; names that match no branch are ignored, and a repeated name
		// runs its section again.
		List<String> optList = Arrays.asList(optArray);
		JSONObject snJson = new JSONObject();
		snJson.put("SN", dev.getSn());
		// Passes {"SN": serial} to the command router's delete call before any command of this
		// sync is queued.
		new AccCmdRouter().delRedisCommonCmd(snJson);

		for (String opt : optList) {
			if (opt.equals("accLevel")) {
				// 门禁权限
				accDevCmdBiz.clearDataByTableFromDev(dev, "userauthorize");
				// 指纹
				if (!accDeviceOptionBiz.isSupportFun(dev.getSn(), "~IsOnlyRFMachine")) {
					accDevCmdBiz.clearDataByTableFromDev(dev, "templatev10");
				}

				// 丢失卡
				if (accDeviceOptionBiz.isSupportFun(dev.getSn(), "~LossCardFunOn") && !accDeviceOptionBiz.getAccSupportFunListVal(dev.getId().intValue(), 7)) {
					clearLossCardDataFromDev(dev);
				}

				if (accDeviceOptionBiz.getAccSupportFunListVal(dev.getId().intValue(), 7)) {
					// Turns on the multi-card user mode before the mulcarduser table is cleared.
					accDevCmdBiz.setUserWithMulCardFunOn(dev, true);
					accDevCmdBiz.clearDataByTableFromDev(dev, "mulcarduser");
				}
				// 指静脉
				boolean fvFunOn = accDeviceOptionBiz.isSupportFun(dev.getSn(), "FvFunOn");
				if (fvFunOn) {
					accDevCmdBiz.clearDataByTableFromDev(dev, "fvtemplate");
				}
				// 人脸
				boolean faceFunOn = accDeviceOptionBiz.isSupportFun(dev.getSn(), "FaceFunOn");
				if (faceFunOn) {
					accDevCmdBiz.clearDataByTableFromDev(dev, "facev7");
				}
				//掌静脉
				boolean palmFunOn = accDeviceOptionBiz.isSupportFun(dev.getSn(), "PvFunOn");
				// Unlike the full clear, biodata is cleared here only on PvFunOn;
				// supported-function entry 39 is not checked.
				if (palmFunOn) {
					accDevCmdBiz.clearDataByTableFromDev(dev, "biodata");
				}

				// 用户
				accDevCmdBiz.clearDataByTableFromDev(dev, "user");
				if (accDeviceOptionBiz.isSupportFun(dev.getSn(), "UserOpenDoorDelayFunOn") || accDeviceOptionBiz.getAccSupportFunListVal(dev.getId().intValue(), 5)) {
					accDevCmdBiz.clearDataByTableFromDev(dev, "extuser");
				}
				// After the clears, persons with levels on this device are looked up again and
				// their data is re-sent in one step.
				List<Object> personIdList = accLevelBiz.searchPersonByDev(dev);
				if (personIdList != null && personIdList.size() > 0) {
					AccPersonInfoBean personInfoBean = accLevelBiz.getPersonByIds(ConverterUtil.collConvertStr(personIdList));
					accLevelBiz.setPersonLevelToDev(dev, personInfoBean, true);

					if (accDeviceOptionBiz.isSupportFun(dev.getSn(), "~LossCardFunOn")) {
						List<String> cardNoList = persCardBiz.getLossCardByPersonIdScope((short) 3, ConverterUtil.getSqlParamFromList(personIdList, ","));
						if (cardNoList.size() > 0) {
							accLevelBiz.setLoseCardToDev(dev, cardNoList);

							// Copies the card numbers into a List<Object>, because
							// setLossCardPersonToDev takes that type and a List<String> cannot be
							// passed to it.
							List<Object> tempList = new ArrayList<>(cardNoList);
							accLevelBiz.setLossCardPersonToDev(dev, tempList);
						}
					}
				}
			} else if (opt.equals("timeZoneAndHoliday")) {
				// 时间段
				accTimeSegBiz.syncTimeSegToDev("acc", dev, true);
				// 假日时间段
				accHolidayBiz.syncHolidayToDev("acc", dev, true);
			} else if (opt.equals("doorOpt")) {
				if (dev.getMachineType().shortValue() != 40) {
					// Supported-function entry 21 causes the DoorParameters table to be emptied
					// before the door options are written again.
					if (accDeviceOptionBiz.getAccSupportFunListVal(dev.getId().intValue(), 21)) {
						accDevCmdBiz.clearDataByTableFromDev(dev, "DoorParameters");
					}
					accDevLogicBiz.setDoorOptToDev(dev, dev.getDoorList());
				}
			} else if (opt.equals("wiegandFmt")) {
				// Default Wiegand formats are sent before the custom ones.
				accDevLogicBiz.setAllDefWGFmtToDev(dev);
				accDevLogicBiz.setAllCusWGFmtToDev(dev);
			} else if (opt.equals("linkage")) {
				accDevCmdBiz.clearDataByTableFromDev(dev, "inoutfun");
				// Each linkage is sent on its own after inoutfun is emptied; a device with no
				// linkages stays empty.
				for (AccLinkage accLink : dev.getAccLinkageSet()) {
					accDevLogicBiz.setLinkageToDev(accLink);
				}
			} else if (opt.equals("antiPassback")) {
				accDevCmdBiz.delAntiPassbackFromDev(dev);
				// Every anti-passback rule of the device is re-applied after the delete; an empty
				// set leaves none.
				for (AccAntiPassback apb : dev.getAccAntiPassback()) {
					accDevCmdBiz.setAntiPassbackToDev(dev, apb.getApbRule());
				}
			} else if (opt.equals("interlock")) {
				accDevCmdBiz.delInterlockFromDev(dev);
				if (dev.getAccInterlockSet().size() > 0) {
					for (AccInterlock accInterlock : dev.getAccInterlockSet()) {
						accDevCmdBiz.setInterlockToDev(dev, accInterlock.getInterlockRule());
					}
				}
			} else if (opt.equals("firstPerson")) {
				syncFirstPersonOpen(dev);
			} else if (opt.equals("multiPerson")) {
				// The group table and the combination options are both removed, then every door's
				// combination groups are added back one by one.
				accDevCmdBiz.clearDataByTableFromDev(dev, "multimcard");
				accDevCmdBiz.delCombOpenOptFromDev(dev);
				for (AccDoor door : dev.getDoorList()) {
					for (AccCombOpenDoor comOpen : door.getAccCombOpenDoorSet()) {
						accLevelBiz.addGroupCmdByCombOpenToDev(comOpen);
					}
				}
			} else if (opt.equals("outRelaySet")) {
				//辅助输出延时设置
				if (accDeviceOptionBiz.isSupportFun(dev.getSn(), "OutRelaySetFunOn")) {
					accDevCmdBiz.delAuxOutRelaySet(dev, null);

					for (AccAuxOut auxOut : dev.getAccAuxOutSet()) {
						// Only aux outputs that have a time segment are re-sent; the others stay
						// cleared after the delete above.
						if (Validator.isNotNull(auxOut.getTimeSeg())) {
							accDevCmdBiz.setAuxOutTimeSlotToDev(dev, auxOut);
						}
					}
				}
			} else if (opt.equals("backgroundVerifyParam")) {
				// Runs only for comm type 3 and reads the stored AutoServerMode option row for
				// this device; the value is sent immediately, with no offline rule.
				if (dev.getCommType().equals((short) 3)) {
					AccDeviceOption devBgValidOption = (AccDeviceOption) accDeviceOptionBiz.findUniqueByProperties(new String[] { "device.id", "name" }, new Object[] { dev.getId(), "AutoServerMode" });
					String enabled = devBgValidOption.getValue();

					accDevCmdBiz.issueVerifyParamToDev(dev, enabled, null, true);
				}
			} else if (opt.equals("auxinSet")) {
				// Supported-function entry 8 gates the aux-in resync.
				if (accDeviceOptionBiz.getAccSupportFunListVal(dev.getId().intValue(), 8)) {
					accAuxInBiz.setAuxInOptToDev(dev, null);
				}
			} else if (opt.equals("verifyModeRule")) {
				if (accDeviceOptionBiz.getAccSupportFunListVal(dev.getId().intValue(), 12)) {
					accVerifyModeRuleBiz.synVerifyRuleToDev(dev);
				}
			}
		}
	}

	/**
	 * Empties the firstcard table, then saves each first-open rule of every door and re-sends its
	 * persons to that door's device.
	 */
	@Override
	public void syncFirstPersonOpen(AccDevice dev) {
		accDevCmdBiz.clearDataByTableFromDev(dev, "firstcard");

		for (AccDoor door : dev.getDoorList()) {
			for (AccFirstOpen persist : door.getAccFirstOpenSet()) {

				AccTimeSeg timeSeg = persist.getTimeSeg();

				// The door is set to the loop's door and the time segment is written back
				// unchanged before save, so the saved rule points at the door it was read from.
				persist.setDoor(door);
				persist.setTimeSeg(timeSeg);

				accFirstOpenBiz.save(persist);

				// Each rule gets its own one-element set holding a map of timeSegId and pinList,
				// so every rule results in a separate device call.
				Set<Map<String, Object>> firstCardOptColl = new HashSet<Map<String, Object>>();
				Map<String, Object> templateOpt = new HashMap<>();
				templateOpt.put("timeSegId", timeSeg.getId());
				List<String> pinList = new ArrayList<String>();
				for (AccPerson person : persist.getAccPersonSet()) {
					pinList.add(person.getPerson().getPin());
				}
				templateOpt.put("pinList", pinList);
				firstCardOptColl.add(templateOpt);
				// Rules with no persons are still saved but send nothing to the device.
				if (pinList.size() > 0) {
					accLevelBiz.syncFirstPersonOpenToDev(door.getDevice(), new Short(door.getDoorNo().shortValue()), firstCardOptColl);
				}
			}
		}
	}

	@Override
	public int updateFirmVer(AccDevice dev, int... timeout) {
		// The timeout varargs reach the command service as an int array, empty when the caller
		// gives none.
		return accDevCmdBiz.updateFirmVer(dev, timeout);
	}

	@Override
	public List<Integer> getOptFromDev(AccDevice dev, int cmdIndex, int timeout) {
		return accDevCmdBiz.getOptFromDev(dev, cmdIndex, timeout);
	}

	@Override
	public int getTableDataCountFromDev(AccDevice dev, String tableName) {
		return accDevCmdBiz.getTableDataCountFromDev(dev, tableName);
	}

	@Override
	public int getBiodataCountByTypeFromDev(AccDevice dev, Short type) {
		// Builds a raw count command; type 1 gives "DATA COUNT biodata Type=1".
		String cmd = String.format("DATA COUNT biodata Type=%s", type);
		return accDevCmdBiz.sendDevCmd(dev, cmd, false);
	}

	@Override
	public boolean updateRs485Addr(AccDevice dev, short comAddr) {
		return accDevCmdBiz.updateRs485Addr(dev, comAddr);
	}

	@Override
	public int updateDevWebServerAddr(AccDevice dev, String webServerIP, short webServerPort) {
		return accDevCmdBiz.updateDevWebServerAddr(dev, webServerIP, webServerPort);
	}

	@Override
	public int updateIPCLinkServerAddr(AccDevice dev, String ipclinkServerIp, short ipclinkServerPort, short ipclinkFunOn) {
		return accDevCmdBiz.updateDevIPCLinkServerAddr(dev, ipclinkServerIp, ipclinkServerPort, ipclinkFunOn);
	}

	@Override
	public void setDeviceTimeZoneToDev(AccDevice accDevice, String timeZone, int time) {
		accDevCmdBiz.setOptDeviceTimeZone(accDevice, timeZone, time);
	}

	@Override
	public int getFvtemplateFromDev(AccDevice dev, boolean isGetNewRecord) {
		return accDevCmdBiz.getTableDataFromDev(dev, "fvtemplate", isGetNewRecord, true);
	}

	@Override
	public int getMulCardUserFromDev(AccDevice dev) {
		return accDevCmdBiz.getTableDataFromDev(dev, "mulcarduser", false, true);
	}

	@Override
	public int searchWifiListFromDev(AccDevice dev) {
		// The bracketed table name is passed through as written.
		return accDevCmdBiz.getTableDataFromDev(dev, "[APList]", false, true);
	}

	@Override
	public int queryAuthorizeListFromDev(AccDevice dev) {
		return accDevCmdBiz.getTableDataFromDev(dev, "DeviceAuthorize", false, true);

	}

	@Override
	public int getPersonBiodataFromDev(AccDevice dev, short type) {
		// Selects every field with a Type filter; type 1 gives the condition "Type=1".
		return accDevCmdBiz.getTableDataFromDev(dev, "biodata", "*", "Type=" + type, true);
	}

	@Override
	public int getBiophotoFromDev(AccDevice dev) {
		return accDevCmdBiz.getTableDataFromDev(dev, "biophoto", false, true);
	}

	@Override
	public void syncWiegandToStandaloneDev(AccDevice dev) {
		// Runs only for machine type 101 with supported-function entry 6 set; other devices are
		// left untouched.
		if ((dev.getMachineType().shortValue() == 101) && accDeviceOptionBiz.getAccSupportFunListVal(dev.getId().intValue(), 6)) {
			accDevCmdBiz.clearDataByTableFromDev(dev, "CardFormat");
			Map<Short, String> siteCode = new HashMap<Short, String>();
			Map<Short, String> wgName = new HashMap<Short, String>();
			Map<Short, String> cardFmt = new HashMap<Short, String>();
			Map<Short, String> parityFmt = new HashMap<Short, String>();
			List<PersWiegandFmt> wgList = persWiegandFmtBiz.findBy("isDefaultFmt", true);

			for (PersWiegandFmt wg : wgList) {
				// Site codes of formats sharing a bit count are joined with commas in list order,
				// so two 26-bit formats with site codes "1" and "2" give "1,2"; name, card format
				// and parity keep the last format seen.
				siteCode.put(wg.getWiegandCount(), StringUtils.isNotBlank(siteCode.get(wg.getWiegandCount())) ? siteCode.get(wg.getWiegandCount()) + "," + wg.getSiteCode() : wg.getSiteCode());
				wgName.put(wg.getWiegandCount(), wg.getName());
				cardFmt.put(wg.getWiegandCount(), wg.getCardFmt());
				parityFmt.put(wg.getWiegandCount(), wg.getParityFmt());
			}

			StringBuffer cmdStrBuf = new StringBuffer();
			String cmd = "CardBit=%d\tSiteCode=%s\tFmtName=%s\tCardFmt=%s\tFirstEven=%s\tSecondEven=%s\tFirstOdd=%s\tSecondOdd=%s\tFmtType=%s\tStatus=%s\r\n";
			// Bit counts come out in HashMap key order, so the rows are not sorted.
			for (Short wiegandCount : siteCode.keySet()) {
				// Drops the first and last character of the parity format, then maps E/e and O/o:
				// for "pEEOOp" the middle "EEOO" gives FirstEven "011000" and FirstOdd "000110";
				// any other characters stay as they are.
				String tempParityFmt = parityFmt.get(wiegandCount).substring(1, parityFmt.get(wiegandCount).length() - 1);
				// Writes three rows per bit count with FmtType 1, 2 and 3, Status 1 and empty
				// second-parity fields.
				for (int i = 1; i < 4; i++)
					cmdStrBuf.append(String.format(cmd, wiegandCount, siteCode.get(wiegandCount), wgName.get(wiegandCount), cardFmt.get(wiegandCount), "0" + tempParityFmt.replaceAll("e|E", "1").replaceAll("o|O", "0") + "0", "", "0" + tempParityFmt.replaceAll("e|E", "0").replaceAll("o|O", "1") + "0", "", i, 1));
			}
			// All rows go out in one update command, each ending with CRLF; with no default
			// formats the command is still sent, with an empty body, after the table was cleared.
			cmd = String.format("%s %s %s", "DATA UPDATE", "CardFormat", cmdStrBuf.toString());
			accDevCmdBiz.sendDevCmd(dev, cmd, false);

		}

	}
}
