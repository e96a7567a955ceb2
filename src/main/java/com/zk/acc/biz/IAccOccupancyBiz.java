package com.zk.acc.biz;

import com.zk.acc.entity.AccOccupancy;
import com.zk.common.biz.generic.IBaseBiz;

import java.util.List;

/**
 * Occupancy biz on IBaseBiz. del takes an Integer array, so several records go in one call. edit
 * takes the whole AccOccupancy entity.
 */
public interface IAccOccupancyBiz extends IBaseBiz<AccOccupancy>{

	/**
	 * 
	 * @Description: 查询指定门内/外区的人数
	 * @param relatedId
	 * @return Integer
	 */
	Integer getOccupancyCountByZoneId(String relatedId);
	
	/**
	 * @Description: 根据进出读头编号查询对应的ID
	 * @param asInReader_or_AsOutReader
	 * @return List<String>
	 */
	List<String> getOccupancyNameByReaderId(List<Integer> asInReader_or_AsOutReader);
	
	/**
	 * @Description: 校验是否超过人数限制 
	 * @param door
	 * @param remoteOpenDoor
	 * @param doorId
	 * @param zoneId
	 */
	boolean checkOccupancyControl(List<?> door, List<?> remoteOpenDoor, String doorId, String zoneId);
	
	/**
	 * @Description: 更新人员限制的信息
	 * @param occupancy void
	 */
	void edit(AccOccupancy occupancy);
	
	/**
	 * @Description: 删除人员限制的信息
	 * @param occupancyId void
	 */
	void del(Integer[] occupancyId);
	
}
