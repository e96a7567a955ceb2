/*
 * Declares the business contract for AccTransaction records on top of ITransactionBiz. Device data
 * arrives in one of three forms: a JSONObject, a string with an AccDevice and serial number, or a
 * pull-mode string. getTransactionDataMap and getDataMapByPull produce a Map<String, Map<String,
 * String>>, the same shape that insertTransRecord takes together with a device. These parsing and
 * insert methods declare Exception, so callers must handle it. The remaining methods are queries
 * by time range, device, door, person or log id, and some return pages or JSON.
 */
package com.zk.acc.biz;

import com.zk.acc.entity.AccDevice;
import com.zk.acc.entity.AccTransaction;
import com.zk.bll.biz.ITransactionBiz;
import com.zk.common.dao.generic.support.Page;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;

public interface IAccTransactionBiz extends ITransactionBiz<AccTransaction>{

	/**
	 * 
	 * @Description: 实时日志记录打印
	 * @param jsonObject void
	 */
	void handleRTLog(JSONObject jsonObject) throws Exception;
	
	void saveAccTransactionHandle();
	
	/**
	 * 
	 * @Description: 实时记录打印
	 * @param jsonObject
	 * @return
	 * @throws Exception String
	 */
	@Deprecated
	String getTransactionLogTag(JSONObject jsonObject) throws Exception;
	
	/**
	 * 获取事件对应信息
	 * @param eventType
	 * @param inOut
	 * @param eventCode
	 * @return Map<String,String>
	 */
	Map<String, String> getEventPointInfo(int eventType, int inOut, int eventCode);
	/**
	 * 
	 * @Description: 动态插入离线记录到数据库
	 * @param dataMap
	 * @param currDev
	 * @return JSONObject
	 */
	JSONObject insertTransRecord(Map<String, Map<String, String>> dataMap, AccDevice currDev) throws  Exception;
	
	/**
	 * @Description: 根据传入开始时间和截止时间获取包含的事件
	 * @param startTime
	 * @param endTime
	 * @return
	 * List<AccTransaction>
	 */
	List<AccTransaction> getTransationData(String startTime, String endTime);
	
	List<AccTransaction> getAccTransactionByLimit(int i);
	
	void saveExceptionTransactionHandle();
	
	Map<String, Map<String, String>> getTransactionDataMap(String encryptStr, AccDevice dev, String sn) throws Exception;
	
	/**
	 * @Description: 拉取方式时使用,生成要插入的对象sql串
	 * @param data
	 * @param currentDev
	 * @param sn
	 * @return
	 * @throws Exception 
	 * Map<String,Map<String,String>>
	 */
	Map<String, Map<String, String>> getDataMapByPull(String data, AccDevice currentDev, String sn) throws Exception;
	
	Map<String, JSONObject> getAllEvent(AccDevice dev);
	
	/**
	 * Overloaded by delTransDataByParam(String, String) below: a call with one String argument
	 * selects this version, and a call with two selects the other.
	 */
	void delTransDataByParam(String doorStr);
	
	/**
	 * @Description: 根据传入参数，生成事件查询hql
	 * @param param
	 * @param table
	 * @return String
	 */
	String getTransDataHqlByParam(String param, String table);

	/**
	 * @Description: 查询权限下发表或分区表,当前已下发卡
	 * @param zoneId
	 * @param personId
	 * @return List<Object[]>
	 */
	List<Object[]> getCurrIssueCardNoByReader(String zoneId, String personId);
	
	/**
	 * Takes its parameters as an Object[], so the count and types of the entries are not checked
	 * at compile time.
	 */
	List<?> getIssuedCardNo(Object[] params);
	
	List<?> getTransaction(String todayStart, String todayEnd);
	
	String getPersonHqlByDoorId(int doorId);
	
	void delTransDataByParam(String tableAlias, String table);
	
	List<?> getTransactionTree(String mStartS, String mEndS);
	
	/**
	 * Uses java.util.Date bounds, while several paged methods below take java.sql.Timestamp; a
	 * Timestamp can be passed here because it is a Date subclass, but not the reverse.
	 */
	List<Object> findByEventTime(Date beginDate, Date endDate);
	
	List<Integer> getAllLogIds(String conditon);
	
	/**
	 * 通过门号查找异常事件
	 */
	List<AccTransaction> getDoorEventByDoorId(int devId, Timestamp numberBegin, int pageNum, int numPerPage);
	
	/**
	 * 根据参数查找异常事件
	 */
	List<AccTransaction> getReportByfilterParams(Timestamp beginDate, Timestamp endDate,
			String alarmDevStrId, int pageNum, int numPerPage);

	List<Object[]> findByAreaName(Date beginDate, Date endDate);

	List<Object[]> findByEventType(Date beginDate, Date endDate);

	/**
	 * Returns a primitive int, so the result can never be null; getMinLogId and getLogIdCount take
	 * the same condition string.
	 */
	int getMaxLogId(String conditon);

	int getMinLogId(String conditon);

	int getLogIdCount(String conditon, int logId);

	List<Integer> getDayEvent();
	
	
	List<Object[]> getAlarmEvent(Integer numPerPage);
	
	/**
	 * 通过sn获取某一个设备的记录
	 */
	Page getAccTransactionsBySn(String sn, final Integer currIndex, final Integer pageSize);
	/**
	 * 通过人员编号
	 */
	Page getAccTransactionsByPin(String pin, final Integer currIndex, final Integer pageSize);

	/**
	 * The page, rows and eventType parameters are boxed and may be passed as null, unlike the int
	 * pageNum and numPerPage of the other paged methods.
	 */
	List<JSONObject> getTransactionJsonList(Timestamp startTime, Timestamp endTime, String devIds,
			Short eventType, final Integer page, final Integer rows);

	JSONArray getTopEvent();
	
	/**
	 * Takes the same filters as getTransactionJsonList but has no paging arguments, and returns a
	 * Long.
	 */
	Long getTransactionCount(Timestamp startTime, Timestamp endTime, String devIds, Short eventType);
	
	Integer getBetweenEventCount(Date todayStart, Date todayEnd);

	List<AccTransaction> getDoorDataByDoorIdAndFilters(int doorId, String devId, Timestamp begin,
			int pageNum, int numPerPage);

	void sendDataToPanelBoard(AccTransaction transaction);
	
	//获取某一设备的最近的交易记录，返回5条
	List<AccTransaction> getLast5Transaction(Integer filterId);

}
