package com.zk.acc.dao;

import com.zk.acc.entity.AccOccupancy;
import com.zk.common.dao.generic.IBaseDao;

import java.util.List;

/**
 * Data access of the occupancy limits of zones.
 */
public interface IAccOccupancyDao extends IBaseDao<AccOccupancy> {

    /** Number of occupancy limits set on the given zones (ids separated by commas). */
    Integer getOccupancyCountByZoneId(String zoneIds);

    /** Names of the occupancy limits of the zones the given readers lead from or into. */
    List<String> getOccupancyNameByReaderId(List<Integer> readerIdList);
}
