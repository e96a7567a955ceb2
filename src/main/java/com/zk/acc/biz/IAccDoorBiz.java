package com.zk.acc.biz;

import com.zk.acc.bean.AccDoorAndReaderBean;
import com.zk.acc.entity.AccDevice;
import com.zk.acc.entity.AccDeviceVerifyMode;
import com.zk.acc.entity.AccDoor;
import com.zk.acc.entity.AccTransaction;
import com.zk.common.biz.generic.IBaseBiz;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.codehaus.jettison.json.JSONObject;

/**
 * Door biz on the generic IBaseBiz. Several lookups also cover auxiliary inputs and outputs and
 * return List<Object>, so callers cast each element themselves.
 */
public interface IAccDoorBiz extends IBaseBiz<AccDoor>{

	
	
	/**
	 * @Description 根据设备ID 设备实体|辅助输入|辅助输出
	 * @param clsd
	 * @param devId List<Object>
	 */
	List<Object> getDoorOrAuxInOutByDevId(Class<?> clsd, String devId);
	/**
	 * @Description 根据区域ID 设备实体|辅助输入|辅助输出
	 * @param clsd
	 * @param areaId List<Object>
	 */
	List<Object> getDoorOrAuxInOutByAreaId(Class<?> clsd, String areaId);
	
	/**
	 * Returns rows as Object[], so callers read columns by position.
	 */
	List<Object[]> getSensorInfoByDoorId(List<Integer> doorIdList);
	
	/**
	 * The input is a list of Integer ids and the result a list of String ids.
	 */
	List<String> getGapbIdByReaderZoneId(List<Integer> doorIdList);
	
	/**
	 * @Description:根据门内外区获取门 
	 * @param zoneIds
	 * @return List<Integer>
	 */
	public List<Integer> getIdByDoorId(String zoneIds);
	
	List<AccDoor> getDoorByParam();
	
	/**
	 * 在acc_door_option表中插入value, 随后updateDooroption
	 * */
	public void edit(AccDoor door, String value);
	
	void updateDoorEntitys(AccDoor door,List<AccDoor> doorList);
	
	/**
	 * Keyed by device serial number, like getMasterSlave and getDeviceVerifyMode below.
	 */
	JSONObject getAccDeviceOpt(String sn);
	
	List<Object> filterDoorOrAuxInOut(String areaId, String actionName);
	
	//根据模块名 判断模块是否启用
	boolean isSupportFun(AccDevice dev ,String moduleBean);
	
	/**
	 * 获取设备Master|Slave 
	 * 
	 * @param sn
	 * @return String
	 */
	String getMasterSlave(String sn);
	
	/**
	 * @Description 根据门ID  查询对应的读卡器验证模式
	 * @param sn
	 * @return
	 * List<AccDeviceVerifyMode>
	 */
	List<AccDeviceVerifyMode> getDeviceVerifyMode(String sn);
	
	
	/**
	 * Device ids are Integer here but String in getDoorOrAuxInOutByDevId and sendWgFmtToDev.
	 * Convert before calling.
	 */
	List<Integer> getIdByDevId(Integer devId);
	
	AccDoorAndReaderBean addDoorAndReader(JSONObject jsonObject, AccDevice accDevice);
	
	/**
	 * The check result is a plain boolean, and no exception is declared for a mismatch.
	 */
	boolean checkPwd(String password);
	
	/**
	 * @Description: 根据门id查询门ID,排除辅助出入门
	 * @param mapId
	 * @return String
	 */
	String getDoorIdByMapId(Integer mapId);
	
	/**
	 * @Description: 根据apbType查询门状态，看该门是否打开
	 * @param apbType
	 * @return boolean
	 */
	boolean validGlobalApb(Integer apbType);
	
	JSONObject createDoorTree(String zoneCode, String source, String enabled);
	
	JSONObject getDevDoorTreeLists(String zoneId);
	
	/***
	 * @Description: 根据门编号查门id并返回
	 * @param doorIntArray
	 * @param readerFmt
	 * @return Map<String, String>
	 */
	Map<String, String> getDoorIds(Integer[] doorIntArray, String readerFmt);
	
	/**
	 * 发送韦根到设备
	 */
	JSONObject sendWgFmtToDev(String devId, String readerId);
	
	/**
	 *恢复原始韦根格式
	 */
	JSONObject reSetWgFmtToDev(String devS);
	
	/**
	 * @Description: 获取翻译的事件数据
	 * @param startTime
	 * @param endTime
	 * @return
	 * List<AccTransaction>
	 */
	List<AccTransaction> getTransationData(String startTime, String endTime);
	
	/**
	 * enableDoor and disableDoor take the same Integer array of door ids and return nothing.
	 */
	void enableDoor(Integer[] ids);
	
	void disableDoor(Integer[] ids);
	
	List<AccDoor> getDoorListByPersonName(String personName);
	
	List<Integer> getDevIdByDoorId(Collection<Integer> doorIds);
	
	AccDoor getDoorByName(String doorName);
	
	List<AccDoor> getDoorsLinkSnOrId(String devId, Integer doorId);
	
	/**
	 * Works on the given doors of one device. Any Collection type may be passed.
	 */
	void setDoorMaskFlagClose(AccDevice device, Collection<AccDoor> doors);
	
	/**
	 * @Description: 查询所有门编号对应的名称，用于前台页面转换
	 * @return
	 * List<JSONObject>
	 */
	List<JSONObject> getAllDoorJsonList();
	
	/**
	 * @Description: 根据区域查询门或辅助输入
	 * @param zoneCode  所在区域
	 * @return  String
	 */
	String getFilterIdByArea(String zoneCode);
	
	/**
	 * @Description: 获取除辅助读头之外的其他实体门
	 * @return List<Integer>
	 */
	List<Integer> getDoorIdAsReader();
	
	/**
	 * @Description: 取存在wg写卡功能的门
	 * @param doorStr
	 * @return
	 * List<Integer>
	 */
	List<Integer> getDoorIdsAsWGReaderByDoorId(List<Integer> doorStr);
	
	/**
	 * Door ids arrive as a single String here, not as a list or an array.
	 */
	List<AccDoor> getDoorByIds(String doorIds);
}
