/*
 * Declares the business contract for AccZonePerson records on top of IBaseBiz. It covers per-zone
 * person lookups and counts, keyed by int or string zone values, and updates to a person's
 * recorded position from reader ids or from an AccTransaction.
 */
package com.zk.acc.biz;

import com.zk.acc.entity.AccTransaction;
import com.zk.acc.entity.AccZonePerson;
import com.zk.common.biz.generic.IBaseBiz;

import java.sql.Timestamp;
import java.util.List;

import org.codehaus.jettison.json.JSONArray;

public interface IAccZonePersonBiz extends IBaseBiz<AccZonePerson>{

	List<?> getZonePersonByZoneId(int i);
	
	void saveAccZonePersonToDB();
	
	/**
	 * @Description: 更新人员所在位置
	 * @param personId
	 * @param readerId
	 * @param apbType
	 * @param lastEnterType void
	 */
	void updatePersonInsideData(String personId, String[] readerId, Integer apbType, String lastEnterType);
	
	JSONArray getAllZonePersonCount();
	
	Integer getPersonCountByZoneId(String zoneCode);
	
	Integer getDeptPersonCountByZoneId(String zoneCode, String apbType);
	
	/**
	 * @Description: 根据人员编号将所有的个人实体的状态修改为未进
	 * @param personId void
	 */
	void delPerson(String personId);
	
	List<Object[]> getZonePersons();
	
	List<Integer> getPersonIdInZone();

	/**
	 * The event time is a java.sql.Timestamp, and APBType is a boxed Integer that may be passed as
	 * null.
	 */
	void addPerson(String personId, Integer descDevId, Integer APBType, Timestamp eventTime);
	
	void rtUpdatePersonInsideData(AccTransaction trans);
}
