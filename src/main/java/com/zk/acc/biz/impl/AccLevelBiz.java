/*
 * Manages access levels, which tie persons to doors and a time segment, and turns changes to them
 * into commands for access devices. Public entry points such as addPersonLevel,
 * immeUpdatePersonLevel, immeDelLevel, immeAddLevelDoor and immeDelLevelDoor first change the
 * level–person or level–door links, through the DAO or by merging entities. They then look up the
 * affected devices and, for each device, delete or push person records, biometric templates and
 * user-authorization commands through accPersonBiz and accDevCmdBiz. Large person sets go out in
 * fixed-size batches of 2000 persons, 400 templates or 888 ids. Long operations report progress
 * through ProcessUtil and pause one second between devices. After device data is deleted, callers
 * re-send authorizations through setLevelToDev, which re-reads from the database the levels each
 * person still holds on that device.
 */
package com.zk.acc.biz.impl;

import com.google.common.collect.Sets;
import com.zk.acc.bean.AccCombOpenDoorOptBean;
import com.zk.acc.bean.AccPersonInfoBean;
import com.zk.acc.bean.AccPersonOptBean;
import com.zk.acc.biz.IAccDevCmdBiz;
import com.zk.acc.biz.IAccDeviceBiz;
import com.zk.acc.biz.IAccDeviceOptionBiz;
import com.zk.acc.biz.IAccDoorBiz;
import com.zk.acc.biz.IAccFilterBiz;
import com.zk.acc.biz.IAccFirstOpenBiz;
import com.zk.acc.biz.IAccLevelBiz;
import com.zk.acc.biz.IAccPersonBiz;
import com.zk.acc.biz.IAccReaderBiz;
import com.zk.acc.dao.IAccLevelDao;
import com.zk.acc.entity.AccCombOpenComb;
import com.zk.acc.entity.AccCombOpenDoor;
import com.zk.acc.entity.AccDevice;
import com.zk.acc.entity.AccDoor;
import com.zk.acc.entity.AccLevel;
import com.zk.acc.entity.AccPerson;
import com.zk.acc.entity.AccReader;
import com.zk.acc.util.AccDeviceUtil;
import com.zk.auth.entity.AuthUser;
import com.zk.auth.util.AuthPermUtil;
import com.zk.base.util.BaseConstUtil;
import com.zk.base.util.BaseStringUtil;
import com.zk.bll.bean.BioTemplateBean;
import com.zk.bll.bean.BllCmdDigest;
import com.zk.bll.biz.impl.LevelBiz;
import com.zk.bll.util.BllCommonUtil;
import com.zk.bll.util.BllDataUtil;
import com.zk.cmd.protocol.CmdCommType;
import com.zk.cmd.protocol.CmdDigest;
import com.zk.cmd.protocol.CmdEgg;
import com.zk.cmd.userauthorize.CmdUserauthorize;
import com.zk.cmd.userauthorize.CmdUserauthorizeGenerator;
import com.zk.common.util.ConverterUtil;
import com.zk.common.util.PageUtil;
import com.zk.common.util.ProcessUtil;
import com.zk.common.util.StringUtil;
import com.zk.common.util.Validator;
import com.zk.pers.biz.IPersCardBiz;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AccLevelBiz extends LevelBiz<AccLevel, IAccLevelDao> implements IAccLevelBiz {

	private static Logger logger = Logger.getLogger(AccLevelBiz.class);

	/**
	 * Builds and sends device commands for this class; the same bean is also handed to the
	 * devCmdBiz field that LevelBiz declares.
	 */
	@Autowired
	private IAccDevCmdBiz accDevCmdBiz;

	@Autowired
	private IAccDeviceBiz accDeviceBiz;

	@Autowired
	private IAccPersonBiz accPersonBiz;

	@Autowired
	private IAccDoorBiz accDoorBiz;

	@Autowired
	private IAccFilterBiz accFilterBiz;

	@Autowired
	private IAccDeviceOptionBiz accDeviceOptionBiz;

	@Autowired
	private IAccFirstOpenBiz accFirstOpenBiz;
	
	@Autowired
	private IPersCardBiz persCardbiz;

	@Autowired
	private IAccReaderBiz accReaderBiz;

	/**
	 * Method injection that stores the access-specific command service in the devCmdBiz field
	 * declared by the LevelBiz superclass, so inherited code works against the same bean.
	 */
	@Autowired
	public void setDevCmdBiz(IAccDevCmdBiz accDevCmdBiz) {
		this.devCmdBiz = accDevCmdBiz;
	}

	/**
	 * Method injection that stores the access-specific option service in the deviceOptionBiz field
	 * declared by the LevelBiz superclass.
	 */
	@Autowired
	public void setDeviceOptionBiz(IAccDeviceOptionBiz accDeviceOptionBiz) {
		this.deviceOptionBiz = accDeviceOptionBiz;
	}
	
	/**
	 * 单个设备下发分页人员指令
	 * @param dev
	 * @param personInfoBean
	 * @param isSyncData
	 */
	@Override
	public void setPersonLevelToDev(AccDevice dev,AccPersonInfoBean personInfoBean,boolean isSyncData){
		// Sends the persons in batches of 2000. For each full batch and for the remainder, unless
		// isSyncData is set, it first deletes that batch's multi-cards, biophotos and templates on
		// the device, then sends the person records. Templates follow in batches of 400. Finally
		// authorizations are requested only for persons with a blank card number or card type 0.
		// For example, 4500 persons flush at i=1999 and i=3999, and the last 500 go in the
		// remainder step.
		List<AccPersonOptBean> sendPersonOptBeans = new ArrayList<>();
		List<AccPersonOptBean> personInfoList = personInfoBean.getPersonList();
		List<String> pins = null;
		// Both capability flags are read once per call, by device id and function index, and
		// reused for every batch.
		boolean isSupportMulCard = accDeviceOptionBiz.getAccSupportFunListVal(dev.getId(), 7);
		boolean isSupportBioPhoto = accDeviceOptionBiz.getAccSupportFunListVal(dev.getId(), 38);
		for (int i = 0; i < personInfoList.size(); i++) {
			sendPersonOptBeans.add(personInfoList.get(i));
			//每2000人下发一次指令
			if((i+1) % 2_000 == 0){
				pins = new ArrayList<>();
				for (AccPersonOptBean accPersonOptBean : sendPersonOptBeans) {
					pins.add(accPersonOptBean.getPin());
				}
				//如果人员集合不为空，并且不为同步数据操作
				//删除该批人员数据
				if(pins.size() > 0 && !isSyncData){
					//支持卡表或者多卡时才发删除卡指令
					if(isSupportMulCard){
						accPersonBiz.delMulCardFromDev(dev, pins);
					}
					if(isSupportBioPhoto){
						accPersonBiz.delAllBiophotoByPins("acc", dev, pins);
					}
					//删除该批人员指纹数据
					accPersonBiz.delAllBiotemplateByPins("acc", dev, pins);
				}
				accPersonBiz.setPersonToDev(dev, sendPersonOptBeans);
				// A fresh list is needed so the remainder check below sees only the persons added
				// after the last flush.
				sendPersonOptBeans = new ArrayList<>();
			}
		}
		
		//如果不为空，补发剩余人员
		if(Validator.isNotNull(sendPersonOptBeans)){
			// This block covers the persons left over after the last full batch, for example the
			// final 500 of 4500, with the same delete-then-send order.
			pins = new ArrayList<>();
			for (AccPersonOptBean accPersonOptBean : sendPersonOptBeans) {
				pins.add(accPersonOptBean.getPin());
			}
			//如果人员集合不为空，并且不为同步数据操作
			//删除该批人员数据
			if(pins.size() > 0 && !isSyncData){
				//支持卡表或者多卡时才发删除卡指令
				if(isSupportMulCard){
					accPersonBiz.delMulCardFromDev(dev, pins);
				}
				if(isSupportBioPhoto){
					accPersonBiz.delAllBiophotoByPins("acc", dev, pins);
				}

				//删除该批人员指纹数据
				accPersonBiz.delAllBiotemplateByPins("acc", dev, pins);
			}
			accPersonBiz.setPersonToDev(dev, sendPersonOptBeans);
		}

		List<BioTemplateBean> sendBioTempOptBeans = new ArrayList<>();
		List<BioTemplateBean> allBioTempBeans = personInfoBean.getBioTemplateList();
		for (int i = 0; i < allBioTempBeans.size(); i++) {
			sendBioTempOptBeans.add(allBioTempBeans.get(i));
			//每400指纹下发一次指令
			if((i+1) % 400 == 0){
				// The final flag passed to setBioTemplateToDev is true only when the device has a
				// parent device.
				accPersonBiz.setBioTemplateToDev(dev, sendBioTempOptBeans,"acc",dev.getParentDevice() != null);
				sendBioTempOptBeans = new ArrayList<>();
			}
		}
		
		//如果不为空，补发剩余指纹
		if(Validator.isNotNull(sendBioTempOptBeans)){
			accPersonBiz.setBioTemplateToDev(dev, sendBioTempOptBeans,"acc",dev.getParentDevice() != null);
		}
		
		// The id list built here goes to the public setLevelToDev, which looks up in the DAO the
		// levels each of these persons holds on this device.
		List<String> personIdList = new ArrayList<>();
		//此方法只增加card没有的人，该人员会被认为是card=null的人
		for(AccPersonOptBean person : personInfoList){
			if(StringUtils.isBlank(person.getCardNo())||person.getCardType()==0){
				personIdList.add(person.getId());
			}
		}
		this.setLevelToDev(dev, personIdList);
	}
	
	/**
	 * 权限下发权限指令
	 * @param level
	 * @param device
	 */
	@Override
	public void setPersonAuthorizeToDev(AccLevel level,AccDevice device){
		// Grants every person of the level access, under the level's time segment, to all door
		// numbers found on the device, and sends everything as one command. The door set is built
		// from the device's own door list, not from the level's doors.
		List<AccDoor> accDoorList = device.getDoorList();
		Set<Short> doorNoSet = new HashSet<>();
		for (AccDoor accDoor : accDoorList) {
			doorNoSet.add(accDoor.getDoorNo());
		}
		
		// Each row holds the person's pin at index 0 and the level's time segment id at index 1,
		// the layout read back in the loop below.
		List<Object[]> partPersonLevelList=new ArrayList<>();
		for (Iterator<?> it = level.getAccPersonSet().iterator(); it.hasNext();) {
			Object[] obj=new Object[3];
			AccPerson accPerson = (AccPerson) it.next();
			obj[0]=accPerson.getPerson().getPin();
			obj[1]=level.getTimeSeg().getId();
			partPersonLevelList.add(obj);

		}

		Set<CmdUserauthorize> cmdUserauthorizeSet = new HashSet<CmdUserauthorize>();
		CmdUserauthorize cmdUserauthorize = null;
		for (Object[] personLevel : partPersonLevelList) {
			cmdUserauthorize = new CmdUserauthorize(personLevel[0].toString(), Integer.parseInt(personLevel[1].toString()), device.getId(), doorNoSet);
			cmdUserauthorizeSet.add(cmdUserauthorize);
		}

		// A level with no persons produces no command at all.
		if(cmdUserauthorizeSet.size() > 0){
			// The command header is built from the device's serial number, communication type and
			// machine type. The generator then encodes all authorizations into one CmdEgg, which
			// is passed to sendDevCmd.
			CmdDigest cmdDigest = new BllCmdDigest("acc", device.getSn(), false, CmdCommType.getCommTypeByValue(device.getCommType()), device.getMachineType(), accDeviceOptionBiz);
			CmdUserauthorizeGenerator cmdUserGenerator = new CmdUserauthorizeGenerator();
			CmdEgg cmdEgg = cmdUserGenerator.setUserauthorizes(cmdDigest, cmdUserauthorizeSet);
			accDevCmdBiz.sendDevCmd(cmdEgg);
		}
	}
	
	/**
	 * 根据组ids获取设备组
	 * @param levelIds
	 * @return
	 */
	private Map<String,List<Object>> getDevLevelByIds(String levelIds){
		// Builds a map from device id to the list of door bitmask strings for the given levels.
		// Each DAO row holds the device id at index 0 and comma-separated door numbers at index 2,
		// which getAuthDoorId turns into a mask. Example: levels on device 12 with doors "1,2" and
		// then "1" give {"12": ["3","1"]}. A mask already in a device's list is not added again.
		Map<String,List<Object>> devLevelMap = new HashMap<String,List<Object>>();
		// The level ids are split on commas without trimming, and each id is queried on its own.
		String[] levelIdArray = levelIds.split(",");		List<Object[]> devLevelList = null;
		List<Object> tempList = null;
		for (String levelId : levelIdArray) {
			devLevelList = dao.getDevLevel(levelId);
			for (Object[] obj : devLevelList) {
				// The first row for a device creates its list; later rows add a mask only if it is
				// not yet present.
				if(devLevelMap.containsKey(String.valueOf(obj[0]))){
					String doorId = getAuthDoorId(obj[2].toString());
					List<Object> doorIdList = devLevelMap.get(String.valueOf(obj[0]));
					if(!doorIdList.contains(doorId)){
						devLevelMap.get(String.valueOf(obj[0])).add(getAuthDoorId(obj[2].toString()));
					}
				}else{
					tempList = new ArrayList<Object>();
					tempList.add(getAuthDoorId(obj[2].toString()));
					devLevelMap.put(String.valueOf(obj[0]), tempList);
				}
			}
		}
		return devLevelMap;
	}
	
	/**
	 * 删除设备上人员的权限、指纹、多卡及人员数据
	 * @param dev
	 * @param personParamMap
	 * @param devLevelMap
	 */
	@Override
	public void delPersonLevelFromDev(AccDevice dev, Map<String, Collection<String>> personParamMap,Map<String,List<Object>> devLevelMap) {
		// Deletes level data for the given persons on one device. When devLevelMap has an entry
		// for this device, each pin is paired with each door mask as "pin,mask", and those keys
		// replace the plain pins. For example, pins A and B with masks 3 and 1 give A,3 A,1 B,3
		// B,1. With no entry, or a null map, the plain pins go to delLevelFromDev. A null or empty
		// personParamMap makes the call do nothing.
		if(personParamMap != null && personParamMap.size() > 0){
			// Callers in this class always build the map with both "id" and "pin" keys, using
			// setLevelMap or directly.
			Collection<String> pinColl = personParamMap.get("pin");
			if(devLevelMap != null && devLevelMap.containsKey(dev.getId().toString())){
				List<Object> devLevelList = devLevelMap.get(dev.getId().toString());
				List<String> tempList = new ArrayList<>();
				for (String pin : pinColl) {
					for (Object obj : devLevelList) {
						tempList.add(pin+","+obj);
					}
				}
				// The replacement happens only if at least one pin,mask pair was produced; an
				// empty mask list keeps the plain pins.
				if(tempList.size() > 0){
					pinColl = tempList;
				}
			}
			delLevelFromDev("acc", dev, pinColl);

			// The person ids are regrouped into chunk strings by getPersonPropertyList. Each chunk
			// is passed with the device id to getPersonIdByLevel, and the results are concatenated
			// into allPersonIdList.
			String personIds = ConverterUtil.collConvertStr(personParamMap.get("id"));
			List<Integer> personIdList = BllCommonUtil.stringToList(personIds);
			List<String> personIdsList = BllCommonUtil.<Integer> getPersonPropertyList(personIdList);
			List<Object> allPersonIdList = new ArrayList<>();
			for (String personIdStr : personIdsList) {
				List<Object> partPersonIdList = accPersonBiz.<Object>getPersonIdByLevel(personIdStr, dev.getId());
				if(partPersonIdList.size() > 0){
					allPersonIdList.addAll(partPersonIdList);
				}
			}
			// Only persons returned by that query have their templates, multi-cards, extended user
			// data and person records removed from the device.
			if(allPersonIdList.size() > 0){
				Map<String,Object> tempMap = new HashMap<String,Object>();
				tempMap.put("id", ConverterUtil.collConvertStr(allPersonIdList));
				List<AccPersonOptBean> bioInfoList  = this.<AccPersonOptBean>getPersonByIds(tempMap);

				// The set removes duplicate pins before they are joined into one comma string for
				// a single template-delete call.
				Set<String> pinSet = new HashSet<>();
				for (AccPersonOptBean person : bioInfoList) {
					pinSet.add(person.getPin());
				}
				BioTemplateBean bioTemplateBean = new BioTemplateBean();
				bioTemplateBean.setPin(ConverterUtil.collConvertStr(pinSet));
				//下发指纹之前需要先删除相应指纹数据
				accPersonBiz.delBioTemplateFromDev("acc", dev, bioTemplateBean);

				// Multi-cards are deleted only when the device reports function index 7 as
				// supported.
				if(accDeviceOptionBiz.getAccSupportFunListVal(dev.getId(), 7)){
					//删除钥匙扣
					accPersonBiz.delMulCardFromDev(dev, pinSet);
				}
				//删除人员
				accPersonBiz.delExuserFromDev(dev, pinSet);
				accPersonBiz.delPersonFromDev("acc", dev, pinSet);
			}
		}
	}

	@Override
	public void delLevelPersonByIds(String personIds) {
		dao.delLevelPersonByIds(personIds);
	}

	@Override
	public void delLevelPersonByLevelIds(String levelId) {
		dao.delLevelPersonByLevelIds(levelId);
	}

	/**
	 * Removes doors from a level in the database, then updates every device that owns those doors.
	 * The level's persons are handled in batches of 888 ids per device. For each batch,
	 * handleLevelDelDoor deletes the persons' data on the device and re-sends the authorizations
	 * still granted by other levels. Progress is always opened and finished, even when either id
	 * string is empty and no work is done.
	 */
	@Override
	public void immeDelLevelDoor(String levelId, String doorIds) {
		ProcessUtil rateUtil = new ProcessUtil();
		rateUtil.beginProcess("${common_progress_proLevel}<br/>");
		if(!"".equals(doorIds) && !"".equals(levelId)){
			dao.delLevelDoorByParams(levelId, doorIds);
			// Integer.parseInt requires levelId to be a single numeric id here, while doorIds may
			// be a comma list.
			if(getLevelPersonCount(Integer.parseInt(levelId)) > 0){
				List<Object> personIdList = getPersonIdByLevelId(levelId);
				if(personIdList.size() > 0){
					List<AccDevice> devList = getDeviceByDoorId(doorIds);
					List<Object> tempPersonIdList = new ArrayList<>();

					int total;
					for (int i = 0; i < devList.size(); i++) {
						// total is the share of devices already done; with 4 devices it runs 0,
						// 25, 50, 75, and any value of 100 is shown as 99.
						total = (int) (i * 100.0/devList.size());
						total = total == 100 ? 99 : total;
						int currentProcess=0;
						for (Object pid : personIdList) {
							tempPersonIdList.add(pid);
							currentProcess++;
							// percentage is the share of this device's persons queued so far; for
							// example, the 888th of 1000 persons gives 88.
							int percentage = (int) (currentProcess * 100.0/personIdList.size());
							// A batch is flushed at each multiple of 888 ids. Leftovers are
							// flushed after the loop, so every device starts with an empty list.
							if(tempPersonIdList.size() % 888 == 0){
								logger.info("delete handle person ids："+tempPersonIdList.toString());
								handleLevelDelDoor(rateUtil, tempPersonIdList, devList.get(i), total, percentage);
								tempPersonIdList = new ArrayList<>();
							}
						}
						
						if(tempPersonIdList.size() > 0){
							logger.info("delete handle person ids："+tempPersonIdList.toString());
							// For the final batch, currentProcess equals the person count, so the
							// percentage is 100, which makes handleLevelDelDoor post its step
							// messages.
							handleLevelDelDoor(rateUtil, tempPersonIdList, devList.get(i), total, (int)(currentProcess*100.0/personIdList.size()));
							tempPersonIdList = new ArrayList<>();
						}
					}
				}
			}
		}
		rateUtil.finishProcess("${common_progress_finish}");
	}

	private void handleLevelDelDoor(ProcessUtil rateUtil, List<Object> tempPersonIdList, AccDevice dev, int total,
			int currentProcess) {
		// Loads person and template data for one batch and deletes the batch's level data on the
		// device with no mask filter, since devLevelMap is null. It then re-sends the
		// authorizations the persons still hold there. The step messages appear only when
		// currentProcess is 100, which is the device's last batch. The final plain progress update
		// is posted for every batch.
		String devProcessName="";
		String personIds = ConverterUtil.collConvertStr(tempPersonIdList);
		AccPersonInfoBean personInfoBean = getPersonByIds(personIds);
		Map<String, Collection<String>> setLevelMap = this.setLevelMap(personInfoBean.getPersonList());
		// The device-progress text is a localized format string, filled with the device alias.
		devProcessName = String.format(PageUtil.i18n("${common_progress_devProgress}"),dev.getAlias());
		if(100==currentProcess)
			rateUtil.setProcess(rateUtil.new ProcessBean(currentProcess,total,"${common_progress_proPersonCmd}<br/>",devProcessName));
		this.delPersonLevelFromDev(dev, setLevelMap, null);
		if(100==currentProcess)
			rateUtil.setProcess(rateUtil.new ProcessBean(currentProcess,total,"${common_progress_proPersonCmdFinish}<br/>",devProcessName));
		if(100==currentProcess)
			rateUtil.setProcess(rateUtil.new ProcessBean(currentProcess,total,"${common_progress_proLevelCmd}<br/>",devProcessName));
		setLevelToDev(dev, setLevelMap.get("id"));
		if(100==currentProcess)
			rateUtil.setProcess(rateUtil.new ProcessBean(currentProcess,total,"${common_progress_proLevelCmdFinish}<br/>",devProcessName));
		rateUtil.setProcess(rateUtil.new ProcessBean(currentProcess,total,"",devProcessName));
	}

	@Override
	public List<AccDevice> getDeviceByDoorId(String doorIds) {
		return dao.getDeviceByDoorId(doorIds);
	}

	/**
	 * Sends authorizations for the given persons from pre-fetched rows of the form [deviceId,
	 * timeSegId, comma door numbers], instead of querying each person. Rows for other devices are
	 * skipped. Each matching row yields one command per person who has no card number or has card
	 * type 0. For example, two matching rows and three eligible persons give six commands. An
	 * empty or null person list returns before any command is built.
	 */
	private void setLevelToDev(AccDevice dev, List<Object[]> devLevelList, List<AccPersonOptBean> personInfoList) {
		if(personInfoList == null || personInfoList.size() == 0){
			return;
		}
		Set<CmdUserauthorize> cmdUserauthorizeSet = new HashSet<>();
		CmdUserauthorize cmdUserauthorize = null;
		for (Object[] devLevel : devLevelList) {
			if(devLevel[0].toString().equals(dev.getId().toString())){
				Integer timeSegId = Integer.parseInt(devLevel[1].toString());
				Set<Short> doorNoSet = new HashSet<>();

				// Every part of the door list must parse as a short here; unlike the public
				// overload, blank parts are not skipped.
				for (String doorNo : devLevel[2].toString().split(",")) {
					doorNoSet.add(Short.parseShort(doorNo));
				}

				for (AccPersonOptBean person : personInfoList) {
					// A person with a card number and a non-zero card type gets no authorization
					// from this method.
					if(!StringUtils.isBlank(person.getCardNo())&&person.getCardType()!=0){
						continue;
					}
					cmdUserauthorize = new CmdUserauthorize(person.getPin(), timeSegId, dev.getId(), doorNoSet);
					cmdUserauthorizeSet.add(cmdUserauthorize);
				}
			}
		}

		CmdDigest cmdDigest = new BllCmdDigest("acc", dev.getSn(), false, CmdCommType.getCommTypeByValue(dev.getCommType()), dev.getMachineType(), accDeviceOptionBiz);
		CmdUserauthorizeGenerator cmdUserauthorizeGenerator = new CmdUserauthorizeGenerator();
		CmdEgg cmdEgg = cmdUserauthorizeGenerator.setUserauthorizes(cmdDigest, cmdUserauthorizeSet);
		accDevCmdBiz.sendDevCmd(cmdEgg);
	}
	
	/**
	 * 查询人员在该设备上的权限并下发授权指令
	 * @param dev
	 * @param personIdColl
	 */
	@Override
	public void setLevelToDev(AccDevice dev, Collection<String> personIdColl){
		// Re-reads from the DAO, chunk by chunk, the level rows each person holds on this device,
		// in the form [pin, timeSegId, comma door numbers]. It sends one authorization for every
		// row that has at least one door. Because it reflects the current database state, callers
		// run it after deleting device data, so the persons get back what their remaining levels
		// grant. A null or empty collection returns at once.
		if(personIdColl == null || personIdColl.size() == 0){
			return;
		}

		// The ids are copied into a List<Object> so they fit the generic parameter of
		// getPersonPropertyList.
		List<Object> personIds = Arrays.asList(personIdColl.toArray());
		List<String> personIdList = BllCommonUtil.<Object>getPersonPropertyList(personIds);
		List<Object[]> personLevelList = new ArrayList<>();
		for (String personId : personIdList) {
			List<Object[]> partPersonLevelList = dao.<Object[]>getPersonLevel(dev, personId);
			if(partPersonLevelList.size() > 0){
				personLevelList.addAll(partPersonLevelList);
			}
		}

		Set<CmdUserauthorize> cmdUserauthorizeSet = new HashSet<>();
		CmdUserauthorize cmdUserauthorize = null;
		for (Object[] personLevel : personLevelList) {
			Set<Short> doorNoSet = new HashSet<>();
			
			// Blank parts are skipped, so "1,,3" yields doors {1, 3}.
			for (String doorNo : personLevel[2].toString().split(",")) {
				if(StringUtils.isNotBlank(doorNo)){
					doorNoSet.add(Short.parseShort(doorNo));
				}
			}
			
			// A row with no usable door numbers produces no command.
			if(!doorNoSet.isEmpty()){
				cmdUserauthorize = new CmdUserauthorize(personLevel[0].toString(), Integer.parseInt(personLevel[1].toString()), dev.getId(), doorNoSet);
				cmdUserauthorizeSet.add(cmdUserauthorize);
			}
		}

		if(cmdUserauthorizeSet.size() > 0){
			CmdDigest cmdDigest = new BllCmdDigest("acc", dev.getSn(), false, CmdCommType.getCommTypeByValue(dev.getCommType()), dev.getMachineType(), accDeviceOptionBiz);
			CmdUserauthorizeGenerator cmdUserGenerator = new CmdUserauthorizeGenerator();
			CmdEgg cmdEgg = cmdUserGenerator.setUserauthorizes(cmdDigest, cmdUserauthorizeSet);
			accDevCmdBiz.sendDevCmd(cmdEgg);
		}
	}
	
	@Override
	public void setPersonCardNoToDev(AccDevice dev,
			Collection<Map<String, String>> cardOptColl) {
		// Card numbers are pushed only to devices of machine type 103, and only when the
		// collection is not empty. A null machine type throws NullPointerException on unboxing.
		Short machineType=dev.getMachineType();
		if(cardOptColl.size()>0 && machineType == 103){
			accDevCmdBiz.setPersonCardNoToDev(dev, cardOptColl);
		}
	}

	@Override
	public void delCardNoFromDev(AccDevice dev, Collection<String> pinColl) {
		// The same machine-type gate applies as in setPersonCardNoToDev, but without an emptiness
		// check on the pins.
		Short machineType=dev.getMachineType();
		if(machineType == 103){
			accDevCmdBiz.delCardNoFromDev(dev, pinColl);
		}
	}

	@Override
	public void delPersonCardNoFromDev(AccDevice dev,
			Collection<Map<String, String>> cardOptColl) {
		Short machineType=dev.getMachineType();
		if(machineType == 103){
			accDevCmdBiz.delPersonCardNoFromDev(dev, cardOptColl);
		}
	}
		
	public void delFirstPersonOpenFromDev(String firstOpenIds) {
	}
	
	@Override
	public Map<String, Collection<String>> setLevelMap(List<AccPersonOptBean> personInfoList) {
		// Splits the persons into parallel "id" and "pin" lists in the same order, keeping
		// duplicates. This is the map shape read by delPersonLevelFromDev and setLevelToDev.
		Map<String, Collection<String>> delParamMap = new HashMap<>();
		List<String> idList = new ArrayList<>();
		List<String> pinList = new ArrayList<>();
		for (AccPersonOptBean personInfo : personInfoList) {
			idList.add(personInfo.getId());
			pinList.add(personInfo.getPin());
		}
		delParamMap.put("id", idList);
		delParamMap.put("pin", pinList);

		return delParamMap;
	}


	@Override
	public void setLoseCardToDev(AccDevice dev, Collection<String> cardNoColl) {
		// Lost-card numbers are sent only when the device, looked up by serial number, has the
		// "~LossCardFunOn" option.
		if(accDeviceOptionBiz.isSupportFun(dev.getSn(), "~LossCardFunOn")){
			accDevCmdBiz.setLoseCardToDev(dev, cardNoColl);
		}
	}
	
	@Override
	public void delLoseCardFromDev(AccDevice dev, Collection<String> cardNoColl) {
		if(accDeviceOptionBiz.isSupportFun(dev.getSn(), "~LossCardFunOn")){
			accDevCmdBiz.delLoseCardFromDev(dev, cardNoColl);
		}
	}

	
	/**
	 * 过滤出paramIds中组尚未具有的人员或门;map<等级ID,需要增加的人员或门ID集合>
	 * @param levelIds
	 * @param paramIds
	 * @param type
	 * @return
	 */
	public Map<String, List<Object>> filterParamId(String levelIds,String paramIds,String type){
		// For each level, returns the ids from paramIds that the level does not yet hold, after
		// getPersonIdOrDoorIdByList maps them to this module's ids. Example: paramIds mapping to
		// [4,5,6] and level "2" already holding 5 give {"2": [4,6]}. A level holding none of them
		// gets all three. The map key keeps the untrimmed level id, while the DAO query uses the
		// trimmed one.
		Map<String, List<Object>> addLevelParamMap = new HashMap<String,List<Object>>();
		String[] levelIdArray = levelIds.split(",");
		List<Integer> paramIdList = getPersonIdOrDoorIdByList(type,paramIds);
		List<Object> levelParamList = null;
		List<Object> addParamIdList = new ArrayList<Object>();
		Map<Object,String> paramIdMap = null;
		for (String levelId : levelIdArray) {
			levelParamList = new ArrayList<Object>();
			addParamIdList = new ArrayList<Object>();
			List<String> paramIdsList = BllCommonUtil.<Integer> getPersonPropertyList(paramIdList);
			if(paramIdsList.size() > 0){
				for (String paramStr : paramIdsList) {
					// type selects whether the DAO looks up the level's persons or its doors,
					// limited to the ids in each chunk.
					List<Object> tempLevelParamList = dao.<Object>getEntityFromLevel(type,levelId.trim(),paramStr);
					if(tempLevelParamList.size() > 0){
						levelParamList.addAll(tempLevelParamList);
					}
				}
			}

			if(Validator.isNotNull(levelParamList)){
				// The HashMap serves as a set; matching uses equals between DAO values and the
				// Integer ids, so both must be of the same type to count as present.
				paramIdMap = new HashMap<Object,String>();
				for (Object personId : levelParamList) {
					paramIdMap.put(personId, "");
				}
				for (Object personId : paramIdList) {
					if(!paramIdMap.containsKey(personId)){
						addParamIdList.add(personId);
					}
				}
			}else{
				addParamIdList = new ArrayList<Object>(paramIdList);
			}
			addLevelParamMap.put(levelId, addParamIdList);
		}
		return addLevelParamMap;
	}
	
	/**
	 * 根据类型查询人员或门的ID
	 * @param type
	 * @param paramIds
	 * @return
	 */
	private List<Integer> getPersonIdOrDoorIdByList(String type,String paramIds){
		// Translates external ids into this module's ids. "person" maps person ids through
		// getIdByPersPersonId; any other type maps door ids through getIdByDoorId. Both query in
		// chunks and concatenate the results.
		List<Integer> idList = new ArrayList<Integer>();
		List<Integer> paramIdList = BllCommonUtil.stringToList(paramIds);
		List<String> paramIdsList = BllCommonUtil.<Integer> getPersonPropertyList(paramIdList);
		if("person".equals(type)){
			for (String personStr : paramIdsList) {
				List<Integer> tempIdList= accPersonBiz.getIdByPersPersonId(personStr);
				if(tempIdList.size() > 0){
					idList.addAll(tempIdList);
				}
			}
		}else{
			for (String personStr : paramIdsList) {
				List<Integer> tempIdList = accDoorBiz.getIdByDoorId(personStr);
				if(tempIdList.size() > 0){
					idList.addAll(tempIdList);
				}
			}
		}
		return idList;
	}
	
	@Override
	public List<Object> getPersonIdByLevelId(String levelId){
		List<Object> personIdList= dao.getPersonIdByLevelId(levelId);
		return personIdList;
	}
	
	@Override
	public List<AccDevice> getDevByLevel(String levelIds) {
		// A null or empty levelIds returns an empty list without querying.
		List<AccDevice> devList = new ArrayList<>();
		if(levelIds != null && !"".equals(levelIds)){
			devList = accDeviceBiz.getDevByLevel(levelIds);
		}
			
		return devList;
	}
	
	@Override
	public List<AccDevice> getDevByPersonLevel(String personId){
		// Device ids found through the person's levels are joined into a comma string, turned into
		// an Integer array and loaded with findIn; no ids means an empty list.
		List<AccDevice> devList = new ArrayList<>();
		List<String> devIdList = dao.getDevIdByPersonLevel(personId);
		if(devIdList.size() > 0){
			String devIds = ConverterUtil.collConvertStr(devIdList);
			devList = accDeviceBiz.findIn("id", BllCommonUtil.strToIntegerArray(devIds));
		}
		
		return devList;
	}
	
	@Override
	public List<AccPersonOptBean> getPersonByIds(Map<String, Object> personParamMap) {
		// Works in three input modes. "idList" uses the given list as ids as it is; otherwise
		// "pin" is used when present, else "id", with the value filtered by filterPersonParamData.
		// Each result row is [id, pin], and only those two fields of the bean are set. The
		// "idList" value is cast without a check, so it must be a List.
		List<AccPersonOptBean> personInfoList = new ArrayList<>();
		String param = "id";
		List<Object> personParamList = new ArrayList<>();
		if(personParamMap.containsKey("idList")){
			personParamList = (List<Object>) personParamMap.get("idList");
		}else{
			if(personParamMap.containsKey("pin")){
				param = "pin";
			}
			personParamList = this.filterPersonParamData(param, personParamMap);
		}

		List<Object[]> objList = accPersonBiz.getPersonPinAndPersonIdByParam(param, personParamList);
		for (Object[] personObj : objList) {
			AccPersonOptBean personBean = new AccPersonOptBean();
			personBean.setId(personObj[0].toString());
			personBean.setPin(personObj[1].toString());
			personInfoList.add(personBean);
		}

		return personInfoList;
	}
	
	/**
	 * 根据人员ID查询人员基本信息及指纹信息
	 * @param personIds
	 * @return 
	 */
	@Override
	public AccPersonInfoBean getPersonByIds(String personIds) {
		// Builds full person beans plus every biometric template of the given ids; both lookups
		// split the id string into chunks the same way.
		AccPersonInfoBean personInfoBean = new AccPersonInfoBean();
		List<Object[]> objList  = getPersonInfoByParam(personIds);
		List<AccPersonOptBean> personInfoList = this.convertPersonInfo(objList);
		personInfoBean.setPersonList(personInfoList);

		List<BioTemplateBean> bioTemplateList = new ArrayList<>();
		objList = getFpInfoByIdScope(personIds);
		for (Object[] personObj : objList) {
			BioTemplateBean bioTemplateBean = new BioTemplateBean(personObj);
			bioTemplateList.add(bioTemplateBean);
		}

		personInfoBean.setBioTemplateList(bioTemplateList);

		return personInfoBean;
	}
	
	/**
	 * 根据人员ID查询人员信息
	 * @param personIds
	 * @return
	 */
	@Override
	public List<Object[]> getPersonInfoByParam(String personIds) {
		List<Object[]> personParamList = new ArrayList<>();
		// The comma string is parsed to integers and regrouped into chunk strings by
		// getPersonPropertyList; each chunk is one DAO query, and the rows are concatenated.
		List<Integer> personIdList = BllCommonUtil.stringToList(personIds);
		List<String> personIdsList = BllCommonUtil.<Integer> getPersonPropertyList(personIdList);
		for (String personStr : personIdsList) {
			List<Object[]> tempPersonParamList;
			tempPersonParamList = dao.getPersonInfoByParam(personStr);
			if(tempPersonParamList.size() > 0){
				personParamList.addAll(tempPersonParamList);
			}
		}
		return personParamList;
	}
	
	/**
	 * 只用指纹模板信息:人员ID及人员指纹模板ID信息
	 * @param personIds
	 * @return
	 */
	public List<Object[]> getFpInfoByIdScope(String personIds){
		// Same chunking as getPersonInfoByParam; each row is later passed whole to the
		// BioTemplateBean constructor.
		List<Object[]> personFpInfoList = new ArrayList<>();
		List<Integer> personIdList = BllCommonUtil.stringToList(personIds);
		List<String> personIdsList = BllCommonUtil.<Integer> getPersonPropertyList(personIdList);
		for (String personStr : personIdsList) {
			List<Object[]> tempPersonFpInfoList;
			tempPersonFpInfoList = dao.getFpInfoByIdScope(personStr);
			if(tempPersonFpInfoList.size() > 0){
				personFpInfoList.addAll(tempPersonFpInfoList);
			}
		}
		return personFpInfoList;
	}
	
	/**
	 * 将人员信息对象转换成人员基本信息javabean
	 * @param objList
	 * @return
	 */
	@Override
	public List<AccPersonOptBean> convertPersonInfo(List<Object[]> objList) {
		// Each row goes to the AccPersonOptBean(Object[]) constructor, so the column order of
		// getPersonInfoByParam and getLossCardPersonByCardNo must match what that constructor
		// reads.
		List<AccPersonOptBean> personInfoList = new ArrayList<>();
		for (Object[] personObj : objList) {
			AccPersonOptBean personOptBean = new AccPersonOptBean(personObj);
			personInfoList.add(personOptBean);
		}
		return personInfoList;
	}
	
	@Override
	public List<Integer> getPersonLevelId(String personIds) {
		// Unlike the chunked lookups, all ids are passed to the DAO in one list.
		List<Integer> levelIdList = new ArrayList<>();
		List<Object> personIdList = BllDataUtil.arrayToList(personIds.split(","));
		levelIdList = dao.getPersonLevelId(personIdList);
		return levelIdList;
	}

	@Override
	public List<Object> searchPersonByDev(AccDevice dev) {
		return dao.getPersonIdByDevId(dev.getId());
	}
	
	@Override
	public Long getLevelPersonCount(Integer levelId) {
		return dao.getLevelPersonCount(levelId);
	}


	/**
	 * Runs the same DAO count as getLevelPersonCount.
	 */
	@Override
	public Long getPersonCountByLevelId(Integer levelId){
		return dao.getLevelPersonCount(levelId);
	}

	@Override
	public AccLevel getMasterLevel() {
		return dao.findUniqueBy("initCode","INIT_CODE_LEVEL_MASTER");
	}

	@Override
	public void setLossCardPersonToDev(AccDevice dev,List<Object> cardNoList){
		List<Object[]> objList = dao.getLossCardPersonByCardNo(cardNoList);
		List<AccPersonOptBean> personInfoList = this.convertPersonInfo(objList);
		accPersonBiz.setPersonToDev(dev, personInfoList);
	}

	@Override
	public void delBatchLevel(String levelIds, String personIds) {
		// More than 1000 ids are deleted in chunks of 1000, so 2500 ids become calls for 1000,
		// 1000 and 500. The trailing comma of each chunk is cut off with substring.
		String[] persIdList = personIds.split(",");
		if (persIdList.length > 1000) {
			StringBuffer sb = new StringBuffer("");
			for (int i = 0; i < persIdList.length; i++) {
				sb.append(persIdList[i] + ",");
				if ((i + 1) % 1000 == 0) {
					dao.delBatchLevel(levelIds, sb.substring(0, sb.length() - 1));
					sb = new StringBuffer("");
				}
			}
			// When the count is an exact multiple of 1000, the buffer is empty here and no extra
			// call is made.
			if (sb.length() > 0)
				dao.delBatchLevel(levelIds, sb.substring(0, sb.length() - 1));
		} else {
			dao.delBatchLevel(levelIds, personIds);
		}
	}
	
	@Override
	public void addLevelByParamIds(String paramIds, String levelIds,String type) {
		String[] levelIdArray = levelIds.split(",");
		Map<String, List<Object>> levelParamMap = null;
		levelParamMap = filterParamId(levelIds, paramIds,type);
		List<List<String>> fieldValList = new ArrayList<List<String>>();
		List<String> tempFieldVal = new ArrayList<String> ();
		for (String levelId : levelIdArray) {
			if(levelParamMap.containsKey(levelId)){
				for (Object paramId : levelParamMap.get(levelId)) {
					tempFieldVal.add(levelId);
					tempFieldVal.add(paramId.toString());
					fieldValList.add(tempFieldVal);
					// A new list is started after each pair, so no two rows share the same list
					// object.
					tempFieldVal = new ArrayList<String>();
				}
			}
		}
		if("person".equals(type)){
			addLevelPerson(paramIds,levelIds,fieldValList);
		}else if("door".equals(type)){
			addLevelDoor(paramIds,levelIds,fieldValList);
		}
	}
	
	/**
	 * Groups the pairs into person id → level ids, loads the persons in chunks and all levels,
	 * adds the new levels to each person's level set and merges the person. Every person id in the
	 * pairs must be found by findIn, because accPerson is used without a null check.
	 */
	private void addLevelPerson(String personIds,String levelIds,List<List<String>> fieldValList){
		Map<Integer,List<Integer>> dataMap = new HashMap<Integer,List<Integer>>();
		for (List<String> dataList: fieldValList) {
			int personId = Integer.parseInt(dataList.get(1));// 处理下数据类型
			int levelId = Integer.parseInt(dataList.get(0));// 处理下数据类型
			List<Integer> levelIdList=new ArrayList<Integer>();
			if(!dataMap.keySet().contains(personId)){
				levelIdList.add(levelId);
				dataMap.put(personId, levelIdList);
			}else{
				levelIdList=dataMap.get(personId);
				if(!levelIdList.contains(levelId)){
					levelIdList.add(levelId);
					dataMap.put(personId, levelIdList);
				}
			}
		}
		Map<Integer,AccPerson> allPersonMap = new HashMap<Integer,AccPerson>();
		List<Integer> personIdList = BllCommonUtil.stringToList(personIds);
		List<String> personIdsList = BllCommonUtil.<Integer> getPersonPropertyList(personIdList);
		List<AccPerson> allPersonList = new ArrayList<>();
		for (String personIdStr : personIdsList) {
			List<AccPerson> personList =accPersonBiz.findIn("id", BllCommonUtil.strToIntegerArray(personIdStr));
			if(personList.size() > 0){
				allPersonList.addAll(personList);
			}
		}
		for (AccPerson person : allPersonList) {
			if(!allPersonMap.containsKey(person.getId())){
				allPersonMap.put(person.getId(), person);
			}
		}
		Map<Integer,AccLevel> allLevelMap = new HashMap<Integer,AccLevel>();
		// All levels are loaded, not only levelIds, so any existing level id in the pairs
		// resolves.
		List<AccLevel> allLevelList = this.getAll();
		for (AccLevel level : allLevelList) {
			if(!allLevelMap.containsKey(level.getId())){
				allLevelMap.put(level.getId(), level);
			}
		}
		
		for(int personId:dataMap.keySet()){
			List<Integer> levelIdList = dataMap.get(personId);
			AccPerson accPerson = allPersonMap.get(personId);
			Set<AccLevel> levelSet=null;
			// An existing level set is extended in place, so the entity's own collection holds the
			// new levels before merge.
			Set<AccLevel> oldLevelSet = accPerson.getAccLevelSet();
			if(Validator.isNotNull(oldLevelSet)){
				levelSet = oldLevelSet;
			}else{
				levelSet =new HashSet<AccLevel> ();
			}
			for(int levelId:levelIdList){
				levelSet.add(allLevelMap.get(levelId));
			}
			
			if(Validator.isNotNull(levelSet)){
				accPerson.setAccLevelSet(levelSet);
				accPersonBiz.merge(accPerson);
			}
		}
	}
	
	/**
	 * Groups the pairs into level id → door ids, loads those doors and those levels, adds the
	 * doors to each level's existing or new door set, and merges the level. A level id missing
	 * from allLevelMap would be dereferenced as null.
	 */
	private void addLevelDoor(String doorIds,String levelIds,List<List<String>> fieldValList){
		Map<Integer,List<Integer>> dataMap = new HashMap<Integer,List<Integer>>();
		for (List<String> dataList: fieldValList) {
			int doorId = Integer.parseInt(dataList.get(1));// 处理下数据类型
			int levelId = Integer.parseInt(dataList.get(0));// 处理下数据类型
			List<Integer> doorIdList=new ArrayList<Integer>();
			if(!dataMap.keySet().contains(levelId)){
				doorIdList.add(doorId);
				dataMap.put(levelId, doorIdList);
			}else{
				doorIdList=dataMap.get(levelId);
				if(!doorIdList.contains(doorId)){
					doorIdList.add(doorId);
					dataMap.put(levelId, doorIdList);
				}
			}
		}
		Map<Integer,AccDoor> allDoorMap = new HashMap<Integer,AccDoor>();
		List<AccDoor> allDoorList = accDoorBiz.getDoorByIds(doorIds);
		for (AccDoor door : allDoorList) {
			if(!allDoorMap.containsKey(door.getId())){
				allDoorMap.put(door.getId(), door);
			}
		}
		Map<Integer,AccLevel> allLevelMap = new HashMap<Integer,AccLevel>();
		List<AccLevel> allLevelList = getLevelByIds(levelIds);
		for (AccLevel level : allLevelList) {
			if(!allLevelMap.containsKey(level.getId())){
				allLevelMap.put(level.getId(), level);
			}
		}
		
		for(int levelId:dataMap.keySet()){
			List<Integer> doorIdList = dataMap.get(levelId);
			AccLevel accLevel = allLevelMap.get(levelId);
			Set<AccDoor> oldDoorSet = accLevel.getAccDoorSet();
			Set<AccDoor> doorSet=null;
			if(Validator.isNotNull(oldDoorSet)){
				doorSet=oldDoorSet;
			}else{
				doorSet=Sets.newHashSet();
			}
			for(int doorId:doorIdList){
				AccDoor accDoor = allDoorMap.get(doorId);
				doorSet.add(accDoor);
			}
			
			if(doorSet.size()>0){
				accLevel.setAccDoorSet(doorSet);
				this.merge(accLevel);
			}
		}
	}

	/**
	 * Turns door numbers into a bitmask with bit (n-1) set for door n and returns it as a decimal
	 * string. Example: "1,3" gives 1 + 4 = 5, and "2" gives 2. Door number 0 gives 2^-1, which the
	 * int cast turns into 0.
	 */
	public String getAuthDoorId(String doorNos) {
		String[] doorNoArray = doorNos.split(",");
		int authSum = 0;
		for (String doorNo : doorNoArray) {
			authSum += (int) Math.pow(2, Integer.parseInt(doorNo) - 1);
		}
		return String.valueOf(authSum);
	}
	
	@Override
	public List<AccLevel> getLevelByPersonId(String personId) {
		return dao.getLevelByPersonId(personId);
	}

	@Override
	public List<AccLevel> getLevelByPersonPin(String pin) {
		return dao.getLevelByPersonPin(pin);
	}

	@Override
	public void addGroupCmdByCombOpenToDev(AccCombOpenDoor accCombOpenDoor) {
		AccDevice dev = accCombOpenDoor.getAccDoor().getDevice();
		AccDevice parentDev = dev.getParentDevice();
		List<Integer> groupIdColl = new ArrayList<>();
		String personIds = "";
		for (AccCombOpenComb combOpenComb : accCombOpenDoor.getAccCombOpenCombSet()) {
			int openerNumber = combOpenComb.getOpenerNumber();
			for(int i = 0;i < openerNumber;i++){
				groupIdColl.add(combOpenComb.getAccCombOpenPerson().getId());
			}

			for (AccPerson accPerson : combOpenComb.getAccCombOpenPerson().getAccPersonSet()) {
				// A person in several groups is listed more than once; the trailing comma is
				// removed before the lookup.
				personIds += accPerson.getId() + ",";
			}
		}

		if(Validator.isNotNull(personIds)){
			personIds = personIds.substring(0,personIds.length() - 1);
			AccPersonInfoBean personInfoBean = this.getPersonByIds(personIds);
			Set<String> persPinSet = new HashSet<>();
			for(BioTemplateBean accBioTemplateBean : personInfoBean.getBioTemplateList()){
				// persPinSet limits deletion to one call per pin, even when a person has many
				// templates; the bean passed is the first template seen for that pin.
				if(!persPinSet.contains(accBioTemplateBean.getPin())){
					if(parentDev != null){
						accPersonBiz.delBioTemplateFromDev("acc", dev.getParentDevice(), accBioTemplateBean);
					}

					accPersonBiz.delBioTemplateFromDev("acc", dev, accBioTemplateBean);
					persPinSet.add(accBioTemplateBean.getPin());
				}
			}

			List<String> pinColl = new ArrayList<>();
			for (AccPersonOptBean accPersonOptBean : personInfoBean.getPersonList()) {
				pinColl.add(accPersonOptBean.getPin());
			}

			// The parent device gets persons and templates without a prior delete, with false as
			// the final flag.
			if(parentDev != null){
				accPersonBiz.setPersonToDev(parentDev, personInfoBean.getPersonList());
				accPersonBiz.setBioTemplateToDev(parentDev, personInfoBean.getBioTemplateList(),"acc",false);
			}

			accPersonBiz.delPersonFromDev("acc", dev, pinColl);
			accPersonBiz.setPersonToDev(dev, personInfoBean.getPersonList());
			accPersonBiz.setBioTemplateToDev(dev, personInfoBean.getBioTemplateList(),"acc",dev.getParentDevice() != null);
		}

		// The group command is sent even when no member persons were found.
		accDevCmdBiz.addGroupCmdByCombOpenToDev(dev, accCombOpenDoor.getId(), accCombOpenDoor.getAccDoor().getDoorNo(), groupIdColl);
	}

	@Override
	public void delCombOpenFromDev(AccCombOpenDoor accCombOpenDoor, boolean closeCombOpen) {
		// The bean carries the rule id, door number and close flag; the device is reloaded by id
		// before the delete command is built.
		AccCombOpenDoorOptBean combOpenOptBean = new AccCombOpenDoorOptBean();
		combOpenOptBean.setCombOpenDoorId(accCombOpenDoor.getId());
		combOpenOptBean.setDoorNo(accCombOpenDoor.getAccDoor().getDoorNo());
		combOpenOptBean.setCloseCombOpen(closeCombOpen);
		int devId = accCombOpenDoor.getAccDoor().getDevice().getId();
		AccDevice dev = accDeviceBiz.get(devId);
		accDevCmdBiz.delCombOpenFromDev(dev, combOpenOptBean);
	}

	@Override
	public void syncFirstPersonOpenToDev(AccDevice dev,Short doorNo, Collection<Map<String, Object>> firstCardOptColl) {
		accDevCmdBiz.syncFirstPersonOpenToDev(dev, doorNo, firstCardOptColl);
	}

	@Override
	public void delFirstPersonOpenFromDev(AccDevice dev,Collection<Short> doorNoColl) {
		accDevCmdBiz.delFirstPersonOpenFromDev(dev, doorNoColl);
	}

	@Override
	public void delFirstPersonOpenPersonFromDev(AccDevice dev,Collection<String> pinColl) {
		accDevCmdBiz.delFirstPersonOpenPersonFromDev(dev, pinColl);
	}

	@Override
	public Integer getPersonCountBydevId(int deviceId) {
		AccDevice accDevice = accDeviceBiz.get(deviceId);
		return dao.getPersonCountBydevId(deviceId,accDevice.getMachineType());
	}

	@Override
	public Integer getBioTemplateCountByDevIdAndBioType(int devId, short bioType) {
		AccDevice accDevice = accDeviceBiz.get(devId);
		return dao.getBioTemplateCountByDevIdAndBioType(devId,bioType,accDevice.getMachineType());
	}

	@Override
	public String getGroupDoorCount(Object value, String filterCondition) {
		return String.valueOf(dao.getLevelDoorCount(Integer.parseInt(value.toString()),true));
	}

	@Override
	public List<?> getPersonCount(short status, Object value, short personType, String filterCondition) {
		return dao.getPersonCount(status,value,personType,filterCondition);
	}

	/**
	 * Sends, for every device of the levels after moveUpParentDevList, all persons and (when there
	 * are any) their templates. It then sends authorizations built from one prefetched getDevLevel
	 * query. Nothing is deleted first and no batching is applied. Devices are skipped when the
	 * person list is empty.
	 */
	public void setPersonLevelToDev(String levelIds, AccPersonInfoBean personInfoBean) throws Exception {
		List<AccDevice> devList = this.getDevByLevel(levelIds);
		if(devList.size() > 0){
			List<Object[]> devLevelList = dao.getDevLevel(levelIds);

			//处理多门版权控时，门对应的默认父设备,保存父设备 父对象
			AccDeviceUtil.moveUpParentDevList(devList);

			for (AccDevice dev : devList) {
				if(personInfoBean.getPersonList().size() > 0){
					accPersonBiz.setPersonToDev(dev, personInfoBean.getPersonList());
					if(personInfoBean.getBioTemplateList().size() > 0){
						accPersonBiz.setBioTemplateToDev(dev, personInfoBean.getBioTemplateList(),"acc",dev.getParentDevice() != null);
					}

					setLevelToDev(dev, devLevelList, personInfoBean.getPersonList());
				}
			}
		}
	}

	@Override
	public int addPersonLevel(String levelIds, String personIds) {
		try {
			if (StringUtils.isNotBlank(levelIds) && StringUtils.isNotBlank(personIds)) {
				addLevelByParamIds(personIds, levelIds,"person");
				AccPersonInfoBean personInfoBean = getPersonByIds(personIds);
				this.setPersonLevelToDev(levelIds, personInfoBean);
			}
			return BaseConstUtil.SUCCESS;
		} catch (Exception e) {
			logger.error("exception", e);
			throw new RuntimeException(e);
		}

	}
	
	@Override
	public int immeUpdatePersonLevel(String personId, String addAccLevelIds,
			String delAccLevelIds) {
		// Order matters here. Device lists for both level sets are captured first, then the links
		// are changed (delete, then add), and only then is person data reloaded. Devices of
		// removed levels get a deletion limited to those levels' door masks, followed by a re-send
		// of the remaining authorizations. Devices of added levels get persons, templates and
		// authorizations. Any exception returns FAILED.
		try {
			ProcessUtil processUtil = new ProcessUtil();
			processUtil.beginProcess("${common_progress_searchDev}<br/>");
			processUtil.beginProcess("${common_progress_searchDevFinish}<br/>");

			List<AccDevice> addDevList = new ArrayList<>();
			List<AccDevice> delDevList = new ArrayList<>();
			if(delAccLevelIds != null && !"".equals(delAccLevelIds)){
				// The devices of the removed levels are looked up before delBatchLevel removes the
				// person's links.
				delDevList = getDevByLevel(delAccLevelIds);
				delBatchLevel( delAccLevelIds,personId);
				processUtil.beginProcess("${common_progress_searchDelDevLevel}<br/>");
			}

			if(addAccLevelIds!= null && !"".equals(addAccLevelIds)){
				addDevList = getDevByLevel(addAccLevelIds);

				//处理多门版权控时，门对应的默认父设备
				AccDeviceUtil.moveUpParentDevList(addDevList);
				
				addLevelByParamIds(personId,addAccLevelIds,"person");
				processUtil.beginProcess("${common_progress_searchSendDevLevel}<br/>");
			}

			AccPersonInfoBean personInfoBean = this.getPersonByIds(personId);
			if(personInfoBean.getPersonList().size() > 0 || personInfoBean.getBioTemplateList().size() > 0){
				List<AccPersonOptBean> personInfoList = personInfoBean.getPersonList();
				String devProcessName = "";

				if(delDevList.size() > 0){
					Map<String, Collection<String>> delParamMap = setLevelMap(personInfoList);
					// devLevelMap limits deletion to pin,mask keys for the doors of the removed
					// levels on each device.
					Map<String,List<Object>> devLevelMap =getDevLevelByIds(delAccLevelIds);
					for (int i = 0; i < delDevList.size(); i++) {
						AccDevice dev = delDevList.get(i);
						int total = (int) (i *100.0/delDevList.size());
						total = total == 100 ? 99 : total;
						devProcessName = String.format(PageUtil.i18n("${common_progress_devProgress}"),dev.getAlias());
						processUtil.setProcess(processUtil.new ProcessBean(50,total,"${common_progress_proPersonCmd}<br/>",devProcessName));
						this.delPersonLevelFromDev(dev, delParamMap,devLevelMap);
						this.setLevelToDev(dev, delParamMap.get("id"));
						processUtil.setProcess(processUtil.new ProcessBean(100,total,"${common_progress_proPersonCmdFinish}<br/>",devProcessName));
						// A one-second pause between devices; an InterruptedException falls into
						// the outer catch and returns FAILED.
						Thread.sleep(1000);
					}
				}

				if(addDevList.size() > 0){
					// Device-level rows for the added levels are fetched once and filtered per
					// device inside setLevelToDev.
					List<Object[]> devLevelList = dao.getDevLevel(addAccLevelIds);
					for (int i = 0; i < addDevList.size(); i++) {
						AccDevice dev = addDevList.get(i);
						int total = (int) (i *100.0/addDevList.size());
						total = total == 100 ? 99 : total;
						devProcessName = String.format(PageUtil.i18n("${common_progress_devProgress}"), dev.getAlias());
						processUtil.setProcess(processUtil.new ProcessBean(25,total,"${common_progress_proPersonCmd}<br/>",devProcessName));
						accPersonBiz.setPersonToDev(dev, personInfoList);
						accPersonBiz.setBioTemplateToDev(dev, personInfoBean.getBioTemplateList(),"acc",dev.getParentDevice() != null);
						processUtil.setProcess(processUtil.new ProcessBean(50,total,"${common_progress_proPersonCmdFinish}<br/>",devProcessName));
						processUtil.setProcess(processUtil.new ProcessBean(75,total,"${common_progress_proLevelCmd}<br/>",devProcessName));
						this.setLevelToDev(dev, devLevelList, personInfoList);
						processUtil.setProcess(processUtil.new ProcessBean(100,total,"${common_progress_proLevelCmdFinish}<br/>",devProcessName));

						Thread.sleep(1000);
					}
				}
			}
			processUtil.finishProcess("${common_progress_finish}");
			return BaseConstUtil.SUCCESS;
		} catch (Exception e) {
			logger.error("exception",e);
			return BaseConstUtil.FAILED;
		}
	}

	@Override
	public int immeDelPersonLevel(String levelIds, String personIds) {
		try {
			if(!"".equals(levelIds) && levelIds != null && !"".equals(personIds) && personIds != null){
				Map<String,Object> personParamMap = new HashMap<String,Object>();
				personParamMap.put("id", personIds);
				List<AccPersonOptBean> personInfoList = getPersonByIds(personParamMap);
				delBatchLevel(levelIds,personIds);
				Map<String, Collection<String>> personInfoMap = setLevelMap(personInfoList);
				delPersonLevelFromDev(levelIds,personInfoMap);
			}

			return BaseConstUtil.SUCCESS;
		} catch (Exception e) {
			logger.error("exception", e);
			return BaseConstUtil.FAILED;
		}
	}
	
	
	/**
	 * For each device of the levels, deletes the persons' level data with no mask filter, then
	 * re-sends the authorizations they still hold on that device.
	 */
	public void delPersonLevelFromDev(String levelIds,Map<String, Collection<String>> personParamMap) throws Exception{
		List<AccDevice> devList = getDevByLevel(levelIds);
		for (AccDevice dev : devList) {
			delPersonLevelFromDev(dev, personParamMap,null);
			this.setLevelToDev(dev, personParamMap.get("id"));
		}
	}

	/**
	 * Collects distinct ids and pins, finds every level those persons belong to, and, when
	 * isDelData is set, removes their level links in the database. It then cleans every device of
	 * those levels. Persons with no level cause no device work. Errors return FAILED.
	 */
	public int immeDelPersonLevel(List<AccPersonOptBean> personInfoList,boolean isDelData) {
		try {
			if(personInfoList != null && personInfoList.size() > 0){
				Set<String> personIdSet = new HashSet<String>();
				Set<String> pinSet = new HashSet<String>();
				for (AccPersonOptBean personInfo : personInfoList) {
					personIdSet.add(personInfo.getId());
					pinSet.add(personInfo.getPin());
				}
				String personIds=ConverterUtil.collConvertStr(personIdSet);
				List<Integer> levelIdList=getPersonLevelId(personIds);
				
				if(levelIdList.size()>0){
					if(isDelData){
						delLevelPersonByIds(personIds);						
					}
					Map<String, Collection<String>> personParamMap = new HashMap<String,Collection<String>>();
					personParamMap.put("id", personIdSet);
					personParamMap.put("pin", pinSet);
					delPersonLevelFromDev(ConverterUtil.collConvertStr(levelIdList), personParamMap);
				}
			}
			return BaseConstUtil.SUCCESS;
		} catch (Exception e) {
			logger.error("exception", e);
			return BaseConstUtil.FAILED;
		}
	}

	@Override
	public void immeDelPersonLevel(Map<String, String> personOptMap) {
		String paramName = "id";
		if(personOptMap.containsKey("pin")){
			paramName = "pin";
		}

		Map<String, Object> personParamMap = new HashMap<>();
		personParamMap.put(paramName, personOptMap.get(paramName));
		List<AccPersonOptBean> personInfoList = this.getPersonByIds(personParamMap);
		if(personInfoList.size() > 0){
			boolean delData = !personOptMap.containsKey("delData");
			immeDelPersonLevel(personInfoList,delData);
			accFirstOpenBiz.delFirstOpenFromDev(personInfoList);
		}
	}

	@Override
	public void immeDelLevel(String levelIds) {
		if(!"".equals(levelIds) && levelIds != null){
			ProcessUtil rateUtil = new ProcessUtil();
			rateUtil.beginProcess("${common_progress_proLevel}<br/>");
			String[] ids = levelIds.split(",");
			for (String levelId : ids) {
				List<Object> personIdList = getPersonIdByLevelId(levelId);
				if(personIdList.size() > 0){
					List<AccDevice> devList = getDevByLevel(levelId);
					delLevelPersonByLevelIds(levelId);
					Map<String, Object> personParamMap = new HashMap<>();
					personParamMap.put("idList", personIdList);
					List<AccPersonOptBean> personInfoList = getPersonByIds(personParamMap);
					Map<String, Collection<String>> personInfoMap = this.setLevelMap(personInfoList);
					// total is passed as twice the device count, while the per-device step values
					// are fixed at 50 and 100.
					int total = devList.size() * 2;
					String devProcessName = "";
					for (AccDevice dev : devList) {
						devProcessName = String.format(PageUtil.i18n("${common_progress_devProgress}"),dev.getAlias());
						rateUtil.setProcess(rateUtil.new ProcessBean(50,total,"${common_progress_delLevel}<br/>",devProcessName));
						this.delPersonLevelFromDev(dev, personInfoMap,null);
						this.setLevelToDev(dev, personInfoMap.get("id"));
						rateUtil.setProcess(rateUtil.new ProcessBean(100,total,"${common_progress_delLevelFinish}<br/>",devProcessName));
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							logger.error("Exception:", e);
						}
					}
				}
			}

			this.deleteByIds(ids);
			rateUtil.finishProcess("${common_progress_finish}");
		}
	}
	
	
	@Override
	public void immeAddLevelDoor(String levelId, String doorIds,boolean changeLevel) {
		ProcessUtil rateUtil = new ProcessUtil();
		rateUtil.beginProcess("${common_progress_proLevel}<br/>");
		if(!"".equals(doorIds) && !"".equals(levelId) && changeLevel){
			List<AccDevice> devList = getDeviceByDoorId(doorIds);
			//处理多门版权控时，门对应的默认父设备
			AccDeviceUtil.moveUpParentDevList(devList);

			List<Object> personIdList = this.getPersonIdByLevelId(levelId);
			if(personIdList.size() > 0){
				List<Object> tempPersonIdList = new ArrayList<>();

				int total;
				for (int i = 0; i < devList.size(); i++) {
					total = (int) (i * 100.0/devList.size());
					total = total == 100 ? 99 : total;
					int currentProcess=0;
					for (Object pid : personIdList) {
						tempPersonIdList.add(pid);
						currentProcess++;
						int percentage = (int) (currentProcess * 100.0/personIdList.size());
						//每888人处理一次
						if(tempPersonIdList.size() % 888 == 0){
							logger.info("handle person ids："+tempPersonIdList.toString());
							handleLevelAddDoor(rateUtil, tempPersonIdList, devList.get(i), total, percentage);
							tempPersonIdList = new ArrayList<>();
						}
					}
					if(tempPersonIdList.size() > 0){
						logger.info("handle person ids："+tempPersonIdList.toString());
						handleLevelAddDoor(rateUtil, tempPersonIdList, devList.get(i), total, (int)(currentProcess*100.0/personIdList.size()));
						tempPersonIdList = new ArrayList<>();
					}
				}
			}
		}

		rateUtil.finishProcess("${common_progress_finish}");
	}

	private void handleLevelAddDoor(ProcessUtil rateUtil, List<Object> personIdList, AccDevice dev, int total,
									int currentProcess) {
		// Pushes one batch without deleting anything first: persons in sub-batches of 2000,
		// templates in sub-batches of 400, then authorizations read again from the database
		// through the public setLevelToDev. Step messages are posted only for the device's last
		// batch, when currentProcess is 100.
		String devProcessName="";
		AccPersonInfoBean personInfoBean = getPersonByIds(ConverterUtil.collConvertStr(personIdList));
		Map<String, Collection<String>> setLevelMap = this.setLevelMap(personInfoBean.getPersonList());
		devProcessName = String.format(PageUtil.i18n("${common_progress_devProgress}"),dev.getAlias());
		if(currentProcess == 100)
			rateUtil.setProcess(rateUtil.new ProcessBean(currentProcess,total,"${common_progress_proPersonCmd}<br/>",devProcessName));

		List<AccPersonOptBean> sendPersonOptBeans = new ArrayList<>();
		List<AccPersonOptBean> allPersOptBeans = personInfoBean.getPersonList();
		for (int i = 0; i < allPersOptBeans.size(); i++) {
			sendPersonOptBeans.add(allPersOptBeans.get(i));
			//每2000人下发一次指令
			if((i+1) % 2_000 == 0){
				accPersonBiz.setPersonToDev(dev, sendPersonOptBeans);
				sendPersonOptBeans = new ArrayList<>();
			}
		}

		//如果不为空，补发剩余人员
		if(Validator.isNotNull(sendPersonOptBeans)){
			accPersonBiz.setPersonToDev(dev, sendPersonOptBeans);
		}

		List<BioTemplateBean> sendBioTempOptBeans = new ArrayList<>();
		List<BioTemplateBean> allBioTempBeans = personInfoBean.getBioTemplateList();
		for (int i = 0; i < allBioTempBeans.size(); i++) {
			sendBioTempOptBeans.add(allBioTempBeans.get(i));
			//每400指纹下发一次指令
			if((i+1) % 400 == 0){
				accPersonBiz.setBioTemplateToDev(dev, sendBioTempOptBeans,"acc",dev.getParentDevice() != null);
				sendBioTempOptBeans = new ArrayList<>();
			}
		}

		//如果不为空，补发剩余指纹
		if(Validator.isNotNull(allBioTempBeans)){
			accPersonBiz.setBioTemplateToDev(dev, sendBioTempOptBeans,"acc",dev.getParentDevice() != null);
		}

		if(100 == currentProcess)
			rateUtil.setProcess(rateUtil.new ProcessBean(currentProcess,total,"${common_progress_proPersonCmdFinish}<br/>",devProcessName));

		if(currentProcess==100)
			rateUtil.setProcess(rateUtil.new ProcessBean(currentProcess,total,"${common_progress_proLevelCmd}<br/>",devProcessName));
		setLevelToDev(dev, setLevelMap.get("id"));
		if(100==currentProcess)
			rateUtil.setProcess(rateUtil.new ProcessBean(currentProcess,total,"${common_progress_proLevelCmdFinish}<br/>",devProcessName));
		rateUtil.setProcess(rateUtil.new ProcessBean(currentProcess,total,"",devProcessName));
	}

	@Override
	public void syncTimeSegLevelToDev(String levelId) {
		try {
			ProcessUtil rateUtil = new ProcessUtil();
			rateUtil.beginProcess("${common_progress_proLevel}<br/>");
			List<Object> personIdList=getPersonIdByLevelId(levelId);
			String personIds = ConverterUtil.collConvertStr(personIdList);
			AccPersonInfoBean personInfoBean = getPersonByIds(personIds);
			Map<String, Collection<String>> setLevelMap = this.setLevelMap(personInfoBean.getPersonList());

			List<AccDevice> devList = getDevByLevel(levelId);

			//处理多门版权控时，门对应的默认父设备,保存父设备 父对象
			AccDeviceUtil.moveUpParentDevList(devList);

			int total = devList.size() * 4;
			String devProcessName="";
			for (AccDevice dev : devList) {
				devProcessName = String.format(PageUtil.i18n("${common_progress_devProgress}"),dev.getAlias());
				rateUtil.setProcess(rateUtil.new ProcessBean(25,total,"${common_progress_delLevel}<br/>",devProcessName));

				this.delPersonLevelFromDev(dev, setLevelMap,null);

				rateUtil.setProcess(rateUtil.new ProcessBean(50,total,"${common_progress_proPersonCmd}<br/>",devProcessName));
				accPersonBiz.setPersonToDev(dev, personInfoBean.getPersonList());
				accPersonBiz.setBioTemplateToDev(dev, personInfoBean.getBioTemplateList(),"acc",dev.getParentDevice() != null);

				rateUtil.setProcess(rateUtil.new ProcessBean(75,total,"${common_progress_proLevelCmd}<br/>",devProcessName));
				this.setLevelToDev(dev, setLevelMap.get("id"));
				rateUtil.setProcess(rateUtil.new ProcessBean(100,total,"${common_progress_proLevelCmdFinish}<br/>",devProcessName));
				
				Thread.sleep(1000);
			}
			rateUtil.finishProcess("${common_progress_finish}");
		} catch (Exception e) {
			logger.error("exception",e);
		}
		
	}

	@Override
	public List<Object> filterDoorOrAuxInOutByUser(){
		return accFilterBiz.filterDoorOrAuxInOutByUser(AccDoor.class);
	}
	@Override
	public AccPerson getAccPerson(String id) {
		return accPersonBiz.get(Integer.parseInt(id));
	}
	@Override
	public JSONObject getPersonLevel(String personId,String levelName,String selectValue) {
		try{
			Map<Integer, String> personLevelId = new HashMap<Integer, String>();
			if (personId != null && !"".equals(personId)) {
				List<Integer> levelIdList = getPersonLevelId(personId);
				for (Integer levelId : levelIdList) {
					personLevelId.put(levelId, "");
				}
			}else if(selectValue!=null && !"".equals(selectValue)){
					String[] levelGroup = selectValue.split(",");
					for(int i=0;i<levelGroup.length;i++){
						personLevelId.put(Integer.parseInt(levelGroup[i]), "");
				}
			}
			List<Object[]> allLevel = null;
			List<Object> levelList = new ArrayList<Object>();
			AuthUser user = AuthPermUtil.getCurrentUser();
			Map<String, String> accDoorMap = new HashMap<String, String>();
			List<AccLevel> accLevelList = this.getAll();
			//非超级用户只能看到门全部在其权限范围内的权限组
			if(!user.getIsSuperuser()){
				List<Object> objectList = filterDoorOrAuxInOutByUser();
				for(Object object:objectList){
					AccDoor accDoor = (AccDoor) object;
					accDoorMap.put(accDoor.getName(), accDoor.getName());
				}
				for(int i=0;i<accLevelList.size();i++){
					boolean isAdd = true;
					Set<AccDoor> accDoorSet = accLevelList.get(i).getAccDoorSet();
					for(AccDoor accDoor:accDoorSet){
						if(!accDoorMap.containsKey(accDoor.getName())){
							isAdd = false;
						}
					}
					if(isAdd){
						levelList.add(accLevelList.get(i).getId());
					}
				}
			}else{
				for(int i=0;i<accLevelList.size();i++){
					levelList.add(accLevelList.get(i).getId());
				}
			}
			// The id list starts with "-1", so it is never empty; levels 2 and 5 give "-1,2,5".
			String fiterLevelIds="-1";
			// Ids from selectValue are added even when the door filter excluded them, so levels
			// already chosen still appear.
			if(selectValue!=null && !"".equals(selectValue)){
				String[] levelGroup = selectValue.split(",");
				for(int i=0;i<levelGroup.length;i++){
					levelList.add(Integer.parseInt(levelGroup[i]));
				}
			}
			for(int i=0;i<levelList.size();i++){
				fiterLevelIds += "," + levelList.get(i);
			}
			allLevel = dao.getLevelIdAndName(levelName,fiterLevelIds);
			JSONObject actionObject = new JSONObject();
			JSONArray selected = new JSONArray();
			JSONArray unSelected = new JSONArray();
			JSONArray temp = null;
			for(Object[] level:allLevel){
				temp = new JSONArray();
				temp.put(level[0]);
				temp.put(level[1]);
				// Selection uses containsKey with the DAO's id value, so it matches only if that
				// value is an Integer equal to the stored key.
				if(personLevelId.containsKey(level[0])){
					selected.put(temp);
				}else{
					unSelected.put(temp);
				}
			}
			actionObject.put("selected", selected);
			actionObject.put("unSelected",unSelected);
			return actionObject;
		}catch(Exception e){
			throw new RuntimeException(e);
		}
	}

	@Override
	public List<AccLevel> getLevelByLevelTypeAndId(Integer[] idsArr) {
		return dao.getLevelByLevelTypeAndId(idsArr);
	}


	@Override
	public Long getLevelDoorCount(Integer levelId) {
		return dao.getLevelDoorCount(levelId, false);
	}

	@Override
	public AccLevel getLevelByName(String name) {
		return dao.findUniqueBy("name",name);
	}


	@Override
	public List<Integer> getPersonIdsByLevelId(Integer levelId) {
		List<Object> personIdList = dao.getPersonIdByLevelId(levelId.toString());
		List<Integer> ids=new ArrayList<Integer>();
		for (Object object : personIdList) {
			ids.add(Integer.valueOf(object.toString()));
		}
		return ids;
	}

	@Override
	public List<Integer> getLevelIdByPersonId(Integer id) {
		// id is an Integer, so the formatted SQL contains only its decimal value.
		String sql="select level_id from acc_level_person where person_id=%s";
		List<Object> levelIdList = this.findBySQL(String.format(sql,id));
		List<Integer> ids=new ArrayList<Integer>();
		for (Object object : levelIdList) {
			ids.add(Integer.valueOf(object.toString()));
		}
		return ids;
	}

	@Override
	public Boolean checkAddCard(String levelId, String pins) {
		/**
		 * 同一个权限人员中有人员不支持人员多卡，并且操作人员中有卡，则不能增加卡号。
		 */
		boolean allowAddCard = true;
		if(Validator.isNotNull(persCardbiz.findIn("person.pin",pins.split(",")))) {
			List<AccDevice> devList = getDevByLevel(levelId.toString());
			for(AccDevice dev: devList) {
				if(accDeviceOptionBiz.getAccSupportFunListVal(dev.getId(), 7)) {
					continue;
				}else {
					allowAddCard=false;
					break;
				}
			}
		}
		return allowAddCard;
	}

	@Override
	public void setLevelToDevAsReader(AccDevice device) {
		AccReader accReader=accReaderBiz.get(device.getWgReaderId());
		if(accReader!=null) {
			delLevelByDevId(device.getId());
			List<AccLevel> levelList = dao.getLevelByDoorId(accReader.getDoor().getId());
			List<Integer> doorIdList=accDoorBiz.getIdByDevId(device.getId());
			for(AccLevel level:levelList) {
				this.addLevelByParamIds(BaseStringUtil.join(doorIdList, ","), level.getId().toString(), "door");
				this.immeAddLevelDoor(level.getId().toString(), BaseStringUtil.join(doorIdList, ","),true);
				this.setPersonAuthorizeToDev(level, device);
			}
		}

	}

	@Override
	public void delLevelByDevId(Integer devId) {
		List<AccLevel> levelList = dao.getLevelByDevId(devId);
		for(AccLevel level:levelList) {
			List<Integer> doorIdList=accDoorBiz.getIdByDevId(devId);
			this.immeDelLevelDoor(level.getId().toString(), BaseStringUtil.join(doorIdList, ","));
		}
	}
	
	@Override
	public List<AccLevel> getLevelByIds(String levelIds) {
    	// The comma list is parsed into integers, and the levels are loaded in one findIn query.
    	List<Integer> accLevelIds = StringUtil.<Integer> stringToList(levelIds);
    	return dao.findIn("id", accLevelIds);
	}

	@Override
	public List<Integer> getDoorIdsAsWGReaderByDoorIdAndLevelId(List<Integer> doorIdList, Integer levelId) {
		return dao.getDoorIdsAsWGReaderByDoorIdAndLevelId(doorIdList,levelId);
	}

}
