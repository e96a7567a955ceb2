package com.zk.acc.biz;

import com.zk.acc.bean.AccPersonInfoBean;
import com.zk.acc.bean.AccPersonOptBean;
import com.zk.acc.entity.AccCombOpenDoor;
import com.zk.acc.entity.AccDevice;
import com.zk.acc.entity.AccLevel;
import com.zk.acc.entity.AccPerson;
import com.zk.bll.biz.ILevelBiz;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.codehaus.jettison.json.JSONObject;

/**
 * Access-level biz on ILevelBiz. The section banners group pushing levels, cards, lost cards,
 * first-person-open and combined-open settings to devices.
 */
public interface IAccLevelBiz extends ILevelBiz<AccLevel>{

	/************************** sendLevelToDev,setAuthorize|unauthorize Begin ***************************/
	/**
	 * @Description 在弹出框设备中点击授权 下发逻辑
	 * @param dev
	 * @param levelIds
	 */
	void setLevelToDev(AccDevice dev ,Collection<String> levelIds);
	/**
	 * @Description 单独的一个人员授权逻辑
	 * @param level
	 * @param dev void
	 */
	void setPersonAuthorizeToDev(AccLevel level ,AccDevice dev);
	/**
	 * @Description 人员下发
	 * @param dev
	 * @param person
	 * @param del void
	 */
	void setPersonLevelToDev(AccDevice dev ,AccPersonInfoBean person ,boolean del);
	
	
	/**
	 * Both the device and its doors are passed as Strings, not as an AccDevice and ids.
	 */
	void immeDelLevelDoor(String deviceId, String doorStr);
	
	
	/*************************sendLevelToDev,setAuthorize|unauthorize Emd****************************/
	
	/*************************sendLevelToDev,setCardReader|delCardReader,setPwd|delPwd Begin**********************/
	
	/**
	 * @Description 设置发卡器
	 * @param dev
	 * @param cardNoList
	 */
	void setPersonCardNoToDev(AccDevice dev ,Collection<Map<String, String>> cardNoList);
	/**
	 * @Description 批量删除发卡器
	 * @param dev
	 * @param cardNoList
	 */
	void delCardNoFromDev(AccDevice dev ,Collection<String> cardNoList);
	/**
	 * @Description 删除发卡器
	 * @param dev
	 * @param cardNos
	 */
	void delPersonCardNoFromDev(AccDevice dev ,Collection<Map<String ,String>> cardNos);
	/*************************sendLevelToDev,setCardReader|delCardReader,setPwd|delPwd End**********************/
	
	
	/*******************searchPersonFromDev*****************************/
	List<Object> searchPersonByDev(AccDevice dev);
	
	/**
	 * getLevelPersonCount and getPersonCountByLevelId have the same signature. The boxed Long
	 * result throws on unboxing if it is null.
	 */
	Long getLevelPersonCount(Integer levelId);
	
	Long getPersonCountByLevelId(Integer levelId);
	
	/**
	 * @Description 获取主权限组
	 * @return AccLevel
	 */
	AccLevel getMasterLevel();
	/**
	 * @Description 通过人员ID查询数据
	 * @param personId
	 * @return AccPersonInfoBean
	 */
	AccPersonInfoBean getPersonByIds(String personId);
	
	/**
	 * @Description 根据人员Id查询要下发的设备
	 * @param eid
	 * @return List<AccDevice>
	 */
	List<AccDevice> getDevByPersonLevel(String eid);
	/**
	 * @Description 根据组Id查询设备
	 * @param eid
	 * @return List<AccDevice>
	 */
	List<AccDevice> getDevByLevel(String eid);
	
	
	/**
	 * @Description 查询人员所属的所有权限组
	 * @param personId
	 * @return List<Integer>
	 */
	
	List<Integer> getPersonLevelId(String personId);
	/**
	 * Levels can be looked up by person id here or by pin on the next method. IAccPersonBiz
	 * declares a similar pair that takes an Integer id.
	 */
	List<AccLevel> getLevelByPersonId(String personId);
	/***************************editDev-editPerson*****************************/
	List<AccLevel> getLevelByPersonPin(String personPin);
	
	/**
	 * The final on levelIds has no effect on callers or implementers of an interface method.
	 */
	void addLevelByParamIds(final String levelIds, String initType, String initValId);

	/*******************loseCard begin**********************/
	
	/**
	 * @Description 批量设置挂失卡
	 * @param device
	 * @param cardNoList
	 */
	void setLoseCardToDev(AccDevice device, Collection<String> cardNoList);
	
	/**
	 * @Description 批量删除挂失卡
	 * @param device
	 * @param cardNoList
	 */
	void delLoseCardFromDev(AccDevice device, Collection<String> cardNoList);
	
	
	/**
	 * Person ids are a List<Object>, so any element type compiles.
	 */
	void setLossCardPersonToDev(AccDevice device, List<Object> personIdList);
	
	/**
	 * Adding and deleting a combined-open setting both take the AccCombOpenDoor entity. Deleting
	 * also takes a boolean flag.
	 */
	void addGroupCmdByCombOpenToDev(AccCombOpenDoor accCombOpenDoor);
	void delCombOpenFromDev(AccCombOpenDoor accCombOpenDoor,boolean dellevelToCom);
	/*******************loseCard End**********************/
	
	/*******************fisrtOpen Begin**********************/
	
	
	
	void syncFirstPersonOpenToDev(AccDevice device, Short level,Collection<Map<String ,Object>> personIds);
	
