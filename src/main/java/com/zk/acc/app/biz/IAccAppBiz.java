package com.zk.acc.app.biz;

import java.sql.Timestamp;
import java.util.List;

import org.codehaus.jettison.json.JSONArray;

public interface IAccAppBiz {

	/**
	 * APP 根据门点名称查询
	 * 
	 * @param doorName
	 * @param token
	 * @return
	 */
	public JSONArray getDoorByDoorName(String doorName, String token, int pageNo, int pageSize);

	/**
	 * APP 根据门点id查询
	 * 
	 * @param doorId
	 * @return
	 */
	public JSONArray getDoorDataByDoorIdAndFilters(int doorId, String filters, int pageNo, int pageSize);
	
	/**
	 * APP 实时监控
	 * 
	 * @return
	 */
	public JSONArray getRTMonitorData(String clientId, String userNmae, String userPwd);
	
	/**
	 * APP 报警监控
	 * 
	 * @param clientId
	 * @param userNmae
	 * @param userPwd
	 * @param eventnos
	 * @return
	 */
	public JSONArray getAlarmEventData(String clientId, String userNmae, String userPwd, String eventnos);
	
	public JSONArray getReportByFilters (String filters,String token, Timestamp startTime, Timestamp endTime, String doorId, int pageNo, int pageSize);
	
	
	public JSONArray getAccLevels(String pin);
	
	/**
	 * 获取所有权限组
	 * @param visLevelIds
	 * @param levelName
	 * @return
	 */
	public JSONArray getAllAccLevels(List<Integer> visLevelIds, String levelName, int pageNo, int pageSize, String token);
	
	
	public int getDoorCount(String doorName);
}
