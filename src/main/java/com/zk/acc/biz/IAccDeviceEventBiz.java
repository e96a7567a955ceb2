package com.zk.acc.biz;

import com.zk.acc.entity.AccDevice;
import com.zk.acc.entity.AccDeviceEvent;
import com.zk.base.entity.BaseMediaFile;
import com.zk.bll.biz.IDeviceEventBiz;

import java.util.List;

import org.codehaus.jettison.json.JSONObject;

/**
 * Access-control version of IDeviceEventBiz. Every inherited method works on AccDeviceEvent.
 */
public interface IAccDeviceEventBiz extends IDeviceEventBiz<AccDeviceEvent>{

	/**
	 * @Description: 根据某一辅助输入ID 获取辅助输入联动方式 
	 * @param auxInId
	 * @return List<AccDeviceEvent>
	 */
	List<AccDeviceEvent> getEventListByAuxId(String auxInId);
	
	/**
	 * @Description:  修改联动方式中的联动输出
	 * @param action
	 * @param auxInId
	 * @param mediaFile
	 * @param eventIds void
	 */
	void batchUpdate(String action ,String auxInId ,BaseMediaFile mediaFile, String eventIds);
	
	/**
	 * @Description: 联动方式中 辅助输入点是否存在 
	 * @param oldAuxInIds
	 * @return boolean
	 */
	boolean isAuxInEvent(List<Integer> oldAuxInIds);
	
	/**
	 * @Description: 根据设备通讯方式 删除黑听支持的事件类型
	 * @param commType void
	 */
	void deleteEventTypeByCommType(short commType);
	
	/**
	 * @Description: 根据id获取该设备下的所有事件类型
	 * @param devId
	 * @return List<AccDeviceEvent>
	 */
	List<AccDeviceEvent> getDeviceEventByDevId(Integer devId);
	
	/**
	 * @Description: 联动方式下拉框
	 * @return List<Object[]>
	 */
	List<Object[]> getGlobalLinkTriggerEvent();
	
	
	/**
	 * The event id is passed as a String, not a number, and is resolved against the given device.
	 */
	String getEventName(AccDevice device, String eventId);
	
	/**
	 * @Description: 根据事件id更新事件 
	 * @param deviceEvent
	 * @param excludeName
	 * @param audio 描述
	 * @param wavOption
	 * @throws Exception void
	 */
	void edit(AccDeviceEvent deviceEvent, String excludeName ,BaseMediaFile audio ,String wavOption) throws Exception;
	/**
	 * Builds events from a device's JSON and returns them. saveDevEventType below takes the same
	 * two arguments but returns nothing.
	 */
	List<AccDeviceEvent> addEvent(JSONObject jsonObject, AccDevice dev);
	
	void saveDevEventType(JSONObject jsonObject, AccDevice dev);
	
	/**
	 * Takes a primitive int index and returns a primitive short, so callers get no null and need
	 * no unboxing.
	 */
	short getDefaultEventTypeById(int index);
}