	/**
	 * Levels are Short values, so several can be removed in one call.
	 */
	void delFirstPersonOpenFromDev(AccDevice device,Collection<Short> levels );
	
	
	/**
	 * Person ids are Strings here but maps in syncFirstPersonOpenToDev.
	 */
	void delFirstPersonOpenPersonFromDev(AccDevice device, Collection<String> personIds);
	/*******************fisrtOpen End**********************/
	
	/**
	 * @Description 删除人员权限组
	 * @param levelIds
	 * @param personIds void
	 */
	void delBatchLevel(String levelIds ,String personIds);
	/**
	 * @Description 传入的实体是人员权限组，转换成levelId-personIds并返回
	 * @param list
	 * @return Map<String,Collection<String>>
	 */
	Map<String ,Collection<String>> setLevelMap(List<AccPersonOptBean> list);
	/**
	 * @Description 从设备中删除人员权限
	 * @param device
	 * @param levels
	 * @param personType void
	 */
	void delPersonLevelFromDev(AccDevice device,Map<String ,Collection<String>> levels ,Map<String ,List<Object>> personType);
	/**
	 * @Description 根据卡和pin查询人员权限组
	 * @param map
	 * @return List<AccPersonOptBean>
	 */
	List<AccPersonOptBean> getPersonByIds(Map<String, Object> map);
	/**
	 * @Description 伪删除个人信息
	 * @param personIds void
	 */
	void delLevelPersonByIds(String personIds);
	/**
	 * @Description 伪删除人员
	 * @param levelIds void
	 */
	void delLevelPersonByLevelIds(String levelIds);
	
	List<Object> getPersonIdByLevelId(String levelId);
	
	//根据人员权限组id来获得设备名称并且去重
	List<AccDevice> getDeviceByDoorId(String levelId);
	
	/**1根据设备Id查询所有人员**/
	Integer getPersonCountBydevId(int devId);

	/**
	 * devId is a primitive int, so a null id cannot be passed. bioType is a short.
	 */
	Integer getBioTemplateCountByDevIdAndBioType(int devId, short bioType);
	
	/**立即删除人员权限**/
	int immeDelPersonLevel(String personId ,String levelId);
	
	/**新增人员权限**/
	int addPersonLevel(String personId ,String levelId);
	
	/**
	 * Overload of immeDelPersonLevel that takes a parameter map. Unlike the (String, String) form,
	 * it returns no count.
	 */
	void immeDelPersonLevel(Map<String,String> params);
	
	
	void immeDelLevel(String personId);
	
	/**
	 * The third argument is a boolean despite its name.
	 */
	void immeAddLevelDoor(String loginUser, String levelId, boolean deviceId);
	
	void syncTimeSegLevelToDev(String levelId);
	
	/**
	 * Returns an int, like immeDelPersonLevel and addPersonLevel.
	 */
	int immeUpdatePersonLevel(String personId ,  String oldLevelId ,String newLevelId);
	//根据登录用户过滤
	List<Object> filterDoorOrAuxInOutByUser();
	
	AccPerson getAccPerson(String pin);
	
	JSONObject getPersonLevel(String devId, String idLevel, String type);
	
	/**
	 * Level ids come as an Integer array.
	 */
	List<AccLevel> getLevelByLevelTypeAndId(Integer[] authLevelArr);
	
	/**
	 * @Description: 根据权限编号，查询该编号存在的个数
	 * @param levelId
	 * @return Long
	 */
	Long getLevelDoorCount(Integer levelId);
	
	/**
	 * isEnable and personType are shorts. seleDept is an Object, so any type compiles.
	 */
	List<?> getPersonCount(short isEnable, Object seleDept, short personType, String zdInput);

	String getGroupDoorCount(Object seleLevel, String doorId);
	
	AccLevel getLevelByName(String buildName);
	
	/**
	 * Person and level ids are Integer here and in the next method, but String in getPersonLevelId
	 * and immeDelPersonLevel.
	 */
	List<Integer> getPersonIdsByLevelId(Integer levelId);
	
	List<Integer> getLevelIdByPersonId(Integer personId);
	
	/**
	 * Returns a boxed Boolean, so unboxing a null result throws.
	 */
	Boolean checkAddCard(String cardNo, String personPin);
	
	void setLevelToDevAsReader(AccDevice device);
	
	void delLevelByDevId(Integer devId);
	
	/**
	 * @Description: 根据权限组编号查询权限对象
	 * @param levelIds
	 * @return
	 * List<AccLevel>
	 */
	List<AccLevel> getLevelByIds(String levelIds);
	
	/**
	 * @Description: 根据方式编号和门id,查询门的编号，只要门下存在使用该方式的门号都返回
	 * @param doorStr
	 * @param levelId
	 * @return
	 * List<Integer>
	 */
	List<Integer> getDoorIdsAsWGReaderByDoorIdAndLevelId(List<Integer> doorStr, Integer levelId);
	
	/**
	 * @Description: 根据传入条件取得人员
	 * @param searchVal
	 * @return
	 * List<Object[]>
	 */
	List<Object[]> getPersonInfoByParam(String searchVal);
	
	/**
	 * @Description: 将查询到的人员整理过传遍参数(使用人员属性，转换事业中心编号与名称，移除实体)
	 * @param accPersons
	 * @return
	 * List<AccPersonOptBean>
	 */
	List<AccPersonOptBean> convertPersonInfo(List<Object[]> accPersons);	
}
