/*
 * Declares the business contract for AccTimeSeg records on top of ITimeSegBiz, adding deletion by
 * a string id and door-based lookups that return raw Object[] rows.
 */
package com.zk.acc.biz;

import com.zk.acc.entity.AccTimeSeg;
import com.zk.bll.biz.ITimeSegBiz;

import java.util.Collection;
import java.util.List;

public interface IAccTimeSegBiz extends ITimeSegBiz<AccTimeSeg>{

	void del(String timeId);
	
	List<Object[]> getActiveTimeSegByDoorId(List<Integer> readerStr);
	
	/**
	 * @Description: 根据门编号id串获取所有使用的时间段以及各门的索引，反回的关系，门与时间段编号，是多对多
	 * @param doorIds
	 * @return List<Object[]>
	 */
	List<Object[]> getPassmodeTimeSegByDoorId(List<Integer> doorIds);
	
	List<AccTimeSeg> getTimeSegByFilterId(Collection<Integer> string);
}
