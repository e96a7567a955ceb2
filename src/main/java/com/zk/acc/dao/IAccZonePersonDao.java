/*
 * Declares AccZonePerson queries used by AccZonePersonBiz for zone occupancy: people per zone,
 * counts by zone and department, and ids of people inside zones.
 */
package com.zk.acc.dao;

import com.zk.acc.entity.AccZonePerson;
import com.zk.common.dao.generic.IBaseDao;

import java.util.List;

public interface IAccZonePersonDao extends IBaseDao<AccZonePerson>{

	public List<?> getZonePersonByZoneId(int param);
	
	public Integer getPersonCountByZoneId(String params);

    /**
     * Each row is read by AccZonePersonBiz as [zoneId, person count].
     */
    public List<Object[]> getAllZonePersonCount();

    public Integer getDeptPersonCountByZoneId(String zoneIds, String deptIds);

    public List<Integer> getPersonIdInZone();
}
