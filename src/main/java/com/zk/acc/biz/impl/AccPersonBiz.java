/*
 * Keeps access-control person data in step between the database and the access devices, in both
 * directions. On upload, push text arrives as tab-separated key=value lines or comma-separated
 * rows and is parsed into maps or beans. Person records are split into inserts and updates and
 * written as person rows, then card rows, then access extension rows. Biometric templates and
 * photos are saved through the template biz or written as files. On download, command objects are
 * built per person, wrapped in a BllCmdDigest for the target device and sent through the
 * device-command biz. Card number radix and optional fields are adapted to the features each
 * device reports. A list of conflicting card numbers is handed back to the caller through Redis,
 * keyed by command id.
 */
package com.zk.acc.biz.impl;

import com.google.common.collect.Maps;
import com.zk.acc.bean.AccPersonInfoBean;
import com.zk.acc.bean.AccPersonOptBean;
import com.zk.acc.biz.IAccCombOpenPersonBiz;
import com.zk.acc.biz.IAccDevCmdBiz;
import com.zk.acc.biz.IAccDeviceBiz;
import com.zk.acc.biz.IAccDeviceOptionBiz;
import com.zk.acc.biz.IAccGlobalApbBiz;
import com.zk.acc.biz.IAccLevelBiz;
import com.zk.acc.biz.IAccPersonBiz;
import com.zk.acc.dao.IAccPersonDao;
import com.zk.acc.entity.AccCombOpenPerson;
import com.zk.acc.entity.AccDevice;
import com.zk.acc.entity.AccLevel;
import com.zk.acc.entity.AccPerson;
import com.zk.acc.util.AccConstUtil;
import com.zk.acc.util.AccDataUtil;
import com.zk.acc.util.AccDeviceUtil;
import com.zk.acc.util.AccReadFileUtil;
import com.zk.acc.util.AccRedisUtil;
import com.zk.auth.util.AuthPermUtil;
import com.zk.base.util.BaseFileUtil;
import com.zk.base.util.BaseImgEncodeUtil;
import com.zk.base.util.BaseStringUtil;
import com.zk.base.util.JSONObjectUtil;
import com.zk.bll.bean.BioTemplateBean;
import com.zk.bll.bean.BllCmdDigest;
import com.zk.bll.bean.DevCQDataBean;
import com.zk.bll.bean.PersonAndCardBean;
import com.zk.bll.biz.impl.PersonBiz;
import com.zk.bll.util.BllCommonUtil;
import com.zk.cmd.biophoto.CmdBiophoto;
import com.zk.cmd.biophoto.CmdBiophotoGenerator;
import com.zk.cmd.biotemplate.CmdBiotemplateType;
import com.zk.cmd.mulcarduser.CmdMulCardUser;
import com.zk.cmd.mulcarduser.CmdMulCardUserGenerator;
import com.zk.cmd.protocol.CmdCommType;
import com.zk.cmd.protocol.CmdDigest;
import com.zk.cmd.protocol.CmdEgg;
import com.zk.cmd.user.CmdExtuser;
import com.zk.cmd.user.CmdManageAuthType;
import com.zk.cmd.user.CmdPassageAuthType;
import com.zk.cmd.user.CmdUser;
import com.zk.cmd.user.CmdUserGenerator;
import com.zk.cmd.user.CmdUserSuperAuthorize;
import com.zk.cmd.userpic.CmdUserPic;
import com.zk.cmd.userpic.CmdUserPicGenerator;
import com.zk.common.util.ConverterUtil;
import com.zk.common.util.EnvironmentUtil;
import com.zk.common.util.PropertiesUtil;
import com.zk.common.util.Validator;
import com.zk.pers.biz.IPersBioTemplateBiz;
import com.zk.pers.biz.IPersCardBiz;
import com.zk.pers.biz.IPersIssueCardBiz;
import com.zk.pers.biz.IPersPersonBiz;
import com.zk.pers.entity.PersBioTemplate;
import com.zk.pers.entity.PersCard;
import com.zk.pers.entity.PersIssueCard;
import com.zk.pers.entity.PersPerson;
import com.zk.pers.util.PersPersonUtil;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.struts2.ServletActionContext;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class AccPersonBiz extends PersonBiz<AccPerson, IAccPersonDao> implements IAccPersonBiz {
	/**
	 * The injected collaborators are shared singletons. Apart from them and the logger the class
	 * declares no fields, so each batch keeps its working state in locals and in the maps its
	 * caller passes in.
	 */
	@Autowired
	private IPersPersonBiz persPersonBiz;
	@Autowired
	private IAccDeviceBiz accDeviceBiz;
	@Autowired
	private IPersCardBiz persCardBiz;
	@Autowired
	private IAccCombOpenPersonBiz accCombOpenPersonBiz;
	@Autowired
	private IAccLevelBiz accLevelBiz;
	@Autowired
	private IAccDeviceOptionBiz accDeviceOptionBiz;
	@Autowired
	private IPersIssueCardBiz persIssueCardBiz;
	@Autowired
	private IAccGlobalApbBiz accGlobalApbBiz;
	@Autowired
	private IAccDevCmdBiz accDevCmdBiz;
	@Autowired
	private IPersBioTemplateBiz persBioTemplateBiz;
	/**
	 * Hands the access-specific option bean to the inherited deviceOptionBiz field, which every
	 * BllCmdDigest built in this class receives. The accDeviceOptionBiz field has the same
	 * interface type and is the one used for feature lookups.
	 */
	@Autowired
	public void setDeviceOptionBiz(IAccDeviceOptionBiz accDeviceOptionBiz) {
		this.deviceOptionBiz = accDeviceOptionBiz;
	}
	/**
	 * Fills the inherited devCmdBiz from the IAccDevCmdBiz bean. The delete methods and the two
	 * bio-photo senders go through devCmdBiz, while the other senders use the accDevCmdBiz field,
	 * which is injected from the same interface type.
	 */
	@Autowired
	public void setDevCmdBiz(IAccDevCmdBiz accDevCmdBiz) {
		this.devCmdBiz = accDevCmdBiz;
	}
	private static Logger logger = Logger.getLogger(AccPersonBiz.class);

	@Override
	public short getPrivilegeById(Integer id) {
		return dao.getPrivilegeById(id);
	}

	/**
	 * alldata table=user cardno=0	pin=1	password=0	group=1	starttime=0	endtime=0 superauthorize=0 name=名#姓
	 * privilege=0 disable=	verify=0	 funswitch=00 timezone=
	 *
	 * table=templatev10		 size=1399 uid=17 pin=107463950 fingerid=3 valid= template=
	 */
	@Override
	public Map<String, Map<String, String>> getDataMapByPush(DevCQDataBean devCQDataBean) {
		// Turns a device push into field maps keyed by each record's compareKey. Each
		// CRLF-separated record is cut after the table name, its tab-separated fields are split
		// once on '=', and name and cardno get special handling. Only records whose pin passes
		// PersPersonUtil.isPersonPin are kept. Example: the record "user pin=1\tname=Ann#Lee"
		// yields {pin=1, name=Ann, lastName=Lee} before getExtendMap adds its own entries.
		String data = devCQDataBean.getData();
		// The table name serves as the regex that cuts each record, and the fields are the text
		// after its first occurrence. A record that lacks the table name leaves only one element
		// after the split, so indexing [1] throws ArrayIndexOutOfBoundsException.
		String split = devCQDataBean.getTable();

		Map<String, Map<String, String>> retMap = new HashMap<String, Map<String, String>>();

		String[] personDataArray = StringUtils.split(data.trim(), "\r\n");
		String[] fieldArr = null;
		Map<String, String> fieldMap = null;		//key为字段名称，value为字段值
		String[] keyValArr = null;
		// The property is read once per push. Only the exact value "1" turns on the conversion
		// below, and it is consulted only for card numbers that are not blank.
		String cardHex = PropertiesUtil.getValue("pers.cardHex");//0支持门禁设备显示10进制

		for (String record : personDataArray) {
			fieldArr = StringUtils.split(record.split(split)[1].trim(), "\t");
			fieldMap = new HashMap<String, String>();
			for (int i = 0, len=fieldArr.length; i < len; i++) {
				// The limit of 2 keeps any further '=' inside the value, so a value such as base64
				// template text with padding stays whole.
				keyValArr = fieldArr[i].trim().split("=", 2);		//ATT数据命令中split前会对data进行全角转换，这时，=前会多出一个空格字符
				// Keys are compared in lower case but stored exactly as sent. The later readers
				// look up lower-case keys such as "pin", "cardno" and "starttime", so they rely on
				// the device sending lower-case names.
				if ("name".equals(keyValArr[0].toLowerCase())) {
					// Only the first two '#' parts are used: "A#B#C" stores name A and lastName B,
					// and C is dropped.
					if (keyValArr[1].contains("#")) {
						fieldMap.put(keyValArr[0], keyValArr[1].split("#")[0]);
						fieldMap.put("lastName", keyValArr[1].split("#")[1]);
					} else {
						fieldMap.put(keyValArr[0], keyValArr[1]);
					}
				} else if ("cardno".equals(keyValArr[0].toLowerCase())) {
					String cardNo = keyValArr[1];
					//门禁设备显示16进制，mulcarduser表的push数据为10进制时，都需要处理成16进制制存库、更新门禁用户缓存
					// 如果门禁是16进制，数据是10进制，需要转为16进制保存
					if (split.equals("mulcarduser")) {
						// A mulcarduser number first passes through convertCardNo with arguments
						// 16 and 10. The cardHex check below then applies to every table, so with
						// cardHex "1" a mulcarduser number is converted twice, once in each
						// direction of arguments.
						cardNo = PersPersonUtil.convertCardNo(cardNo, 16, 10);
					}
					if (StringUtils.isNotBlank(cardNo) && cardHex.equals("1")) {
						fieldMap.put(keyValArr[0], PersPersonUtil.convertCardNo(cardNo, 10, 16));
					}else {
						fieldMap.put(keyValArr[0], cardNo);
					}
				} else {
					fieldMap.put(keyValArr[0], keyValArr[1]);
				}
			}
			// A record with no pin field hands null to isPersonPin, and a record that fails the
			// check is dropped without any log entry.
			if (PersPersonUtil.isPersonPin((String)fieldMap.get("pin"))) {
				// getExtendMap, inherited from PersonBiz, returns the map that is stored. Its
				// compareKey entry becomes the outer key, so when two records produce the same
				// compareKey only the later one survives.
				Map<String, String> getMap = getExtendMap(split, fieldMap);
				retMap.put(getMap.get("compareKey"), getMap);
			}
		}
		return retMap;
	}

	/**
	 * 保存门禁人员扩展数据，supportTime表示设备是否支持带时分秒的有效期
	 * @param insertData
	 * @param updateData
	 * @param supportTime
	 */
	private void accPerson(Map<String, Map<String, String>> insertData,
			Map<String, Map<String, String>> updateData, boolean supportTime,Map<String, PersPerson> persPersonMap) {
		// Writes the access extension rows for one upload. New pins are built into AccPerson
		// entities and saved in one dao call, then existing pins are merged one at a time. A null
		// or empty map skips its half, but the flush runs either way.
		if (insertData != null && insertData.size() > 0) {
			Map<String, Map<String, String>> accData  = getInsertAccPerson(insertData,supportTime);
			List<AccPerson> accPersonList = buildAccPersonData(accData,persPersonMap);
			dao.save(accPersonList);
		}
		// Flushes the inserts before the update pass, so the rows saved above reach the database
		// before updateAccPerson queries existing records by pin.
		flush();
		if (updateData != null && updateData.size() > 0) {
			Map<String, Map<String, String>> updateAccData = getUpdateAccPerson(updateData,supportTime);
			updateAccPerson(updateAccData,persPersonMap);
		}
	}

	/**
	 * 获得需要插入的门禁人员扩展数据
	 * @param insertData
	 * @param supportTime
	 * @return
	 */
	private Map<String, Map<String, String>> getInsertAccPerson(Map<String, Map<String, String>> insertData,boolean supportTime) {
		// Converts raw device fields into the neutral keys that buildAccPersonData reads, keyed by
		// pin. The device time strings are reformatted with the inherited simpleDateFormat, so
		// buildAccPersonData can parse them back with the same pattern.
		Map<String, String> curr;
		Map<String, String> temp = null;
		String startTime = null;
		String endTime = null;
		String isValidTime = null;
		Map<String, Map<String, String>> accData = new HashMap<String, Map<String, String>>();
		for (String tempKey : insertData.keySet()) {
			curr = insertData.get(tempKey);

			temp = null;
			temp = new HashMap<String, String>();

			startTime = curr.get("starttime");
			endTime = curr.get("endtime");
			isValidTime = "1";
			// validTime becomes "0" only when both ends are missing or "0". Example: starttime "0"
			// with a real endtime keeps validTime "1", and the start time alone is stored as null.
			if ((Validator.isNull(startTime) || startTime.equals("0")) && (Validator.isNull(endTime) || endTime.equals("0"))) {
				isValidTime = "0";
			}

			// Devices with DateFmtFunOn send times that include hours, minutes and seconds, which
			// AccDataUtil.transformTime reads. Other devices send date-only values, which go
			// through transformDate. A value of "0" or a blank value becomes null.
			if (!"0".equals(startTime)  && StringUtils.isNotBlank(startTime)) {
				startTime = supportTime ? simpleDateFormat.format(AccDataUtil.transformTime(startTime)) : simpleDateFormat.format(AccDataUtil.transformDate(startTime));
			} else {
				startTime = null;
			}
			if (!"0".equals(endTime) && StringUtils.isNotBlank(endTime)) {
				endTime = supportTime ? simpleDateFormat.format(AccDataUtil.transformTime(endTime)) : simpleDateFormat.format(AccDataUtil.transformDate(endTime));
			} else {
				endTime = null;
			}
			// The pin serves as both the id entry and the outer key. buildAccPersonData only
			// checks that "id" is present and then looks the person up by the outer key.
			temp.put("id", curr.get("pin"));
			temp.put("validTime", isValidTime);
			temp.put("superAuth", curr.get("superauthorize"));
			// A record without a group field gets "0". Only updateAccPerson reads
			// combopenPersonId, and it only acts on values greater than zero, so "0" means no
			// combination-open group.
			temp.put("combopenPersonId", curr.containsKey("group") ? curr.get("group") : "0");
			// Inserted rows obey global anti-passback. Rows that updateAccPerson has to create get
			// false instead, and the update map never carries this key.
			temp.put("obeyGapb","1");
			temp.put("startTime", startTime);
			temp.put("endTime", endTime);
			if(curr.containsKey("privilege")) {//有些设备使用secAdmin命令操作权限，所以没privilege字段
				temp.put("privilege", curr.get("privilege"));
			}
			// Here the check is whether the key is present. A disable key sent with a null value
			// is copied as null, whereas getUpdateAccPerson checks the value itself and falls back
			// to the default.
			if(curr.containsKey("disable")) {
				temp.put("disable", curr.get("disable"));
			}else{
				temp.put("disable", AccConstUtil.DISABLE.toString());
			}
			temp.put("delayPassage", "0");
			accData.put(curr.get("pin"), temp);
		}
		return accData;
	}

	/**
	 * 获得需要更新的门禁人员扩展数据
	 * @param updateData
	 * @param supportTime
	 * @return
	 */
	private Map<String, Map<String, String>> getUpdateAccPerson(Map<String, Map<String, String>> updateData,
			boolean supportTime) {
		// Builds the update maps the same way getInsertAccPerson builds insert maps, except that
		// it writes no obeyGapb or delayPassage entries. It also applies the disable default
		// whenever the value is null rather than only when the key is missing.
		Map<String, String> curr;
		Map<String, String> temp;
		String startTime = null;
		String endTime = null;
		String isValidTime = null;
		Map<String, Map<String, String>> updateAccData = new HashMap<String, Map<String, String>>();
		for (String tempKey : updateData.keySet()) {
			curr = updateData.get(tempKey);

			temp = new HashMap<String, String>();
			temp.put("id", curr.get("pin"));
			startTime = curr.get("starttime");
			endTime = curr.get("endtime");
			isValidTime = "1";
			if ((Validator.isNull(startTime) || startTime.equals("0")) && (Validator.isNull(endTime) || endTime.equals("0"))) {
				isValidTime = "0";
			}
			if (!"0".equals(startTime) && StringUtils.isNotBlank(startTime)) {
				startTime = supportTime ? simpleDateFormat.format(AccDataUtil.transformTime(startTime)) : simpleDateFormat.format(AccDataUtil.transformDate(startTime));
			} else {
				startTime = null;
			}
			if (!"0".equals(endTime) && StringUtils.isNotBlank(endTime)) {
				endTime = supportTime ? simpleDateFormat.format(AccDataUtil.transformTime(endTime)) : simpleDateFormat.format(AccDataUtil.transformDate(endTime));
			} else {
				endTime = null;
			}

			temp.put("validTime", isValidTime);
			temp.put("superAuth", curr.get("superauthorize"));
			// combopenPersonId is kept as text. updateAccPerson parses it with Integer.parseInt
			// and looks the group up only when the result is positive.
			temp.put("combopenPersonId", curr.containsKey("group") ? curr.get("group") : "0");
			temp.put("startTime", startTime);
			temp.put("endTime", endTime);
			if(curr.containsKey("privilege")) {					//有些设备使用secAdmin命令操作权限，所以没privilege字段
				temp.put("privilege", curr.get("privilege"));
			}
			//disable为空时取默认值
			if(curr.get("disable") != null) {
				temp.put("disable", curr.get("disable"));
			}else{
				temp.put("disable", AccConstUtil.DISABLE.toString());
			}
			updateAccData.put(curr.get("pin"), temp);
		}
		return updateAccData;
	}

	/**
	 * 处理门禁用户扩展记录：延时通行及姓名字段
	 * @return
	 */
	@Override
	public JSONObject updateExtuserRecord(Map<String, Map<String, String>> personData, String sn,int cmdId,Map<String, PersPerson> persPersonMap){
		// Applies extuser uploads: the delay-passage bit and the first and last names of each pin
		// are merged into the stored access person when they differ. The result reports
		// personData.size() as count, 0 inserts, and the number of rows actually merged as
		// updates.
		JSONObject ret = new JSONObject();
		try{
			int updateCount =  0;
			Map<String, Map<String, String>> updateAccData = new HashMap<String, Map<String, String>>();
			if (personData != null && personData.size() > 0) {
				String delayPassage = "";
				for (String tempKey : personData.keySet()) {
					Map<String, String> curr = personData.get(tempKey);
					Map<String, String> temp = new HashMap<String, String>();
					temp.put("id", curr.get("pin"));

					// The delay-passage flag is position 0 of the funswitch string as read by
					// AccDataUtil.getFunswitchByIndex. That position is where setPersonToDev
					// places the delay bit when the device has no temp-user support.
					delayPassage = AccDataUtil.getFunswitchByIndex(curr.get("funswitch"),0);
					temp.put("delayPassage", delayPassage);

					// Missing names become empty strings. updateExtPerson only writes non-blank
					// names, so an empty value never clears a stored name.
					temp.put("lastName", curr.containsKey("lastname") ? curr.get("lastname") : "");
					temp.put("firstName", curr.containsKey("firstname") ? curr.get("firstname") : "");

					updateAccData.put(curr.get("pin"), temp);
				}

				// Only pins found in persPersonMap that already have an access row can be counted.
				// New people are not created on this path.
				updateCount = updateExtPerson(updateAccData,persPersonMap);
			}

			// count is the input size even when some records were skipped as unchanged or unknown,
			// so count can exceed the update figure.
			ret.put("count", personData.size());
			ret.put("insert", 0);
			ret.put("update", updateCount);

			return ret;
		}catch(Exception e){
			throw new RuntimeException(e);
		}
	}

	/**
	 * 处理用户记录表中的数据，关键字为pin字段，可扩展字段为name、group、privilege
	 * 修改人员
	 */
	@Override
	public JSONObject insertPersonRecord(Map<String, Map<String, String>> personData, String sn,int cmdId,Map<String, PersPerson> persPersonMap,Map<String, PersCard> personCardMap,Map<String, PersCard> cardSetMap,Set<String> leavePins) {
		// Sorts uploaded user records into inserts and updates, flags card conflicts and long
		// passwords, and then writes person, card and access rows in that order. The returned JSON
		// gives the input count and the sizes of the two groups. Records skipped as leaving or
		// unchanged appear only in count.
		JSONObject ret = new JSONObject();
		try {
			Map<String, Map<String, String>> updateData = new HashMap<String, Map<String, String>>();
			Map<String, Map<String, String>> insertData = new HashMap<String, Map<String, String>>();
			ret.put("count", personData.size());
			List<String> conflictCardList = new ArrayList<>();
			// The buffer starts with the sentinel 'quote -1 quote', which is four characters long.
			// Each new pin adds ",'pin'", so the length check further down is true only when at
			// least one insert was recorded.
			StringBuffer insertPin = new StringBuffer("'-1'");

			for (String personPin : personData.keySet()) {
				Map<String, String> personMap = personData.get(personPin);
				// Pins listed in leavePins are neither inserted nor updated, and no conflict check
				// runs for them.
				if (Validator.isNotNull(personMap) && !leavePins.contains(personPin)) {
					PersPerson tempPerson = null;
					boolean updateFlag = true;
					if (Validator.isNotNull(persPersonMap.get(personPin))) {
						tempPerson = (PersPerson)persPersonMap.get(personPin);
						// checkPersonRecordIsChange returns true when the device record already
						// matches the stored name, main card and password, and such a record is
						// skipped entirely.
						if (checkPersonRecordIsChange(personCardMap,personMap,tempPerson)){
							continue;
						}
					}
					if (Validator.isNull(tempPerson)) {
						updateFlag = false;
					}

					//检验卡号冲突
					if (personMap.containsKey("cardno") && Validator.isNotNull(personMap.get("cardno"))) {
						PersCard persCard = null;
						String cardNo = personMap.get("cardno");
						if (Validator.isNotNull(personCardMap.get(cardNo))) {
							persCard = personCardMap.get(cardNo);
						}
						if(Validator.isNotNull(persCard)) {
							// A card counts as conflicting when its owner is a different person,
							// or when the uploading pin is new and the card is already issued.
							// Example: card 123 belongs to person 5 and pin 9 uploads it, so pin 9
							// is flagged "1" and 123 is added once to the conflict list.
							if((Validator.isNull(tempPerson) || persCard.getPerson().getId().intValue() != tempPerson.getId().intValue())){
								personMap.put("exceptionFlag", "1");
								if(!conflictCardList.contains(cardNo)){
									conflictCardList.add(cardNo);
								}
							}
						}
					}

					//检验设备人员密码长度，超过6位标记为2
					if(personMap.containsKey("personPwd")&&personMap.get("personPwd").length()>6){
						// This flag is set after the card check, so a record with both a
						// conflicting card and a long password ends with flag "2".
						personMap.put("exceptionFlag", String.valueOf(2));
					}

					//标记异常状态
					if (!personMap.containsKey("exceptionFlag")) {
						personMap.put("exceptionFlag", "0");
					}
					personData.put(personPin,  personMap);
					// A pin already in persPersonMap goes to updates and any other pin goes to
					// inserts. Inserted pins are also added to the quoted list that is passed to
					// insertPersonForChildTable.
					if (updateFlag) {
						updateData.put(personPin, personData.get(personPin));
					} else {
						insertData.put(personPin, personData.get(personPin));
						insertPin.append(",'").append(personPin).append("'");
					}
				}
			}

			//冲突卡号存入缓存返回前台
			if (conflictCardList.size()>0) {
				// The conflict list is cached per command id, so the caller can show the
				// conflicting cards for this upload.
				setConflictCardToCache(conflictCardList, cmdId);
			}

			ret.put("insert", insertData.size());
			ret.put("update", updateData.size());

			// persPersonOper and persCard, both inherited, receive the same persPersonMap that
			// accPerson reads next. buildAccPersonData and updateAccPerson only handle pins that
			// have a PersPerson in that map, so the person pass runs first.
			persPersonOper(insertData, updateData, persPersonMap);
			persCard(insertData, updateData, persPersonMap, cardSetMap);
			boolean supportTime = false;
			// An unknown serial number leaves supportTime false, so times from that device are
			// read as dates without a time part.
			AccDevice dev = accDeviceBiz.findUniqueByProperty("sn", sn);
			if(dev!=null){
				supportTime = accDeviceOptionBiz.isSupportFun(dev.getSn(), "DateFmtFunOn");
			}
			// Runs after the person and card passes. The maps now carry exceptionFlag, but the
			// access pass reads only the time, group, privilege and disable fields.
			accPerson(insertData, updateData, supportTime,persPersonMap);

			// Example: one new pin 7 makes the buffer "'-1','7'", which is longer than four
			// characters, so the child-table insert runs with that list.
			if(insertPin.toString().length() > 4){
				persPersonBiz.insertPersonForChildTable(insertPin.toString(), "acc");
			}

			return ret;
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 检查设备上传的人员记录与系统人员数据是否一致，一致时返回true
	 * @param personCardMap
	 * @param personMap
	 * @param tempPerson
	 * @return
	 */
	private boolean checkPersonRecordIsChange(Map<String,PersCard> personCardMap,Map<String, String> personMap, PersPerson tempPerson) {
		// Compares name, main card and password, treating missing values as empty strings. A true
		// result means the upload changes nothing.
		String name = tempPerson.getName() == null ? "" : tempPerson.getName();
		String checkName = personMap.get("name") == null ? "" : personMap.get("name");
		// A device card value of "0" means no card and is compared as an empty string.
		String checkCardNo = (personMap.get("cardno") != null && !personMap.get("cardno").equals("0")) ? personMap.get("cardno") : "";
		String cardNo = "";
		//辅卡不需要比对，卡号取不到辅卡号
		if (personCardMap.get(checkCardNo) != null && personCardMap.get(checkCardNo).getCardType().shortValue() == 0 && personCardMap.get(checkCardNo).getPerson().getPin().equals(tempPerson.getPin())) {
			cardNo = personCardMap.get(checkCardNo).getCardNo();
		}
		String personPwd = tempPerson.getPersonPwd() == null ? "" : tempPerson.getPersonPwd();
		String checkPersonPwd = personMap.get("personPwd") == null ? "" : personMap.get("personPwd");
		// Example: a device sends name Ann, cardno 0 and no password, and the stored person is Ann
		// with no password. All three values compare equal, so the method returns true and the
		// record is skipped.
		if (cardNo.equals(checkCardNo) && personPwd.equals(checkPersonPwd) && name.equals(checkName)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * 冲突卡存入缓存
	 * @param conflictCardList
	 * @param cmdId
	 */
	private void setConflictCardToCache(List<String> conflictCardList,int cmdId){
		// Joins the card numbers with commas and drops the trailing comma. Example: ["123","456"]
		// is stored as "123,456".
		StringBuffer conflictCardNo = new StringBuffer("");
		for(String cardNo:conflictCardList){
			conflictCardNo.append(cardNo).append(",");
		}
		// The key embeds the command id, e.g. QUERY_ACC_CONFLICT_CARD_CMDID_15, so separate
		// uploads do not overwrite each other's lists. An empty list would store an empty string,
		// but both callers only call with a non-empty list.
		AccRedisUtil.set(String.format("QUERY_ACC_CONFLICT_CARD_CMDID_%s", cmdId),conflictCardNo.length()>0?conflictCardNo.substring(0, conflictCardNo.length()-1):"");
	}

	/**
	 * 根据人员编号获取门禁人员，按人员id去重
	 * @param pinSet
	 * @return
	 */
	private Map<Integer,AccPerson> getAccPersonByPin(Set<String> pinSet){
		// Runs one dao query per pin and indexes the AccPerson rows by person id. When several
		// queries return the same id, the first one found is kept.
		Map<Integer,AccPerson> accPersonMap = new HashMap<Integer,AccPerson>();
		List<String> personPinList = new ArrayList<>();
		personPinList.addAll(pinSet);
		List<AccPerson> allPersonList = new ArrayList<>();
		for(String str :personPinList){
			List<AccPerson> personList = dao.getAccPersonByPin(str);
			if(personList.size()>0){
				allPersonList.addAll(personList);
			}
		}
		for(AccPerson person:allPersonList){
			if(!accPersonMap.containsKey(person.getId())){
				accPersonMap.put(person.getId(), person);
			}
		}
		return accPersonMap;
	}

	/**
	 * 新增门禁人员数据.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List<AccPerson> buildAccPersonData(Map<String, Map<String, String>> accPersonMap,Map<String, PersPerson> persPersonMap) {
		// Builds transient AccPerson entities from the maps of getInsertAccPerson. A key without
		// an "id" entry, or whose pin is missing from persPersonMap, is skipped without error.
		// Each new row reuses the person's id as its own id.
		List<AccPerson> accPersonList = new ArrayList<AccPerson>();
		try {
			Set<String> keySet = accPersonMap.keySet();
			for (String key : keySet) {
				Map<String, String> fieldMap = accPersonMap.get(key);
				AccPerson accPerson = new AccPerson();

				if (fieldMap.containsKey("id")) {
					PersPerson persPerson = null;
					// The outer key, which is the pin, is used for the lookup rather than the id
					// value in the map. The two are equal for maps built by getInsertAccPerson.
					if ((Validator.isNotNull(persPersonMap.get(key)))) {
						persPerson = (PersPerson)persPersonMap.get(key);
					}
					if(Validator.isNotNull(persPerson)){
						accPerson.setId(persPerson.getId());
						accPerson.setPerson(persPerson);

						if (fieldMap.containsKey("validTime")) {
							// Only the literal "1" means true for validTime, obeyGapb and disable;
							// any other text, including "true", gives false.
							accPerson.setIsSetValidTime(fieldMap.get("validTime").equals("1"));
						}
						if (fieldMap.containsKey("superAuth")) {
							// getSuperAuthValue turns the uploaded text into a short. A blank
							// value falls back to the ordinary passage type.
							if(StringUtils.isNotBlank(fieldMap.get("superAuth"))){
								accPerson.setSuperAuth(getSuperAuthValue(fieldMap.get("superAuth")));
							}else{
								accPerson.setSuperAuth((CmdPassageAuthType.ORDINARY).value());
							}

						}
						if (fieldMap.containsKey("obeyGapb")) {
							accPerson.setIsObeyGapb(fieldMap.get("obeyGapb").equals("1"));
						}
						// The stored strings were produced by the same simpleDateFormat, so
						// parsing them round-trips. A ParseException here is rethrown as
						// RuntimeException and rolls the batch back.
						if (fieldMap.containsKey("startTime")) {
							accPerson.setStartTime(Validator.isNotNull(fieldMap.get("startTime")) ? simpleDateFormat.parse(fieldMap.get("startTime")) : null);
						}
						if (fieldMap.containsKey("endTime")) {
							accPerson.setEndTime(Validator.isNotNull(fieldMap.get("endTime")) ? simpleDateFormat.parse(fieldMap.get("endTime")) : null);
						}

						if (fieldMap.containsKey("disable")) {
							accPerson.setDisabled(fieldMap.get("disable").equals("1"));
						}
						if(fieldMap.containsKey("privilege")) {//有些设备使用secAdmin命令操作权限，所以没privilege字段
							//修改门禁主机权限
							Short privilege = Short.parseShort(StringUtils.isNotBlank(fieldMap.get("privilege")) ? fieldMap.get("privilege") : "0");
							accPerson.setPrivilege(privilege);
							if (CmdManageAuthType.getManageAuthTypeByValue(privilege)==null){
								accPerson.setPrivilege(Short.valueOf("0"));
							}
						}
						// New rows always start with delay passage off. Its actual value arrives
						// through the separate extuser upload that updateExtuserRecord handles.
						accPerson.setDelayPassage(false);

						accPersonList.add(accPerson);
					}
				}
			}
			return accPersonList;
		} catch (ParseException e) {
			throw new RuntimeException(e);
		}
	}

	@Override
	public void updateAccPerson(Map<String, Map<String, String>> accPersonMap,Map<String, PersPerson> persPersonMap) {
		// Merges the maps from getUpdateAccPerson into existing access rows. The rows are loaded
		// in one pass up front, and a row is created when the person has none yet. Fields absent
		// from a map keep their stored values, except delayPassage, which is reset to false on
		// every merge.
		try {
			Set<String> keySet = accPersonMap.keySet();
			AccPerson accPerson;
			// Rows are loaded for every pin in persPersonMap, not just for the keys being updated.
			// Each loaded row is then matched by person id.
			Map<Integer,AccPerson> accAllPersonMap = getAccPersonByPin(persPersonMap.keySet());
			PersPerson persPerson;
			for (String key : keySet) {
				Map<String, String> fieldMap = accPersonMap.get(key);

				if (fieldMap.containsKey("id")) {
					persPerson = null;
					if ((Validator.isNotNull(persPersonMap.get(key)))) {
						persPerson = (PersPerson)persPersonMap.get(key);
					}
					if(Validator.isNotNull(persPerson)){
						//根据人员id查询已保存的门禁人员
						accPerson = accAllPersonMap.get(persPerson.getId());
						// A person with no access row yet gets one here, and it does not obey
						// global anti-passback, unlike rows created on the insert path.
						if(Validator.isNull(accPerson)){
							accPerson = new AccPerson();
							accPerson.setId(persPerson.getId());
							accPerson.setPerson(persPerson);
							accPerson.setIsObeyGapb(false);
						}
						if (fieldMap.containsKey("validTime")) {
							accPerson.setIsSetValidTime(fieldMap.get("validTime").equals("1"));
						}

						// A blank superAuth leaves the stored value unchanged, unlike the insert
						// path, which resets it to ordinary.
						if (fieldMap.containsKey("superAuth") && StringUtils.isNotBlank(fieldMap.get("superAuth"))) {
							accPerson.setSuperAuth(getSuperAuthValue(fieldMap.get("superAuth")));
						}

						// A group is attached only when the id is positive and the group exists. A
						// group id of 0, or one that is not found, leaves the current group
						// untouched rather than clearing it.
						if (fieldMap.containsKey("combopenPersonId") && Validator.isNotNull(fieldMap.get("combopenPersonId"))) {
							int combopenPersonId = Integer.parseInt(fieldMap.get("combopenPersonId"));
							if(combopenPersonId > 0){
								AccCombOpenPerson accCombOpenPerson = accCombOpenPersonBiz.get(combopenPersonId);
								if(Validator.isNotNull(accCombOpenPerson)){
									accPerson.setAccCombOpenPerson(accCombOpenPerson);
								}
							}
						}

						if (fieldMap.containsKey("startTime")) {
							accPerson.setStartTime(Validator.isNotNull(fieldMap.get("startTime")) ? simpleDateFormat.parse(fieldMap.get("startTime")) : null);
						}
						if (fieldMap.containsKey("endTime")) {
							accPerson.setEndTime(Validator.isNotNull(fieldMap.get("endTime")) ? simpleDateFormat.parse(fieldMap.get("endTime")) : null);
						}

						//修改门禁主机权限
						if(fieldMap.containsKey("privilege")) {				//有些设备使用secAdmin命令操作权限，所以没privilege字段
							// The privilege is parsed as-is, with no blank default and no
							// CmdManageAuthType check, unlike buildAccPersonData.
							accPerson.setPrivilege(Short.parseShort(fieldMap.get("privilege")));
						}
						if (fieldMap.containsKey("disable")) {
							accPerson.setDisabled(fieldMap.get("disable").equals("1"));
						}

						accPerson.setDelayPassage(false);
						// Each person is merged individually inside the surrounding transaction.
						merge(accPerson);
					}

				}
			}
		} catch (ParseException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 更新扩展数据
	 * @param updateAccData
	 * @return
	 */
	private int updateExtPerson(Map<String, Map<String, String>> updateAccData,Map<String, PersPerson> persPersonMap) {

		// Writes extuser changes into existing access rows only; pins without a stored AccPerson
		// are skipped. The return value counts just the rows that checkExtUserIsChange reported as
		// different, which is the update figure updateExtuserRecord reports.
		Map<String, String> fieldMap;
		AccPerson accPerson;
		PersPerson persPerson;
		int updateCount = 0;
		Set<String> keySet = updateAccData.keySet();
		for (String key : keySet) {
			fieldMap = updateAccData.get(key);
			if(Validator.isNotNull(fieldMap)){
				if (fieldMap.containsKey("id")) {
					persPerson = null;
					if ((Validator.isNotNull(persPersonMap.get(key)))) {
						persPerson = (PersPerson)persPersonMap.get(key);
					}
					if(Validator.isNotNull(persPerson)){
						accPerson = get(persPerson.getId());
						// get loads the access row by person id. The change check runs before any
						// setter, so unchanged rows are neither counted nor merged.
						if(Validator.isNotNull(accPerson) && checkExtUserIsChange("1".equals(fieldMap.get("delayPassage")), fieldMap.get("lastName"), fieldMap.get("firstName"), accPerson)){
							if (fieldMap.containsKey("delayPassage")) {
								accPerson.setDelayPassage("1".equals(fieldMap.get("delayPassage")));
							}
							// Blank names leave the stored person names as they are. Because of
							// this, a change detected only because the device sent an empty name
							// still counts as an update, but alters only delayPassage.
							if (fieldMap.containsKey("lastName") && StringUtils.isNotBlank(fieldMap.get("lastName"))) {
								accPerson.getPerson().setLastName(fieldMap.get("lastName"));
							}
							if (fieldMap.containsKey("firstName") && StringUtils.isNotBlank(fieldMap.get("firstName"))) {
								accPerson.getPerson().setName(fieldMap.get("firstName"));
							}
							// The names are set on the linked PersPerson through
							// accPerson.getPerson(), and merge is called on the access row.
							updateCount++;
							merge(accPerson);
						}
					}
				}
			}
		}
		return updateCount;
	}

	/**
	 * 判断门禁用户扩展数据是否改变
	 * @param delayPassage
	 * @param lastName
	 * @param firstName
	 * @param accPerson
	 * @return
	 */
	private boolean checkExtUserIsChange(boolean	delayPassage,String lastName,String firstName,AccPerson accPerson) {
		// Returns true when the delay flag, last name or first name differs, with nulls on either
		// side treated as empty strings. Example: the device sends no last name and the stored
		// last name is null, so both compare as "" and that field counts as unchanged.
		lastName = Validator.isNull(lastName) ? "" : lastName;
		firstName = Validator.isNull(firstName) ? "" : firstName;
		String checkLastName = Validator.isNull(accPerson.getPerson().getLastName()) ? "" : accPerson.getPerson().getLastName();
		String checkFirstName = Validator.isNull(accPerson.getPerson().getName()) ? "" : accPerson.getPerson().getName();
		if (accPerson.getDelayPassage() == delayPassage && lastName.equals(checkLastName) && firstName.equals(checkFirstName)) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 给人员下发权限.
	 * @param personId
	 */
	@Override
	public void issuedCard(String personId)	{
		// Loads the person's option beans and the devices reached through the person's levels,
		// then sends the person list to each device.
		AccPersonInfoBean personInfoBean = accLevelBiz.getPersonByIds(personId);
		List<AccDevice> devList = accLevelBiz.getDevByPersonLevel(personId);
		// The device list passes through AccDeviceUtil.moveUpParentDevList before sending, the
		// same step that editAccPerson applies.
		AccDeviceUtil.moveUpParentDevList(devList);
		for(AccDevice dev : devList){
			// When the person list is empty nothing is sent, although both queries above have
			// already run.
			if(personInfoBean.getPersonList().size()>0){
				setPersonToDev(dev, personInfoBean.getPersonList());
			}
		}
	}


	/**
	 * 获取设备上有权限的人员id.
	 * @param personIds
	 * @return
	 */
	@Override
	public List<Object> getPersonIdByLevel(String personIds,int devId){
		// Delegates to the dao with the raw id string and device id; the query itself lives in the
		// dao.
		return dao.getPersonIdByLevel(personIds,devId);
	}

	/**
	 * 通过主id找门禁id
	 * @param personStr
	 * @return
	 */
	@Override
	public List<Integer> getIdByPersPersonId(String personStr) {
		return dao.getIdByPersPersonId(personStr);
	}

	/**
	 * 返回人员密码
	 * @return
	 */
	@Override
	public List<String> getPersonPwd(){
		return dao.getPersonPwd();
	}


	/**
	 * 根据门禁权限组获取对应的人员
	 * @param filterHideId
	 * @return
	 */
	@Override
	public List<?> getLevelPersonByDoorId(String filterHideId){
		return dao.getLevelPersonByDoorId(filterHideId);
	}

	/**
	 * 获取有效卡的人员信息
	 * @return
	 */
	@Override
	public List<?> getValidCardPersonInfoByParam(){
		return dao.getValidCardPersonInfoByParam();
	}

	/**
	 * 员工没有卡，自动注册卡片
	 * @param personId
	 * @param cardNo
	 */
	@Override
	public void setCardNoToPerson(String  personId,String cardNo) {
		//1.增加卡，已有主卡时作为辅卡
		PersPerson person = persPersonBiz.get(Integer.parseInt(personId));
		// Issues a new card to the person, records the issue, and then pushes the person to every
		// device in their levels. Integer.parseInt throws before anything is saved when personId
		// is not numeric.
		PersCard persCard = new PersCard();
		persCard.setCardNo(cardNo);
		short cardTypeInteger = 0;
		Set<PersCard> persCardSet = person.getPersCardSet();
		// Example: a person who already holds a type-0 main card gets the new card as type 1; a
		// person with only type-1 cards, or none, gets it as the main card.
		for (PersCard pc : persCardSet) {
			if (pc.getCardType() == 0) {
				cardTypeInteger = 1;
			}
		}
		persCard.setCardType(cardTypeInteger);
		// The card and the issue record both get state 1. setPersonToDev only sends card numbers
		// whose state is 1, so the new card reaches the devices.
		persCard.setCardState((short) 1);
		persCard.setPerson(person);
		persCard.setIssueTime(new Timestamp(new Date().getTime()));
		persCardBiz.save(persCard);

		//2.生成发卡记录
		PersIssueCard persIssueCard = new PersIssueCard();
		persIssueCard.setCardState((short) 1);
		persIssueCard.setCardNo(cardNo);
		persIssueCard.setIssueTime(new Timestamp(new Date().getTime()));
		persIssueCard.setPin(person.getPin());
		persIssueCard.setName(person.getName());
		persIssueCard.setLastName(person.getLastName());
		persIssueCard.setChangeTime(new Timestamp(new Date().getTime()));
		persIssueCard.setOperator(AuthPermUtil.getUsername());
		persIssueCardBiz.save(persIssueCard);
		// The issue record carries the current user from AuthPermUtil as operator. The device push
		// happens inside the same transaction as both saves.
		issuedCard(person.getId().toString());
	}

	@Override
	public PersCard getPersCard(String cardNo) {
		// Looks the card up by number through persCardBiz.findUniqueBy; this method applies no
		// state or type filter.
		PersCard persCard = persCardBiz.findUniqueBy("cardNo", cardNo);
		return persCard;
	}

	@Override
	public void addPersonLevel(String personId, String levelIds) {
		accLevelBiz.addPersonLevel(levelIds, personId);
	}


	@Override
	public AccLevel getMasterLevel() {
		return accLevelBiz.getMasterLevel();
	}

	@Override
	public void resetPersonGAPB(String personId) {
		// A null or empty id is ignored. Any other value must be numeric, or Integer.parseInt
		// throws NumberFormatException.
		if(personId == null || personId.equals(""))return;
		accGlobalApbBiz.resetPersonGAPBRule(Integer.parseInt(personId));
	}

	/**
	 * user fingetid=编号 fvidno=指纹编号 fvidindex=0或1 valid=0 fvvalid=0-3 fvendflag=1 fvLen=1640 fvid=1
	 * fvValue=指纹模板数据 table=fvtemplate
	 */
	@Override
	public Map<String, String> addPersonFvTempalteRecord(DevCQDataBean devCQDataBean) {

		// Saves uploaded finger-vein templates, creating or replacing one row per pin, vein id and
		// index. insert and update count only index-1 rows, so count is insert+update rather than
		// the number of lines.
		int commType = devCQDataBean.getCommType();
		Map<String,String> rs = new HashMap<String,String>();
		String data = devCQDataBean.getData();
		int count = 0;
		int insert = 0;
		int update = 0;
		String pin = "";
		String fingetId = "";
		String fvIdIndex = "";
		String template = "";
		String duress = "";

		int index = commType==3?0:1;
		// Removes every "table " prefix before splitting lines. String.split never returns null,
		// so the else branch below does not run for any input.
		String[] recordArr = data.replaceAll(devCQDataBean.getTable()+" ", "").split("\r\n");
		if(Validator.isNotNull(recordArr)){

			String recordData = "";
			for (int i = index; i < recordArr.length; i++) {
				recordData = recordArr[i].trim();

				//逗号分隔的记录
				if(commType == 1 || commType == 2){
					// Comma form positions: 1 pin, 2 vein id, 3 index, 4 duress flag, 6 template.
					// Position 5 is not read.
					String[] recordArray = recordData.split(",");
					pin = recordArray[1];
					fingetId= recordArray[2];
					fvIdIndex= recordArray[3];
					duress = recordArray[4];
					template= recordArray[6];
				}

				//制表符分隔的key=value记录
				else if(commType == 3){
					String[] recordArray = recordData.split("\t");
					// Tab form positions: 0 pin, 1 id, 2 index, 4 duress, 5 template. Only the
					// template keeps any further '=', because it is split with limit 2.
					pin = recordArray[0].split("=")[1] ;
					fingetId= recordArray[1].split("=")[1];
					fvIdIndex= recordArray[2].split("=")[1];
					duress = recordArray[4].split("=")[1];
					template= recordArray[5].split("=",2)[1];
				}

				// The value 7 is passed as the template type to the existence check.
				PersBioTemplate persBioTemplate = persBioTemplateBiz.checkPersonFvTemplateIsExit(pin, fingetId, fvIdIndex, (short) 7);
				if(persBioTemplate == null){
					// Only rows with index "1" are counted, so several indexes of one vein add at
					// most one to insert. A failed add is not counted.
					if(persBioTemplateBiz.addPersonFvTemplate(pin, fingetId, fvIdIndex, template, duress) && "1".equals(fvIdIndex)){
						insert++;
					}
				}else{
					persBioTemplate.setTemplate(template);
					// The duress value goes through Short.valueOf and is stored as validType; text
					// that is not numeric throws NumberFormatException.
					persBioTemplate.setValidType(Short.valueOf(duress));
					persBioTemplateBiz.save(persBioTemplate);
					if("1".equals(fvIdIndex)){
						update++;
					}
				}
			}
			// Example: three index-1 lines, two of them new, give insert 2, update 1 and count 3.
			count = insert+update;
		}
		else{
			logger.info("AccPersonBiz.addPersonFvTempalteRecord method: record null" );
		}

		rs.put("count", count+"");
		rs.put("insert", insert+"");
		rs.put("update", update+"");
		return rs;
	}

	/**
	 * 处理设备上传的人脸模板数据 table=facev7
	 */
	@Override
	public Map<String, String> addPersonFaceRecord(DevCQDataBean devCQDataBean) {
		// Saves uploaded face templates, keyed by pin, face id and index. Only index-0 rows are
		// counted, mirroring the vein method's rule with a different index.
		int commType = devCQDataBean.getCommType();
		Map<String,String> rs = new HashMap<String,String>();
		String data = devCQDataBean.getData();
		int count = 0;
		int insert = 0;
		int update = 0;
		String pin = "";
		String faceId = "";
		String faceIdIndex = "";
		String template = "";

		int index = commType==3?0:1;
		String[] recordArr = data.replaceAll(devCQDataBean.getTable()+" ", "").split("\r\n");

		if(Validator.isNotNull(recordArr)){
			String recordData = "";
			for (int i = index; i < recordArr.length; i++) {
				recordData = recordArr[i].trim();
				if(commType == 1 || commType == 2){
					String[] recordArray = recordData.split(",");
					pin = recordArray[1];
					faceId = recordArray[2];
					faceIdIndex = recordArray[3];
					template = recordArray[4];
				}else if(commType == 3){
					String[] recordArray = recordData.split("\t");
					pin = recordArray[0].split("=")[1];
					faceId = "1";
					// Going through Integer normalises the index text. Example: "00" becomes "0",
					// so it matches the counting check below. Non-numeric text throws
					// NumberFormatException.
					faceIdIndex = new Integer(recordArray[1].split("=")[1])+"";
					template = recordArray[4].split("=",2)[1];
				}

				// The tab form carries no face id, so "1" is used. The value 2 is passed as the
				// template type for the existence check.
				PersBioTemplate persBioTemplate = persBioTemplateBiz.checkPersonFaceTemplateIsExist(pin, faceId, faceIdIndex, (short) 2);
				if(persBioTemplate == null){
					// Only index "0" counts, so a face stored as several indexes adds one to
					// insert or update.
					if(persBioTemplateBiz.addPersonFaceTemplate(pin, faceId, faceIdIndex, template) && "0".equals(faceIdIndex)){
						insert++;
					}
				}else{
					persBioTemplate.setTemplate(template);
					persBioTemplateBiz.save(persBioTemplate);
					if("0".equals(faceIdIndex)){
						update++;
					}
				}
			}

			count = insert+update;
		}else{
			logger.info("accPersonBiz.addPersonFaceRecord method:record null" );
		}

		rs.put("count", count+"");
		rs.put("insert", insert+"");
		rs.put("update", update+"");
		return rs;
	}


	/**
	 * 按人员下发到门禁设备.
	 * @param dev
	 * @param personOptBeanList
	 */
	@Override
	public void setPersonToDev(AccDevice dev,List<AccPersonOptBean> personOptBeanList){
		// Sends every person in the list to one device. User and extuser commands go out first,
		// then the optional photos, biophoto URLs, multi-card rows and super-authorize adds and
		// deletes. Each feature is sent only when the device reports it. Card numbers are
		// reformatted to the radix the device mode needs.
		HashMap<String, CmdUser> cmdUserSet = Maps.newHashMap();
		HashMap<String, CmdExtuser> cmdExtuserSet = Maps.newHashMap();
		HashMap<String, CmdUserSuperAuthorize> cmdUserSuperAuthorizeSet = Maps.newHashMap();
		List<CmdBiophoto> bioPhotoList = new ArrayList<CmdBiophoto>();
		List<CmdUserPic> cmdUserPicList = new ArrayList<CmdUserPic>();
		Set<String> delpins = new HashSet<String>();
		List<Map<String, String>> cardOptColl = new ArrayList<Map<String, String>>();
		Map<String, String> cardOpt = null;
		CmdUser cmdUser;
		CmdExtuser cmdExtuser;
		String cardhex = PropertiesUtil.getValue("pers.cardHex");//0支持门禁设备显示10进制
		// The numeric arguments index the device's support-function list through
		// getAccSupportFunListVal; each flag is read once per call, not once per person.
		boolean isCleanTempUser = accDeviceOptionBiz.getAccSupportFunListVal(dev.getId(), 9);//支持临时用户
		boolean isLongNameOn = accDeviceOptionBiz.getAccSupportFunListVal(dev.getId(), 5);//多名字功能，支持传姓名
		boolean isMulCardUser = accDeviceOptionBiz.getAccSupportFunListVal(dev.getId(), 7);//支持多卡
		boolean isSuperAuthorize = accDeviceOptionBiz.getAccSupportFunListVal(dev.getId(), 16);//支持超级授权
		boolean isSupportBioPhoto = accDeviceOptionBiz.getAccSupportFunListVal(dev.getId(), 38);//支持通用biophoto命令
		boolean isPhotoFunOn = accDeviceOptionBiz.isSupportDevParam(dev.getSn(),"PhotoFunOn");// 支持下发userpic
		for(AccPersonOptBean accPersonOptBean:personOptBeanList){
			String cardNo = "";
			// Only a card in state 1 is sent. Any other state sends the person with no card
			// number.
			if(accPersonOptBean.getCardState()!=null&&accPersonOptBean.getCardState()==1){
				cardNo = accPersonOptBean.getCardNo();
			}
			// Multi-card devices receive numbers converted with arguments 10 and 16 when cardHex
			// is "0". Single-card devices receive them converted with 16 and 10 when cardHex is
			// "1". All other combinations send the number unchanged.
			if(StringUtils.isNotBlank(cardNo)){
				if(isMulCardUser){//多卡时
					if(cardhex.equals("0")){
						cardNo = PersPersonUtil.convertCardNo(cardNo, 10, 16);//10转16进制
					}
				}else if(cardhex.equals("1")){//单卡时
					cardNo = PersPersonUtil.convertCardNo(cardNo, 16, 10);//16转10进制
				}
			}
			// A null superAuth or privilege is read as 0 before the enum lookup.
			CmdPassageAuthType superAuth = CmdPassageAuthType.getPassageAuthTypeByValue(accPersonOptBean.getSuperAuth() == null ? Short.valueOf("0") : accPersonOptBean.getSuperAuth());
			// Only main-card beans (card type null or 0) produce user and extuser commands. Beans
			// for other card types contribute only their multi-card row below.
			if(accPersonOptBean.getCardType() == null || accPersonOptBean.getCardType() == 0){
				cmdUser = new CmdUser(accPersonOptBean.getPin(),
						accPersonOptBean.getName(),
						accPersonOptBean.getLastName(),
						accPersonOptBean.getIdCard(),
						accPersonOptBean.getPersonPwd(),
						isMulCardUser?"":cardNo,
						accPersonOptBean.getStartTime(),
						accPersonOptBean.getEndTime(),
						superAuth,
						accPersonOptBean.getGroupId(),
						accPersonOptBean.getDisabled(),
						"1".equals(accPersonOptBean.getDelayPassage()),
						CmdManageAuthType.getManageAuthTypeByValue(accPersonOptBean.getPrivilege() == null ? Short.valueOf("0") : accPersonOptBean.getPrivilege())
						);

				String funSwitch = "";
				if (isCleanTempUser) {//加入临时用户
					// Flags are concatenated as binary digits and parsed in base 2 below. Example:
					// tempUser "1" and delayPassage "0" give "10", which is sent as "2". Without
					// temp-user support "1" alone is sent as "1".
					funSwitch = accPersonOptBean.getTempUser()+accPersonOptBean.getDelayPassage();
				} else {
					funSwitch = accPersonOptBean.getDelayPassage();
				}

				// Integer.parseInt with radix 2 throws NumberFormatException when funSwitch holds
				// anything other than 0s and 1s, including the text "null".
				cmdExtuser = new CmdExtuser(accPersonOptBean.getPin(),Integer.parseInt(funSwitch,2)+"");

				//多姓名-lastName
				if(isLongNameOn){
					// When the device supports long names, the user command carries an empty name
					// and the names travel in the extuser command instead, each cut by
					// BaseStringUtil.substring to length 63.
					cmdUser.setName("");
					try {
						cmdExtuser.addExtParam("LastName", BaseStringUtil.substring(accPersonOptBean.getLastName(),63));
						if(StringUtils.isNotBlank(accPersonOptBean.getLastName())){
							// The first name is taken as the text before the first '#' only when a
							// last name exists. Otherwise the stored name is sent whole.
							cmdExtuser.addExtParam("FirstName", BaseStringUtil.substring(accPersonOptBean.getName().split("#")[0], 63));
						}else{
							cmdExtuser.addExtParam("FirstName", BaseStringUtil.substring(accPersonOptBean.getName(),63));
						}
					} catch (UnsupportedEncodingException e) {
						logger.error("substring error",e);
						throw new RuntimeException(e);
					}
				}

                //传输用户头像
				if (dev.getMachineType() == 104 && StringUtils.isNotBlank(accPersonOptBean.getPhotoPath())) {
					String photoPath = accPersonOptBean.getPhotoPath();

                    // Photo paths may carry a "?t=" suffix, and it is cut off before the file is
                    // read.
                    if (photoPath.indexOf("?t=") != -1) {
                        photoPath = photoPath.split("\\?t=")[0];
                    }
                    // The path is resolved against the webapp.root system property. A photo that
                    // cannot be encoded is sent as an empty Photo parameter rather than being
                    // omitted.
                    String realPhotoPath = System.getProperty("webapp.root") + photoPath;
					String imgBase64Str = BaseImgEncodeUtil.encodeBase64(realPhotoPath);
					if(imgBase64Str != null){
						imgBase64Str = imgBase64Str.replaceAll("\r|\n|\t","");
					}else{
						imgBase64Str ="";
					}
					cmdExtuser.addExtParam("Photo", imgBase64Str);
				}

				// Commands are keyed by bean id, so when two beans share an id the later one
				// replaces the earlier.
				cmdUserSet.put(accPersonOptBean.getId(), cmdUser);
				cmdExtuserSet.put(accPersonOptBean.getId(), cmdExtuser);

				//下发超级用户表
				if (isSuperAuthorize) {
					// Administrators are added to the super-authorize table. Every other person is
					// queued for deletion from it, so a demoted user loses the right on the next
					// send.
					if(superAuth == CmdPassageAuthType.ADMINISTRATOR){
						cmdUserSuperAuthorizeSet.put(accPersonOptBean.getId(), new CmdUserSuperAuthorize(accPersonOptBean.getPin(), dev.getId()));
					}else{
						delpins.add(accPersonOptBean.getPin());
					}
				}
			}

			//下发多卡信息
			if (isMulCardUser && !StringUtils.isEmpty(cardNo)) {
				cardOpt = new HashMap<String, String>();
				cardOpt.put("pin", accPersonOptBean.getPin());
				cardOpt.put("cardNo", cardNo);
				cardOpt.put("cardType", accPersonOptBean.getCardType().toString());
				cardOptColl.add(cardOpt);
			}

            //下发userpic
            if (isPhotoFunOn && Validator.isNotNull(accPersonOptBean.getPhotoPath())) {
                // Userpic needs the PhotoFunOn device parameter. The picture is sent only when
                // base64 encoding yields text, and its size is the length of the base64 string.
                String photoPath = accPersonOptBean.getPhotoPath();
                if (photoPath.indexOf("?t=") != -1) {
                    photoPath = photoPath.split("\\?t=")[0];
                }
                String realPhotoPath = System.getProperty("webapp.root") + photoPath;

                String userPhotoBase64 = BaseImgEncodeUtil.encodeBase64(realPhotoPath);
                if (StringUtils.isNotBlank(userPhotoBase64)) {
                    userPhotoBase64 = userPhotoBase64.replaceAll("\r|\n|\t", "");
                    CmdUserPic cmdUserPic = new CmdUserPic();
                    cmdUserPic.setContent(userPhotoBase64);
                    cmdUserPic.setSize(String.valueOf(userPhotoBase64.length()));
                    cmdUserPic.setPin(accPersonOptBean.getPin());
                    cmdUserPicList.add(cmdUserPic);
                }
            }

            //传输用户生物照片
			if (isSupportBioPhoto) {
				// Biophotos are not read here. Each regular file in the person's cropFace folder
				// is sent as a URL reference of type 9 with empty content and size 0.
				String cropFacePath = "pers"+File.separator+"photo"+File.separator+"cropFace"+File.separator+accPersonOptBean.getPin();
				File file = new File(System.getProperty("webapp.root") + cropFacePath);
				File[] files = file.listFiles();
				if(files != null){
					CmdBiophoto biophoto = null;
					for(File f : files){
						if(f.isFile()){
							biophoto = new CmdBiophoto();
							biophoto.setContent("");
							biophoto.setPin(accPersonOptBean.getPin());
							biophoto.setSize(0);
							biophoto.setType("9");
							biophoto.setFormat(AccConstUtil.URLTYPR);
							// Backslashes become forward slashes, so the URL is the same on
							// Windows and other hosts.
							biophoto.setUrl((cropFacePath + File.separator + f.getName()).replace("\\", "/"));
							bioPhotoList.add(biophoto);
						}
					}
				}
			}
		}
		//是否为子设备
		boolean isChild = dev.getParentDevice()!=null;
		//生成发送命令
		CmdDigest cmdDigest = new BllCmdDigest("acc", dev.getSn(), false, CmdCommType.getCommTypeByValue(dev.getCommType()), dev.getMachineType(),deviceOptionBiz);
		CmdUserGenerator cmdUserGenerator = new CmdUserGenerator();
		// The users and extusers commands are sent even when their maps are empty, for example
		// when every bean carried an auxiliary card.
		CmdEgg cmdEgg = cmdUserGenerator.setUsers(cmdDigest, cmdUserSet.values(), isChild);
		accDevCmdBiz.sendDevCmd(cmdEgg);

		cmdEgg = cmdUserGenerator.setExtusers(cmdDigest, cmdExtuserSet.values());
		accDevCmdBiz.sendDevCmd(cmdEgg);

        // Each userpic is a separate command sent with the device object directly rather than
        // through the digest.
        if (cmdUserPicList.size() > 0) {
            CmdUserPicGenerator cmdUserPicGenerator = new CmdUserPicGenerator();
            for (CmdUserPic userPic : cmdUserPicList) {
                String userPicCmdContent = cmdUserPicGenerator.setUserPics(userPic);
                accDevCmdBiz.sendDevCmd(dev, userPicCmdContent, false);
            }
        }

		if(bioPhotoList.size() > 0){
			CmdBiophotoGenerator cmdBiophotoGenerator = new CmdBiophotoGenerator();
			cmdEgg = cmdBiophotoGenerator.setBiophotos(cmdDigest,bioPhotoList,isChild);
			accDevCmdBiz.sendDevCmd(cmdEgg);
		}

		//下发多卡信息
		if(Validator.isNotNull(cardOpt)){
			accDevCmdBiz.setPersonMulCardToDev(dev, cardOptColl, isChild);
		}

		//下发超级用户表
		if (cmdUserSuperAuthorizeSet.size() > 0) {
			// Adds come before deletes. A pin appears in only one of the two collections, so the
			// order does not decide any person's final state.
			cmdEgg = cmdUserGenerator.setSuperAuthorizes(cmdDigest, cmdUserSuperAuthorizeSet.values());
			accDevCmdBiz.sendDevCmd(cmdEgg);
		}
		if(delpins.size()>0) {
			cmdEgg = cmdUserGenerator.delSuperAuthorizes(cmdDigest, delpins);
			accDevCmdBiz.sendDevCmd(cmdEgg);
		}
	}

	/**
	 * 根据条件获取符合条件的pin
	 */
	@Override
	@SuppressWarnings("unchecked")
	public List<Object[]> getPersonPinAndPersonIdByParam(String param,List<Object> personParamList){
		// BllCommonUtil.getPersonPropertyList turns the parameter list into strings. The dao is
		// queried once per string and the rows are concatenated in that order.
		List<Object[]> personPinAndPersonIdList = new ArrayList<>();
		List<String> personParamListStr = BllCommonUtil.getPersonPropertyList(personParamList);
		for(String personParam : personParamListStr){
			List<Object[]> partPersonPinAndPersonIdList = dao.getPersonPinAndPersonIdByParam(param, personParam);
			personPinAndPersonIdList.addAll(partPersonPinAndPersonIdList);
		}
		return personPinAndPersonIdList;
	}

	/**
	 * 获得人员卡号.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public Map<String,String> getPersonCardNo(String pins){
		// Queries cards in batches of pins and then groups the card numbers by the value in column
		// 2 of each row.
		List<Object[]> cardList = new ArrayList<Object[]>();
		String[] pinArray = pins.split(",");
		String pin = "";
		for(int i=0;i<pinArray.length;i++){
			pin = pin+pinArray[i]+",";
			// A batch is sent after every 1000th pin, with the trailing comma cut off. Example:
			// 2500 pins give queries of 1000 and 1000 here and a final 500 after the loop.
			if((i+1) % 1000 == 0){
				cardList.addAll(dao.getPersonCardNo(pin.substring(0, pin.length()-1)));
				pin = "";
			}
		}
		// Sends the leftover partial batch, if any.
		if(!pin.equals("")){
			cardList.addAll(dao.getPersonCardNo(pin.substring(0, pin.length()-1)));
		}

		Map<String,String> personCardMap = new HashMap<String,String>();

		for(Object[] card:cardList){
			// Card numbers for one key are joined with '&', e.g. "A&B". When the stored value is
			// the "(${pers_person_inactive})" placeholder it is replaced by the next card number
			// instead of having it appended.
			if(personCardMap.containsKey(card[2]+"") && !personCardMap.get(card[2]+"").equals("(${pers_person_inactive})")){
				personCardMap.put(card[2]+"", personCardMap.get(card[2]+"")+"&"+card[0]);
			}else{
				personCardMap.put(card[2]+"", card[0]+"");
			}
		}
		return personCardMap;
	}

	/**
	 * 获得人员的权限组
	 * @param personId
	 * @return
	 */
	@Override
	public List<AccLevel> getLevelByPersonId(Integer personId) {
		return accLevelBiz.getLevelByPersonId(personId.toString());
	}

	@Override
	public List<AccLevel> getLevelByPersonPin(String pin) {
		return accLevelBiz.getLevelByPersonPin(pin);
	}

	@Override
	public void sendPersOrTemplateToDevs(DevCQDataBean devCQDataBean) throws ParseException {
		// Relays a user or template upload from a registration device to the other devices that
		// share the person's levels. Uploads from other devices do nothing here, and a serial
		// number with no device record makes accDevice null.
		AccDevice accDevice = accDeviceBiz.findUniqueBy("sn", devCQDataBean.getSn());
		// Only devices marked as registration devices have their uploads forwarded.
		if(accDevice.getIsRegistrationDevice()){
			String table = devCQDataBean.getTable();
			String data = devCQDataBean.getData();
			short commType = devCQDataBean.getCommType();

			// 标识为 推送人员
			if("user".equals(table)){
				String[] personDataArray = StringUtils.split(data.trim(), "\r\n");
				for (String recordData : personDataArray) {
					Map<String, String> fieldMap = new HashMap<String, String>();
					AccPersonOptBean persBean = getPersByTableAndData(table,recordData,commType,devCQDataBean.getSn());

					List<AccPersonOptBean> personOptBeanList = new ArrayList<AccPersonOptBean>();
					personOptBeanList.add(persBean);

					// People without an access row are not forwarded, because they cannot belong
					// to any level.
					AccPerson accPerson = dao.findUniqueBy("person.pin", persBean.getPin());
					//判断是否已经设置了权限组
					if(Validator.isNotNull(accPerson)){
						// 获取该人员有权限的设备列表
						List<AccDevice> accDevices = accDeviceBiz.find("select distinct d from AccDevice d join d.doorList dl join dl.accLevelSet als join als.accPersonSet aps join aps.person p where p.pin = ?", persBean.getPin());
						for(AccDevice device:accDevices){
							// The uploading device is skipped by serial number, so nothing is
							// echoed back to it.
							if (!device.getSn().equals(devCQDataBean.getSn())) {
								setPersonToDev(device, personOptBeanList);
							}
						}
					}
				}
			}

			// 标识为 推送指纹or指静脉or人脸
			else if("templatev10".equals(table)||"fvtemplate".equals(table)||"facev7".equals(table)||"biodata".equals(table)){
				int index = commType!=3&&!"templatev10".equals(table)?1:0;
				String[] recordArr = data.replaceAll(devCQDataBean.getTable()+" ", "").split("\r\n");
				if(Validator.isNotNull(recordArr)){
					String recordData = "";
					for (int i = index; i < recordArr.length; i++) {
						Map<String,Map<String,String>> recordMap = new HashMap<String,Map<String,String>>();
						recordData = recordArr[i].trim();
						BioTemplateBean bioTem = getBioByTableAndData(table, recordData, commType);
						List<BioTemplateBean> bioTems = new ArrayList<BioTemplateBean>();
						bioTems.add(bioTem);
						// Each template line is handled on its own, with its own person lookup and
						// device query.
						AccPerson accPerson = dao.findUniqueBy("person.pin", bioTem.getPin());
						if(Validator.isNotNull(accPerson)){
							List<AccDevice> accDevices = accDeviceBiz.find("select distinct d from AccDevice d join d.doorList dl join dl.accLevelSet als join als.accPersonSet aps join aps.person p where p.pin = ?", bioTem.getPin());

							for(AccDevice device:accDevices){
								if (!device.getSn().equals(devCQDataBean.getSn())) {
									setBioTemplateToDev(device, bioTems, "acc", device.getParentDevice()!=null);
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 由user数据和对应cql表获得person
	 * @param table
	 * @param recordData
	 * @return
	 * @throws ParseException
	 */
	private AccPersonOptBean getPersByTableAndData(String table,String recordData,short commType,String sn) throws ParseException{
		// Builds an option bean from one pushed record. For mulcarduser it loads the stored person
		// through the level biz. For user tables it reads fixed field positions and attaches the
		// stored main card.
		AccPersonOptBean accPersonOptBean = new  AccPersonOptBean();

		// Fields are the tab-separated text after the first occurrence of the table name in the
		// record.
		String[] fieldArr = StringUtils.split(recordData.split(table)[1].trim(), "\t");
		String[] keyValArr;

		// mulcarduser表：按人员编号获取人员信息
		if("mulcarduser".equals(table)){
			// Only the first field, the pin, is read. A pin with no stored person makes person
			// null and the getId call fails. A person with no level data leaves the bean empty.
			keyValArr = fieldArr[0].trim().split("=", 2);
			String pin = keyValArr[1];
			PersPerson person = (PersPerson) persPersonBiz.findUniqueBy("pin", pin);
			AccPersonInfoBean accPersonInfoBean = accLevelBiz.getPersonByIds(String.valueOf(person.getId()));
			if(accPersonInfoBean != null && accPersonInfoBean.getPersonList().size() >0){
				accPersonOptBean = accPersonInfoBean.getPersonList().get(0);
			}
		}

		// user表：按字段位置解析人员信息
		else{
			// User fields are read by position, not by key: 2 pin, 3 password, 4 group, 5 start
			// time, 6 end time, 7 name, 8 privilege, 9 disable. A device that orders its fields
			// differently yields wrong values.
			String startTime = fieldArr[5].split("=")[1];
			String endTime = fieldArr[6].split("=")[1];
			boolean supportTime = false;
			AccDevice dev = accDeviceBiz.findUniqueByProperty("sn", sn);
			if(dev!=null){
				supportTime = accDeviceOptionBiz.isSupportFun(dev.getSn(), "DateFmtFunOn");
			}
			if (!"0".equals(startTime) && StringUtils.isNotBlank(startTime)) {
				startTime = supportTime ? simpleDateFormat.format(AccDataUtil.transformTime(startTime)) : simpleDateFormat.format(AccDataUtil.transformDate(startTime));
				accPersonOptBean.setStartTime(simpleDateFormat.parse(startTime));
			} else {
				startTime = null;
				accPersonOptBean.setStartTime(null);
			}
			if (!"0".equals(endTime) && StringUtils.isNotBlank(endTime)) {
				endTime = supportTime ? simpleDateFormat.format(AccDataUtil.transformTime(endTime)) : simpleDateFormat.format(AccDataUtil.transformDate(endTime));
				accPersonOptBean.setEndTime(simpleDateFormat.parse(endTime));
			}else{
				endTime = null;
				accPersonOptBean.setEndTime(null);
			}
			// Values are split with limit 2 so any '=' inside them stays. The two times were split
			// without a limit.
			keyValArr = fieldArr[2].trim().split("=", 2);
			accPersonOptBean.setPin(keyValArr[1]);

			keyValArr = fieldArr[7].trim().split("=", 2);
			accPersonOptBean.setName(keyValArr[1]);

			keyValArr = fieldArr[3].trim().split("=", 2);
			accPersonOptBean.setPersonPwd(keyValArr[1]);

			keyValArr = fieldArr[9].trim().split("=", 2);
			accPersonOptBean.setDisabled("1".equals(keyValArr[1])?true:false);

			keyValArr = fieldArr[8].trim().split("=", 2);
			// Short.parseShort throws NumberFormatException for a blank or non-numeric privilege.
			accPersonOptBean.setPrivilege(Short.parseShort(keyValArr[1]));

			keyValArr = fieldArr[4].trim().split("=", 2);

			//找到人员的主卡卡号
			PersCard persCard = persCardBiz.getMainCardByPin(accPersonOptBean.getPin());
			if (Validator.isNotNull(persCard)) {
				accPersonOptBean.setCardNo(persCard.getCardNo());
				accPersonOptBean.setCardState((short)1);
			}
			// The group id is parsed from field 4 after the card lookup. A non-numeric value
			// throws only at this point.
			accPersonOptBean.setGroupId(Integer.parseInt(keyValArr[1]));

		}
		return accPersonOptBean;
	}

	/**
	 * 由user数据和对应cql表获得biotemplate
	 * @param table
	 * @param recordData
	 * @return
	 */
	private BioTemplateBean getBioByTableAndData(String table,String recordData,short commType){
		// Parses one template line into a BioTemplateBean. Defaults are fingerprint type, index
		// "1" and duress true, and each branch overrides only what its table provides.
		String pin="";
		String biotemplateNo="";
		String biotemplateNoIndex="1";
		String template = "";
		String valid="";
		String version="";
		boolean isDuress = true;
		CmdBiotemplateType type = CmdBiotemplateType.FINGERPRINT;

		//template表
		if("templatev10".equals(table)){
			// templatev10 tab positions: 2 pin, 3 finger id, 4 valid, 5 template. Fields 0 and 1
			// are ignored.
			String[] recordArray = recordData.split("\t");
			pin = recordArray[2].split("=")[1] ;
			biotemplateNo= recordArray[3].split("=")[1];
			template=recordArray[5].split("=",2)[1];
			valid=recordArray[4].split("=",2)[1];
			// A valid value of "1" means not duress. Any other value, such as "3", leaves duress
			// true.
			if(valid == null || "1".equals(valid)){isDuress = false;}
		}
		//面部模板数据
		else if("facev7".equals(table)){
			// Faces are parsed like addPersonFaceRecord, including the fixed face id "1" and the
			// normalised index for type 3. They are never duress.
			if(commType == 1 || commType == 2){
				String[] recordArray = recordData.split(",");
				pin = recordArray[1];
				biotemplateNo= recordArray[2];
				biotemplateNoIndex = recordArray[3];
				template=recordArray[4];
			}else if(commType == 3){
				String[] recordArray = recordData.split("\t");
				pin = recordArray[0].split("=")[1] ;
				biotemplateNo= "1";
				biotemplateNoIndex = new Integer(recordArray[1].split("=")[1])+"";
				template=recordArray[4].split("=",2)[1];
			}
			isDuress = false;
			type = CmdBiotemplateType.FACE;
		}
		//指静脉表
		else if("fvtemplate".equals(table)){
			// Vein records use the same positions as addPersonFvTempalteRecord. The duress flag is
			// true only for "1".
			if(commType == 1 || commType == 2){
				String[] recordArray = recordData.split(",");
				pin = recordArray[1];
				biotemplateNo= recordArray[2];
				biotemplateNoIndex= recordArray[3];
				isDuress=("1".equals(recordArray[4])?true:false);
				template= recordArray[6];
			}else if(commType == 3){
				String[] recordArray = recordData.split("\t");
				pin = recordArray[0].split("=")[1] ;
				biotemplateNo= recordArray[1].split("=")[1];
				biotemplateNoIndex= recordArray[2].split("=")[1];
				isDuress = "1".equals(recordArray[4].split("=")[1]);
				template= recordArray[5].split("=",2)[1];
			}
			type = CmdBiotemplateType.VEIN;
		}
		//掌纹表
		else if("biodata".equals(table)){
			// biodata positions: 0 pin, 2 index, 5 type, 6 version, 9 template. The backup number
			// is fixed at "0".
			String[] recordArray = recordData.split("\t");
			pin = recordArray[0].split("=")[1];
			biotemplateNo= "0";
			biotemplateNoIndex= new Integer(recordArray[2].split("=")[1])+"";
			template= recordArray[9].split("=")[1];
			// Only type "8" is marked as palmprint. Any other biodata type keeps the default
			// fingerprint type.
			if("8".equals(recordArray[5].split("=")[1])){
				type = CmdBiotemplateType.PALMPRINT;
			}
			version = recordArray[6].split("=")[1];
		}

		BioTemplateBean bioTemplateBean = new BioTemplateBean();
		bioTemplateBean.setDuress(isDuress);
		bioTemplateBean.setPin(pin);
		bioTemplateBean.setTemplate(template);
		// Short.valueOf throws NumberFormatException if the id or index is not numeric, for
		// example when a table name matched none of the branches.
		bioTemplateBean.setTemplateID(Short.valueOf(biotemplateNo));
		bioTemplateBean.setTemplateIndex(Short.valueOf(biotemplateNoIndex));
		bioTemplateBean.setType(type);

		return bioTemplateBean;
	}

	/**
	 * 修改人员
	 * @param entity
	 */
	@Override
	public void editAccPerson(AccPerson entity,String id) {
		// Copies the editable access fields onto the stored row, merges it, and then sends the
		// person to every device of their levels. An id that is null or empty does nothing, and a
		// non-numeric id throws.
		String accLevelIds = "";
		if (id != null && !"".equals(id)) {
			AccPerson accPerson = (AccPerson) findUniqueBy("id", Integer.parseInt(id));
			accPerson.setDelayPassage(entity.getDelayPassage() == null ? false : entity.getDelayPassage());
			accPerson.setIsSetValidTime(entity.getIsSetValidTime() == null ? false : entity.getIsSetValidTime());
			// When validTime is not given, both times are cleared rather than kept.
			if(entity.getIsSetValidTime() == null){
				accPerson.setStartTime(null);
				accPerson.setEndTime(null);
			}else{
				accPerson.setStartTime(entity.getStartTime());
				accPerson.setEndTime(entity.getEndTime());
			}
			accPerson.setDisabled(entity.getDisabled() == null ? false : entity.getDisabled());
			// Privilege and superAuth are copied as given, including null, with no defaulting.
			accPerson.setPrivilege(entity.getPrivilege());
			accPerson.setSuperAuth(entity.getSuperAuth());
			// The merge happens before the level lookup, so the devices receive the updated
			// values.
			this.merge(accPerson);
			if (accPerson != null) {
				// 获取该人员所在的权限组
				List<Integer> levelIdsList = getAccLevelIdByAccPersonId(id.toString());
				accLevelIds = BaseStringUtil.join(levelIdsList, ",");
				if(Validator.isNotNull(accLevelIds)){
					AccPersonInfoBean personInfoBean = accLevelBiz.getPersonByIds(id);
					List<AccDevice> devList = accLevelBiz.getDevByLevel(accLevelIds);	 //权限组中所有的设备
					if(devList.size() > 0){
						AccDeviceUtil.moveUpParentDevList(devList);
						for(AccDevice dev : devList){
							// Each device receives the full person list from getPersonByIds for
							// this id.
							if(personInfoBean.getPersonList().size()>0){
								setPersonToDev(dev, personInfoBean.getPersonList());
							}
						}
					}
				}
			}
		}
	}

	/**
	 * 处理多卡操作，分为增加和修改
	 * 输入为table、,data、人员用户主表、人员卡号表
	 * @return
	 */
	@Override
	public JSONObject insertMulCardRecord(Map<String, Map<String, String>> personData, int cmdId, PersonAndCardBean personAndCardBean,Map<String, Set<String>> personCardMap) {
		// Sorts multi-card uploads into main-card updates and inserts, flags cards already used by
		// other pins, and saves only the card rows. Unlike insertPersonRecord, records without a
		// conflict get no exceptionFlag key.
		JSONObject ret = new JSONObject();
		try {
			Map<String,PersPerson> persPersonMap = personAndCardBean.getPersonMap();
			Map<String, PersCard> cardSetMap = personAndCardBean.getPersCardMap();
			Map<String, Map<String, String>> updateData = new HashMap<String, Map<String, String>>();
			Map<String, Map<String, String>> insertData = new HashMap<String, Map<String, String>>();
			ret.put("count", personData.size());
			List<String> conflictCardList = new ArrayList<>();
			for (String pinCard : personData.keySet()) {
				boolean isUpdate = false;
				Map<String, String> personMap = personData.get(pinCard);
				if (Validator.isNotNull(personMap)) {

					// Keys have the form pin_card, and the pin is the text before the first
					// underscore. Example: "12_345" gives pin "12".
					String pin = pinCard.split("_")[0];
					//被删除的人员用户不能新增或更新
					if(Validator.isNull(persPersonMap.get(pin))){
						continue;
					}

					//检验卡号冲突
					if (personMap.containsKey("cardno") && Validator.isNotNull(personMap.get("cardno"))) {
						String cardNo = personMap.get("cardno");
						if(Validator.isNotNull(personCardMap.get(cardNo))){
							Set<String> pins = personCardMap.get(cardNo);
							// A card already recorded for this same pin is skipped entirely and
							// not counted as an insert or update.
							if(pins.contains(pin)){
								continue;
							}else{
								// Together the two branches flag any card owned only by other
								// pins, whether one or several. Each number enters the conflict
								// list once.
								if(pins.size()>1){
									personMap.put("exceptionFlag", "1");
									if(!conflictCardList.contains(cardNo)){
										conflictCardList.add(cardNo);
									}
								}else if(pins.size()==1 && !pins.contains(pin)){
									personMap.put("exceptionFlag", "1");
									if(!conflictCardList.contains(cardNo)){
										conflictCardList.add(cardNo);
									}
								}
							}
						}

						// cardtype is copied to the camel-case key cardType for the persCard pass.
						personMap.put("cardType", personMap.get("cardtype"));
						//主卡更新
						if(personMap.get("cardtype").equals("0")&&cardSetMap.get(pin)!=null){
							if(!cardSetMap.get(pin).getCardNo().equals(cardNo)){
								isUpdate = true;
							}
						}
					}

					personData.put(pinCard,  personMap);
					if (isUpdate) {
						updateData.put(pinCard, personData.get(pinCard));
					} else {
						insertData.put(pinCard, personData.get(pinCard));
					}
				}
			}
			//冲突卡号存入缓存返回前台
			if (conflictCardList.size()>0) {
				setConflictCardToCache(conflictCardList, cmdId);
			}

			ret.put("insert", insertData.size());
			ret.put("update", updateData.size());
			// Only cards are written. No person or access rows change on this path.
			persCard(insertData, updateData, persPersonMap, cardSetMap);
			return ret;
		} catch (JSONException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * 根据人员Id获得门禁权限组的Id
	 * @param personId
	 * @return
	 */
	@Override
	public List<Integer> getAccLevelIdByAccPersonId(String personId) {
		return dao.getAccLevelIdByAccPersonId(personId);
	}

	/**
	 * 删除设备中的门禁用户扩展信息
	 * @param pins
	 */
	@Override
	public void delExuserFromDev(AccDevice dev,Collection<String> pins) {
		// Builds one delete-extuser command for all the given pins and sends it through devCmdBiz.
		CmdDigest cmdDigest = new BllCmdDigest("acc", dev.getSn(), false, CmdCommType.getCommTypeByValue(dev.getCommType()), dev.getMachineType(),deviceOptionBiz);
		CmdUserGenerator cmdUserGenerator = new CmdUserGenerator();

		CmdEgg cmdEgg = cmdUserGenerator.delExtusers(cmdDigest, pins);
		devCmdBiz.sendDevCmd(cmdEgg);
	}

	/**
	 * 删除设备中的门禁用户的多卡表
	 * @param dev
	 * @param pins
	 */
	@Override
	public void delMulCardFromDev(AccDevice dev,Collection<String> pins){
		// Wraps each pin in a CmdMulCardUser and sends one delete-multi-card command for all of
		// them.
		CmdDigest cmdDigest = new BllCmdDigest("acc", dev.getSn(), false, CmdCommType.getCommTypeByValue(dev.getCommType()), dev.getMachineType(),deviceOptionBiz);
		CmdMulCardUserGenerator cmdMulCardUserGenerator = new CmdMulCardUserGenerator();

		Set<CmdMulCardUser> cmdMulCardUsers = new HashSet<CmdMulCardUser>();
		CmdMulCardUser cmdMulCardUser = null;

		for (String pin:pins){
			cmdMulCardUser = new CmdMulCardUser(pin);
			cmdMulCardUsers.add(cmdMulCardUser);
		}
		CmdEgg cmdEgg = cmdMulCardUserGenerator.delMulCard(cmdDigest, cmdMulCardUsers);

		devCmdBiz.sendDevCmd(cmdEgg);
	}

	/**
	 * 根据卡号获取卡号与人员编号的对应关系
	 * @param cardNoSet
	 * @return
	 */
	@Override
	public Map<String, Set<String>> getPersCardByCardNo(Set<String> cardNoSet){
		// Queries cards in batches that BllCommonUtil prepares with quoted numbers, then maps each
		// card number to the set of pins holding it. This card-to-pins shape is what
		// insertMulCardRecord takes as personCardMap.
		Map<String, Set<String>> persCardMap = new HashMap<>();
		List<String> cardNoList = new ArrayList<>();
		cardNoList.addAll(cardNoSet);
		List<String> allCardNoList = BllCommonUtil.getPersonPropertyList(cardNoList,"'");
		List<Object[]> allCardList = new ArrayList<>();
		for(String str : allCardNoList){
			List<Object[]> cardList = dao.getCardPinByCardNo(str);
			if(cardList.size()>0){
				allCardList.addAll(cardList);
			}
		}
		// Column 0 of each row is the card number and column 1 the pin. A card held by two pins
		// ends with both pins in its set.
		for(Object[] cardPin : allCardList){
			Set<String> pinSet = null;
			if(!persCardMap.containsKey(cardPin[0].toString())){
				pinSet = new HashSet<>();
			}else{
				pinSet = persCardMap.get(cardPin[0].toString());
			}
			pinSet.add(cardPin[1].toString());
			persCardMap.put(cardPin[0].toString(), pinSet);
		}
		return persCardMap;
	}

	@Override
	public void copyPersPersonToAcc() {
		// Delegates the bulk copy to the dao; nothing is checked or returned here.
		dao.copyPersPersonToAcc();
	}

	/**
	 * 根据levelId获取权限组人员
	 */
	@Override
	public JSONArray getPersonByLevelId(String levelId,String filter, int startNo, int pageSize) {
		// Returns one page of a level's members as JSON with name, pin and a card number. The
		// lastName entry is added only on non-Chinese installs.
		JSONArray accPersonArray = new JSONArray();
		List<AccPerson> accPersons = findBylevleIdAndFilters(levelId, filter, startNo, pageSize);
		for(AccPerson accPerson: accPersons){
			JSONObject object = new JSONObject();
			// The access person id is passed as a person id. That works because buildAccPersonData
			// and updateAccPerson give access rows their person's id.
			PersCard persCard = persCardBiz.getValidCardByPersonId(accPerson.getId());
			String name = accPerson.getPerson().getName();
			//非中文环境单独返回lastName
			if(!"zh_CN".equalsIgnoreCase(EnvironmentUtil.getInstallLanguage())){
				// The last name is trimmed, and a null last name becomes an empty string.
				String lastName = accPerson.getPerson().getLastName() == null ? "" : accPerson.getPerson().getLastName().trim();
				JSONObjectUtil.setToJson(object, "lastName", Validator.isNotNull(lastName)?lastName:"");
			}
			JSONObjectUtil.setToJson(object, "name", name);
			JSONObjectUtil.setToJson(object, "cardNo", null != persCard ? persCard.getCardNo() : "");
			JSONObjectUtil.setToJson(object, "pin", accPerson.getPerson().getPin());
			accPersonArray.put(object);
		}
		return accPersonArray;
	}

	/**
	 * Super authority of an uploaded user: the encoded forms of an ordinary user and an
	 * administrator, or the number itself.
	 */
	private static short getSuperAuthValue(String superAuth) {
		// Two fixed encoded strings map to the ordinary and administrator types. Any other text
		// must be a decimal short, or Short.parseShort throws NumberFormatException.
		if("AAAAAAAAAAAAAAAAAAAAAA==".equals(superAuth)){
			return (CmdPassageAuthType.ORDINARY).value();
		}else if("//////////8AAAAAAAAAAA==".equals(superAuth)){
			return (CmdPassageAuthType.ADMINISTRATOR).value();
		}
		return Short.parseShort(superAuth);
	}

	/**
	 * 根据条件获取符合条件的人员用户
	 * @param levelId
	 * @param filter
	 * @param startNo
	 * @param pageSize
	 * @return
	 */
	private List<AccPerson> findBylevleIdAndFilters(String levelId,String filter,int startNo,int pageSize){
		// levelId goes through Integer.parseInt, so non-numeric ids throw before any query. The
		// left join on cards can repeat a person once per card, which distinct collapses.
		// personType 1 restricts the results to that person type.
		String hql = "select distinct e from AccPerson e join e.accLevelSet l join e.person p left join p.persCardSet pc where l.id= "+Integer.parseInt(levelId)+" and p.personType = "+ 1;
		if(Validator.isNotNull(filter)){
			//转义单引号，防止拼接进查询语句时被注入
			String safeFilter = filter.replace("'", "''");
			hql += " and (p.name like '%"+safeFilter+"%' or p.lastName like '%"+safeFilter+"%' or p.pin like '%"+safeFilter+"%' or pc.cardNo like '%"+safeFilter+"%')";
		}
		// findLimit applies startNo and pageSize to the query. The filter matches name, last name,
		// pin or any card number.
		return findLimit(hql, startNo, pageSize);
	}
	@Override
	public void sendPersToDevs(DevCQDataBean devCQDataBean) throws ParseException {
		// Forwards pushed user records to every other device where the pin has a level, sending a
		// user command and, when needed, a multi-card row. Unlike sendPersOrTemplateToDevs, it
		// does not check for a registration device or an access row.
		String table = devCQDataBean.getTable();
		String data = devCQDataBean.getData();
		short commType = devCQDataBean.getCommType();
		String[] personDataArray = StringUtils.split(data.trim(), "\r\n");
		String cardhex = PropertiesUtil.getValue("pers.cardHex");//0支持门禁设备显示10进制
		for (String recordData : personDataArray) {
			AccPersonOptBean persBean = getPersByTableAndData(table,recordData,commType,devCQDataBean.getSn());
			List<AccDevice> accDevices = accDeviceBiz.find("select distinct d from AccDevice d join d.doorList dl join dl.accLevelSet als join als.accPersonSet aps join aps.person p where p.pin = ?", persBean.getPin());
			for(AccDevice device:accDevices){
				if (!device.getSn().equals(devCQDataBean.getSn())) {
					// The set is rebuilt for each device, so each command carries only this one
					// person.
					Set<CmdUser> cmdUserSet = new HashSet<CmdUser>();
					boolean isMulCardUser = accDeviceOptionBiz.getAccSupportFunListVal(device.getId(), 7);//支持多卡
					String cardNo = "";
					if(persBean.getCardState()!=null&&persBean.getCardState()==1){
						cardNo = persBean.getCardNo();
					}
					// Card formatting follows the same rules as setPersonToDev, but it is redone
					// per device because each device may differ in multi-card support.
					if(StringUtils.isNotBlank(cardNo)){
						if(isMulCardUser){//多卡时
							if(cardhex.equals("0")){
								cardNo = PersPersonUtil.convertCardNo(cardNo, 10, 16);//10转16进制
							}
						}else if(cardhex.equals("1")){//单卡时
							cardNo = PersPersonUtil.convertCardNo(cardNo, 16, 10);//16转10进制
						}
					}
					CmdPassageAuthType superAuth = CmdPassageAuthType.getPassageAuthTypeByValue(persBean.getSuperAuth() == null ? Short.valueOf("0") : persBean.getSuperAuth());
					if(persBean.getCardType() == null || persBean.getCardType() == 0){
						CmdUser cmdUser = new CmdUser(persBean.getPin(),
								persBean.getName(),
								persBean.getLastName(),
								persBean.getIdCard(),
								persBean.getPersonPwd(),
								isMulCardUser?"":cardNo,
								persBean.getStartTime(),
								persBean.getEndTime(),
								superAuth,
								persBean.getGroupId(),
								persBean.getDisabled(),
								"1".equals(persBean.getDelayPassage()),
								CmdManageAuthType.getManageAuthTypeByValue(persBean.getPrivilege() == null ? Short.valueOf("0") : persBean.getPrivilege())
								);
						cmdUserSet.add(cmdUser);
					}
					boolean isChild = device.getParentDevice()!=null;
					CmdDigest cmdDigest = new BllCmdDigest("acc", device.getSn(), false, CmdCommType.getCommTypeByValue(device.getCommType()), device.getMachineType(),deviceOptionBiz);
					CmdUserGenerator cmdUserGenerator = new CmdUserGenerator();
					CmdEgg cmdEgg = cmdUserGenerator.setUsers(cmdDigest, cmdUserSet, isChild);
					accDevCmdBiz.sendDevCmd(cmdEgg);

					//下发多卡信息
					if(isMulCardUser && Validator.isNotNull(cardNo)){
						List<Map<String, String>> cardOptColl = new ArrayList<Map<String, String>>();
						Map<String, String> cardOpt = null;
						cardOpt = new HashMap<String, String>();
						cardOpt.put("pin", persBean.getPin());
						cardOpt.put("cardNo", cardNo);
						cardOpt.put("cardType", Validator.isNotNull(persBean.getCardType())?persBean.getCardType().toString():String.valueOf(0));
						cardOptColl.add(cardOpt);
						// The multi-card row is sent with isChild false even when the device has a
						// parent. The card type defaults to 0 when the bean has none.
						accDevCmdBiz.setPersonMulCardToDev(device, cardOptColl, false);
					}
				}
			}
		}
	}

	@Override
	public void sendExtInfoToDevs(DevCQDataBean devCQDataBean) throws ParseException {
		// Forwards extuser records to the other devices of the pin's levels. Each forward carries
		// the funswitch value and, where the device supports long names, the first and last names.
		String data = devCQDataBean.getData();
		String[] personDataArray = StringUtils.split(data.trim(), "\r\n");
		String table = devCQDataBean.getTable();
		String pin = "";
		String funSwitch = "";
		String firstName = "";
		String lastName ="";
		String personAlvs = "";

		for (String recordData : personDataArray) {
			// Pin, funswitch and names are declared outside the loop, so a record that lacks one
			// of them reuses the value from the previous record.
			String[] fieldArr = StringUtils.split(recordData.split(table)[1].trim(), "\t");

			for(int i=0;i<fieldArr.length;i++){
				String valueStr = "";
				// Values are split on '=' without a limit, so only the text before a second '=' is
				// kept.
				if(fieldArr[i].trim().split("=").length >1){
					valueStr = fieldArr[i].trim().split("=")[1] ;
				}
				// The pin key must match exactly. The other keys are matched by substring, so a
				// field name that contains "funswitch" elsewhere in its text also matches.
				if("pin".equals(fieldArr[i].trim().split("=")[0].trim())){
					pin = valueStr;
				}else if(fieldArr[i].contains("funswitch")){
					funSwitch = valueStr;
				}else if(fieldArr[i].contains("firstname")){
					firstName = valueStr;
				}else if(fieldArr[i].contains("lastname")){
					lastName = valueStr;
				}else if(fieldArr[i].contains("personalvs")){
					personAlvs = valueStr;
				}
			}
			List<AccDevice> accDevices = accDeviceBiz.find("select distinct d from AccDevice d join d.doorList dl join dl.accLevelSet als join als.accPersonSet aps join aps.person p where p.pin = ?", pin);
			for(AccDevice device:accDevices){
				Set<CmdExtuser> cmdExtuserSet = new HashSet<CmdExtuser>();
				if (!device.getSn().equals(devCQDataBean.getSn())) {
					boolean isLongNameOn = accDeviceOptionBiz.getAccSupportFunListVal(device.getId(), 5);

					// funSwitch is parsed in base 2 and resent in decimal. Example: "10" goes out
					// as "2". Text that is empty or not binary throws NumberFormatException.
					CmdExtuser cmdExtuser = new CmdExtuser(pin,Integer.parseInt(funSwitch,2)+"");

					//多姓名-lastName
					if(isLongNameOn){
						try {
							cmdExtuser.addExtParam("LastName", BaseStringUtil.substring(lastName,63));
							if(StringUtils.isNotBlank(lastName)){
								cmdExtuser.addExtParam("FirstName", BaseStringUtil.substring(firstName.split("#")[0], 63));
							}else{
								cmdExtuser.addExtParam("FirstName", BaseStringUtil.substring(firstName,63));
							}
						} catch (UnsupportedEncodingException e) {
							logger.error("substring error",e);
							throw new RuntimeException(e);
						}
					}
					cmdExtuserSet.add(cmdExtuser);
					CmdDigest cmdDigest = new BllCmdDigest("acc", device.getSn(), false, CmdCommType.getCommTypeByValue(device.getCommType()), device.getMachineType(),deviceOptionBiz);
					CmdUserGenerator cmdUserGenerator = new CmdUserGenerator();
					CmdEgg cmdEgg = cmdUserGenerator.setExtusers(cmdDigest, cmdExtuserSet);
					accDevCmdBiz.sendDevCmd(cmdEgg);
				}
			}
		}
	}

	@Override
	public void sendTemplateToDevs(DevCQDataBean devCQDataBean) throws ParseException {
		// Forwards pushed templates to the other devices of each pin's levels. Unlike
		// sendPersOrTemplateToDevs, it has no registration-device or access-row check.
		String table = devCQDataBean.getTable();
		String data = devCQDataBean.getData();
		short commType = devCQDataBean.getCommType();
		if("templatev10".equals(table)||"fvtemplate".equals(table)||"facev7".equals(table)||"biodata".equals(table)){
			int index = commType!=3&&!"templatev10".equals(table)?1:0;
			String[] recordArr = data.replaceAll(devCQDataBean.getTable()+" ", "").split("\r\n");
			if(Validator.isNotNull(recordArr)){
				String recordData = "";
				for (int i = index; i < recordArr.length; i++) {
					Map<String,Map<String,String>> recordMap = new HashMap<String,Map<String,String>>();
					recordData = recordArr[i].trim();
					BioTemplateBean bioTem = getBioByTableAndData(table, recordData, commType);
					List<BioTemplateBean> bioTems = new ArrayList<BioTemplateBean>();
					bioTems.add(bioTem);
					List<AccDevice> accDevices = accDeviceBiz.find("select distinct d from AccDevice d join d.doorList dl join dl.accLevelSet als join als.accPersonSet aps join aps.person p where p.pin = ?", bioTem.getPin());
					for(AccDevice device:accDevices){
						if (!device.getSn().equals(devCQDataBean.getSn())) {
							setBioTemplateToDev(device, bioTems, "acc", device.getParentDevice()!=null);
						}
					}
				}
			}
		}
	}

	@Override
	public void sendMulCardUserInfoToDevs(DevCQDataBean devCQDataBean) throws ParseException {
		// Forwards multi-card uploads. Single-card devices receive a user command carrying the
		// main card, and multi-card devices receive the card row itself.
		String table = devCQDataBean.getTable();
		String data = devCQDataBean.getData();
		String[] mulCardDataArray = StringUtils.split(data.trim(), "\r\n");
		String cardNo = "";
		Short cardType = 0;
		String pin = "";
		boolean cardDecimal = false;
		for (String mulCardData : mulCardDataArray) {
			// Passing table mulcarduser makes getPersByTableAndData load the stored person, so the
			// comm type argument has no effect on this path.
			AccPersonOptBean persBean = getPersByTableAndData(table,mulCardData,(short) 3,devCQDataBean.getSn());

			// The stored main card is remembered, so an auxiliary card upload can fall back to it
			// on single-card devices.
			PersCard persCard = persCardBiz.getMainCardByPin(persBean.getPin());
			String cardNoOld = null;
			if(Validator.isNotNull(persCard)){
				cardNoOld = persCard.getCardNo();
			}
			String[] fieldArr = StringUtils.split(mulCardData.split(table)[1].trim(), "\t");
			for(int i=0;i<fieldArr.length;i++){
				String valueStr = "";
				if(fieldArr[i].trim().split("=").length >1){
					valueStr = fieldArr[i].trim().split("=")[1] ;
				}
				// Keys are matched by substring in this order, so a field whose name contains
				// "pin" is taken as the pin.
				if(fieldArr[i].contains("pin")){
					pin = valueStr;
				}else if(fieldArr[i].contains("cardno")){
					cardNo = valueStr;
				}else if(fieldArr[i].contains("cardtype")){
					cardType = Short.parseShort(valueStr);
				}
			}
			// The uploaded number is kept aside because the device loop below converts cardNo in
			// place.
			String pushedCardNo = cardNo;
			List<AccDevice> accDevices = accDeviceBiz.find("select distinct d from AccDevice d join d.doorList dl join dl.accLevelSet als join als.accPersonSet aps join aps.person p where p.pin = ?", pin);
			for(AccDevice device:accDevices){
				List<Map<String, String>> cardOptColl = new ArrayList<Map<String, String>>();
				Map<String, String> cardOpt = null;
				if (!device.getSn().equals(devCQDataBean.getSn())) {
					Set<CmdUser> cmdUserSet = new HashSet<CmdUser>();
					boolean isMulCardUser = accDeviceOptionBiz.getAccSupportFunListVal(device.getId(), 7);//支持多卡
					// Restores the uploaded number for each device. Otherwise a conversion done
					// for one single-card device would carry over to the next device.
					cardNo = pushedCardNo;
					cardDecimal = false;
					//单卡设备需要10进制卡号
					if(StringUtils.isNotBlank(cardNo) && isMulCardUser == false){
						cardNo = PersPersonUtil.convertCardNo(cardNo, 16, 10);
						cardDecimal = true;
					}

					//单卡：辅卡不需要更新
					if(!isMulCardUser){
						// An auxiliary card upload falls back to the stored main card number, but
						// no user command is built for card type 1. The users command then goes
						// out with an empty set.
						if(cardType == 1){
							cardNo = cardNoOld;
						}


						CmdPassageAuthType superAuth = CmdPassageAuthType.getPassageAuthTypeByValue(persBean.getSuperAuth() == null ? Short.valueOf("0") : persBean.getSuperAuth());
						if(cardType == null || cardType == 0){
							CmdUser cmdUser = new CmdUser(pin,
									persBean.getName(),
									persBean.getLastName(),
									persBean.getIdCard(),
									persBean.getPersonPwd(),
									isMulCardUser?"":cardNo,
									persBean.getStartTime(),
									persBean.getEndTime(),
									superAuth,
									persBean.getGroupId(),
									persBean.getDisabled(),
									"1".equals(persBean.getDelayPassage()),
									CmdManageAuthType.getManageAuthTypeByValue(persBean.getPrivilege() == null ? Short.valueOf("0") : persBean.getPrivilege())
									);
							cmdUserSet.add(cmdUser);
						}

						boolean isChild = device.getParentDevice()!=null;
						CmdDigest cmdDigest = new BllCmdDigest("acc", device.getSn(), false, CmdCommType.getCommTypeByValue(device.getCommType()), device.getMachineType(),deviceOptionBiz);
						CmdUserGenerator cmdUserGenerator = new CmdUserGenerator();
						CmdEgg cmdEgg = cmdUserGenerator.setUsers(cmdDigest, cmdUserSet, isChild);
						accDevCmdBiz.sendDevCmd(cmdEgg);
						}else if(isMulCardUser && !StringUtils.isEmpty(cardNo)){
							if(cardDecimal){
								cardNo = PersPersonUtil.convertCardNo(cardNo, 10, 16);
							}
							cardOpt = new HashMap<String, String>();
							cardOpt.put("pin", persBean.getPin());
							cardOpt.put("cardNo", cardNo);
							cardOpt.put("cardType", Validator.isNotNull(persBean.getCardType())?persBean.getCardType().toString():String.valueOf(0));
							cardOptColl.add(cardOpt);
							accDevCmdBiz.setPersonMulCardToDev(device, cardOptColl, false);
					}
				}
			}
		}
	}

	@Override
	public void sendBioPhotoToDevs(DevCQDataBean devCQDataBean) throws ParseException {
		// Forwards a person's stored photo, not the uploaded content, to the other devices of
		// their levels, as base64 biophoto commands of type 9.
		String table = devCQDataBean.getTable();
		String data = devCQDataBean.getData();
		String[] personDataArray = StringUtils.split(data.trim(), "\r\n");
		if("biophoto".equals(table)){
			for (String recordData : personDataArray) {
				String[] recordArray = recordData.split("\t");
				// The pin comes from the first field. A pin with no stored person makes persPerson
				// null before the device query.
				String pin = recordArray[0].split("=")[1];
				PersPerson persPerson = persPersonBiz.getPersonByPin(pin);
				List<AccDevice> accDevices = accDeviceBiz.find("select distinct d from AccDevice d join d.doorList dl join dl.accLevelSet als join als.accPersonSet aps join aps.person p where p.pin = ?", persPerson.getPin());
				for(AccDevice device:accDevices){
					if (!device.getSn().equals(devCQDataBean.getSn())) {
						String photoPath = persPerson.getPhotoPath();
						List<CmdBiophoto> bioPhotoList = new ArrayList<CmdBiophoto>();
						if(Validator.isNotNull(photoPath)){
							CmdBiophoto biophoto = null;
							// Both the servlet real path and the existence check drop everything
							// from "?t" onwards in the stored photo path.
							String fullPath = ServletActionContext.getServletContext().getRealPath(photoPath.split("\\?t")[0]);
							if(BaseFileUtil.isFileExist(photoPath.split("\\?t")[0])){
								String base64Content = BaseImgEncodeUtil.encodeBase64(fullPath);
								// Line breaks and tabs are stripped from the base64 text, and the
								// size sent is the length of the stripped text.
								base64Content = base64Content.replaceAll("\r\n", "").replaceAll("\t", "");
								biophoto = new CmdBiophoto();
								biophoto.setContent(base64Content);
								biophoto.setPin(pin);
								biophoto.setSize(base64Content.length());
								biophoto.setType("9");
								bioPhotoList.add(biophoto);
							}
						}
						if(bioPhotoList.size() > 0){
							List<CmdBiophoto> bioPhotoSet = new ArrayList<CmdBiophoto>();
							bioPhotoSet.addAll(bioPhotoList);
							//是否为子设备
							boolean isChild = device.getParentDevice()!=null;

							//生成发送命令
							CmdDigest cmdDigest = new BllCmdDigest("acc", device.getSn(), false, CmdCommType.getCommTypeByValue(device.getCommType()), device.getMachineType(),deviceOptionBiz);
							CmdBiophotoGenerator cmdBiophotoGenerator = new CmdBiophotoGenerator();
							CmdEgg cmdEgg = cmdBiophotoGenerator.setBiophotos(cmdDigest, bioPhotoSet,isChild);

							devCmdBiz.sendDevCmd(cmdEgg);
						}
					}
				}
			}
		}
	}

	@Override
	public void sendVisiableBioPhotoToDevs(AccDevice dev,List<AccPersonOptBean> personOptBeanList){
		// Encodes each person's photo and sends all of them to one device in a single biophoto
		// command. Beans without a pin or photo path, or whose file is missing, are left out.
		List<CmdBiophoto> bioPhotoList = new ArrayList<CmdBiophoto>();
		for(AccPersonOptBean accPersonOptBean : personOptBeanList){
			String pin = accPersonOptBean.getPin();
			String photoPath = accPersonOptBean.getPhotoPath();
			if(Validator.isNotNull(pin) && Validator.isNotNull(photoPath)){
				CmdBiophoto biophoto = null;
				String fullPath = ServletActionContext.getServletContext().getRealPath(photoPath.split("\\?t")[0]);
				if(BaseFileUtil.isFileExist(photoPath.split("\\?t")[0])){
					String base64Content = BaseImgEncodeUtil.encodeBase64(fullPath);
					base64Content = base64Content.replaceAll("\r\n", "").replaceAll("\t", "");
					biophoto = new CmdBiophoto();
					biophoto.setContent(base64Content);
					biophoto.setPin(pin);
					biophoto.setSize(base64Content.length());
					biophoto.setType("9");
					bioPhotoList.add(biophoto);
				}
			}
		}
		// Nothing is sent when no photo could be read.
		if(bioPhotoList.size() > 0){
			List<CmdBiophoto> bioPhotoSet = new ArrayList<CmdBiophoto>();
			bioPhotoSet.addAll(bioPhotoList);
			//是否为子设备
			boolean isChild = dev.getParentDevice()!=null;

			//生成发送命令
			CmdDigest cmdDigest = new BllCmdDigest("acc", dev.getSn(), false, CmdCommType.getCommTypeByValue(dev.getCommType()), dev.getMachineType(),deviceOptionBiz);
			CmdBiophotoGenerator cmdBiophotoGenerator = new CmdBiophotoGenerator();
			CmdEgg cmdEgg = cmdBiophotoGenerator.setBiophotos(cmdDigest, bioPhotoSet,isChild);

			devCmdBiz.sendDevCmd(cmdEgg);
		}
	}

	/**
	 * table=biodata pin=用户号 no=备份号 index=掌纹索引号 valid=1  duress=胁迫标识 majorver=主版本号 minorver=次版本号 format=特征格式 tmp=特征信息
	 */
	@Override
	public Map<String, String> addPersonBiodataRecord(DevCQDataBean devCQDataBean) {
		// Saves uploaded biodata templates, keyed by pin, backup number, index, type and version.
		// Only index-0 rows are counted.
		int commType = devCQDataBean.getCommType();
		Map<String,String> rs = new HashMap<String,String>();
		String data = devCQDataBean.getData();
		int count = 0;
		int insert = 0;
		int update = 0;
		String pin = "";
		String type = "";
		String tempId = "";
		String tmpIndex = "";
		String version = "";
		String template = "";

		int index = commType==3?0:1;
		String[] recordArr = data.replaceAll(devCQDataBean.getTable()+" ", "").split("\r\n");
		if(Validator.isNotNull(recordArr)){

			String recordData = "";
			for (int i = index; i < recordArr.length; i++) {
				recordData = recordArr[i].trim();

				// Comma form positions: 1 pin, 3 index, 6 type, 7 version, 9 template. This branch
				// does not set tempId.
				if(commType == 1 || commType == 2){
					String[] recordArray = recordData.split(",");
					pin = recordArray[1];
					type = recordArray[6];
					tmpIndex= recordArray[3];
					version = recordArray[7];
					template= recordArray[9];
				}

				else if(commType == 3){
					// Tab form positions: 0 pin, 1 backup number, 2 index, 5 type, 6 version, 9
					// template. The template keeps any further '='.
					String[] recordArray = recordData.split("\t");
					pin = recordArray[0].split("=")[1] ;
					type= recordArray[5].split("=")[1];
					tempId = recordArray[1].split("=")[1];
					tmpIndex = recordArray[2].split("=")[1];
					version = recordArray[6].split("=")[1];
					template = recordArray[9].split("=",2)[1];
				}

				// Short.parseShort throws NumberFormatException when the type is blank or not
				// numeric.
				PersBioTemplate persBioTemplate = persBioTemplateBiz.checkPersonBiodataTemplateIsExist(pin, tempId, tmpIndex, Short.parseShort(type), version);
				if(persBioTemplate == null){
					// A failed add is not counted, and neither is any index other than "0".
					if(persBioTemplateBiz.addPersonBiodataTemplate(pin, tempId, Short.parseShort(type), version, template) && "0".equals(tmpIndex)){
						insert++;
					}
				}else{
					persBioTemplate.setTemplate(template);
					persBioTemplateBiz.save(persBioTemplate);
					if("0".equals(tmpIndex)){
						update++;
					}
				}
			}
			count = insert+update;
		}
		else{
			logger.info("accPersonBiz.addPersonBiodataRecord method:record null" );
		}

		rs.put("count", count+"");
		rs.put("insert", insert+"");
		rs.put("update", update+"");
		return rs;
	}

	/**
	 * table=biophoto
	 * biophoto PIN=123  Size=65186 Content=BASE_64_DATA Format=jpg IsUsed=1 URL= Type=9 Index=0 Audit=0
	 */
	@Override
	public Map<String, String> addPersonBiophotoRecord(DevCQDataBean devCQDataBean) {
		// Stores uploaded biophotos as files under the person's cropFace folder. A record whose
		// pin has no person, or whose file name resolves outside that folder, is skipped.
		Map<String,String> rs = new HashMap<String,String>();
		String data = devCQDataBean.getData();
		int count = 0;
		int insert = 0;
		int update = 0;
		String pin = "";
		String fileName = "";
		String picBase64 = "";
		File userCropFaceFile = null;

		String[] dataArray = StringUtils.split(data.trim(), "\r\n");
		if(Validator.isNotNull(dataArray)){
			for (String record : dataArray) {
				// Keys are matched in lower case, and pin and filename must each be followed by a
				// tab. A missing key yields null.
				pin = StringUtils.substringBetween(record, "pin=", "\t");
				PersPerson persPerson = (PersPerson) persPersonBiz.findUniqueByProperty("pin", pin);
				if (Validator.isNotNull(persPerson)) {
					fileName = StringUtils.substringBetween(record, "filename=", "\t");
					picBase64 = StringUtils.substringAfter(record, "content=");//最后一个字段后面不带\t，所以用substringAfter

					// The file is placed under webapp.root in pers/photo/cropFace/pin/fileName.
					String realPhotoPath = System.getProperty("webapp.root") + "pers" + File.separator + "photo" + File.separator +"cropFace";
					String userCropFacePath = realPhotoPath + File.separator + pin + File.separator + fileName;
					userCropFaceFile = new File(userCropFacePath);
					// The file name is checked with isFileInsideDir, so a name such as
					// "../13/x.jpg" that would land in another pin's folder is logged and skipped.
					if (!isFileInsideDir(new File(realPhotoPath + File.separator + pin), userCropFaceFile)) {
						logger.info("accPersonBiz.addPersonBiophotoRecord method:invalid filename " + fileName);
						continue;
					}
					// Whether a file already exists decides update versus insert, and this check
					// happens before the file is written.
					if(userCropFaceFile.exists()){
						update++;
					}else{
						insert++;
					}

					// The pin, file name and base64 content are handed to
					// AccReadFileUtil.generateBioPhoto.
					AccReadFileUtil.generateBioPhoto(pin, fileName, picBase64);
				}
			}
			count = insert+update;
		}
		else{
			logger.info("accPersonBiz.addPersonBiophotoRecord method:record null" );
		}
		rs.put("count", count+"");
		rs.put("insert", insert+"");
		rs.put("update", update+"");
		return rs;
	}

	/**
	 * 判断文件是否位于指定目录之下
	 * @param dir
	 * @param file
	 * @return
	 */
	private boolean isFileInsideDir(File dir, File file) {
		// The trailing separator stops prefix matches. Example: for dir cropFace/12 the base is
		// "cropFace/12/", so cropFace/123/x.jpg fails while cropFace/12/x.jpg passes.
		try {
			String basePath = dir.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(basePath);
		} catch (IOException e) {
			// A path that cannot be canonicalised counts as outside the folder, so the caller
			// skips it.
			return false;
		}
	}

	@Override
	public int getBiophotoCount(AccDevice dev) {

		// Counts the cropFace entries of every person with a level on the device. A device with no
		// such person returns 0.
		int photoCount = 0;
		List<Object> personIdList = accLevelBiz.searchPersonByDev(dev);
		if(personIdList != null && personIdList.size() > 0){
			AccPersonInfoBean personInfoBean = accLevelBiz.getPersonByIds(ConverterUtil.collConvertStr(personIdList));
			List<AccPersonOptBean> persPersons = personInfoBean.getPersonList();

			for(AccPersonOptBean personOptBean : persPersons){
				String cropFacePath = "pers"+File.separator+"photo"+File.separator+"cropFace"+File.separator+personOptBean.getPin();
				File file = new File(System.getProperty("webapp.root") + cropFacePath);
				File[] files = file.listFiles();
				if(files != null){
					// Every directory entry is counted, including subfolders, whereas
					// setPersonToDev sends only regular files.
					for(File f : files){
						photoCount++;
					}
				}
			}
		}
		return photoCount;
	}
}
