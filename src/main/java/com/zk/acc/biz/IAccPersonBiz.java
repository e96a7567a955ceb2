/*
 * Declares the business contract for AccPerson records on top of IPersonBiz. Its methods share one
 * data shape: getDataMapByPush turns a DevCQDataBean into a map of rows keyed by string, where
 * each row is a string-to-string map. insertPersonRecord, updateExtuserRecord, updateAccPerson,
 * buildAccPersonData and insertMulCardRecord take maps of that same shape. Where needed they also
 * take String-keyed lookup maps of PersPerson and PersCard entries supplied by the caller. A
 * further group sends persons, cards, templates and photos to AccDevice instances.
 */
package com.zk.acc.biz;

import com.zk.acc.bean.AccPersonOptBean;
import com.zk.acc.entity.AccDevice;
import com.zk.acc.entity.AccLevel;
import com.zk.acc.entity.AccPerson;
import com.zk.bll.bean.DevCQDataBean;
import com.zk.bll.bean.PersonAndCardBean;
import com.zk.bll.biz.IPersonBiz;
import com.zk.pers.entity.PersCard;
import com.zk.pers.entity.PersPerson;

import java.text.ParseException;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;

/**
 * The type parameter binds every inherited IPersonBiz operation to AccPerson.
 */
public interface IAccPersonBiz extends IPersonBiz<AccPerson>{
	
	/**
	 * Returns a primitive short, so callers always get a value and never a null wrapper.
	 */
	short getPrivilegeById(Integer id);
	
	
	/**
	 * @Description: push 方式使用
	 * @param  bean 推送过来的数据
	 * 
	 * @return Map<String,Map<String,String>>
	 */
	Map<String, Map<String, String>> getDataMapByPush(DevCQDataBean bean);
	
	/**
	 * 
	 * @Description: 动态插入人员到数据库
	 * @param dataMap
	 * @param sn
	 * @param areaCode
	 * @param persPersonMap
	 * @param persCardMap
	 * @param mulpersCardMap
	 * @param existPIN
	 * @return JSONObject
	 */
	JSONObject insertPersonRecord(Map<String, Map<String, String>> dataMap, String sn, int areaCode,Map<String, PersPerson> persPersonMap, Map<String, PersCard> persCardMap,
			Map<String, PersCard> mulpersCardMap, Set<String> existPIN) ;
	
	/**
	 * 
	 * @Description: 更新ExtuserRecord人员信息
	 * @param dataMap
	 * @param sn
	 * @param areaCode
	 * @param existPersPerMap
	 * @return JSONObject
	 */
	JSONObject updateExtuserRecord(Map<String, Map<String, String>> dataMap, String sn, int areaCode, Map<String, PersPerson> existPersPerMap);
	
	/**
	 * Takes the same row map as the insert and update methods above but returns nothing; its
	 * second argument is a String-keyed PersPerson map, as in updateExtuserRecord.
	 */
	void updateAccPerson(Map<String, Map<String, String>> dataMap, Map<String, PersPerson> existPIN);
	
	void issuedCard(String personId);
	
	List<AccPerson> buildAccPersonData(Map<String, Map<String, String>> dataMap, Map<String, PersPerson> persPersonMap);
	
	List<Object> getPersonIdByLevel(String levelIds, int privilege);
	
	List<Integer> getIdByPersPersonId(String pin);
	
	/**
	 * 获取所有使用密码开门的人员信息
	 * 
	 * @return List<String>
	 */
	List<String> getPersonPwd();
	
	List<?> getLevelPersonByDoorId(String doorId);
	
	List<?> getValidCardPersonInfoByParam();
	
	void setCardNoToPerson(String personId,String cardNo);

	PersCard getPersCard(String personId);
	
	void addPersonLevel(String personId,String levelIds);
	
	AccLevel getMasterLevel();
	
	void resetPersonGAPB(String personId);
	
	Map<String,String> addPersonFvTempalteRecord(DevCQDataBean data);
	
	//用于setPersonToDev的分离出来的逻辑
	void setPersonToDev(AccDevice device, List<AccPersonOptBean> personList);
	
	List<Object[]> getPersonPinAndPersonIdByParam(String personStr, List<Object> personNameList);

	public Map<String, String> getPersonCardNo(String id);
	
	Map<String, String> addPersonFaceRecord(DevCQDataBean bean);
	
	List<AccLevel> getLevelByPersonId(Integer id);
	List<AccLevel> getLevelByPersonPin(String personPin);
	
	/**
	 * ParseException is a checked exception, so every caller of this and the other DevCQDataBean
	 * send methods must catch it or declare it.
	 */
	void sendPersOrTemplateToDevs(DevCQDataBean data) throws ParseException;
	
	void editAccPerson(AccPerson person, String levelIds);
	
	/**
	 * @Description 插入多卡记录
	 * @param dataMap
	 * @param areaCode
	 * @param bean
	 * @param cardRecords
	 * @return
	 * JSONObject
	 */
	JSONObject insertMulCardRecord(Map<String, Map<String, String>> dataMap, int areaCode, PersonAndCardBean bean ,Map<String ,Set<String>> cardRecords);
	
	List<Integer> getAccLevelIdByAccPersonId(String personPin);
	
	void delExuserFromDev(AccDevice device, Collection<String> personId);
	
	void delMulCardFromDev(AccDevice device ,Collection<String> personId);
	
	/**
	 * Returns a set of strings for each string key, so duplicate values under one key collapse
	 * into one entry.
	 */
	Map<String, Set<String>> getPersCardByCardNo(Set<String>doorIdSet);
	
	void copyPersPersonToAcc();
	
	/**
	 * Paging uses an int page number and an int row count, and the results come back as a
	 * JSONArray rather than as entities.
	 */
	JSONArray getPersonByLevelId(String levelIds, String type, int page, int rows);
	
	//发送人员到平板机
	void sendPersToDevs(DevCQDataBean data)  throws ParseException;
	void sendExtInfoToDevs(DevCQDataBean data)  throws ParseException;
	void sendTemplateToDevs(DevCQDataBean data)  throws ParseException;
	void sendMulCardUserInfoToDevs(DevCQDataBean data)  throws ParseException;
	/**
	 * Unlike the neighbouring send methods, this one takes an AccDevice and a list of
	 * AccPersonOptBean instead of a DevCQDataBean, and it declares no checked exception.
	 */
	void sendVisiableBioPhotoToDevs(AccDevice device ,List<AccPersonOptBean> personIdList);
	void sendBioPhotoToDevs(DevCQDataBean data)  throws ParseException;
	
	
	/**
	 * Like the other add...Record methods that take a DevCQDataBean, this one returns a
	 * String-to-String map.
	 */
	Map<String, String> addPersonBiodataRecord(DevCQDataBean data);
	Map<String, String> addPersonBiophotoRecord(DevCQDataBean data);
	int getBiophotoCount(AccDevice device);
	
}
