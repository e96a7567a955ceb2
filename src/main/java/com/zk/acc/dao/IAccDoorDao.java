/*
 * Declares AccDoor queries over the generic base DAO, keyed by device, area, door, filter id or
 * machine type. Several methods return only ids or raw Object[] rows, such as the sensor
 * information for a list of door ids.
 */
package com.zk.acc.dao;

import com.zk.acc.entity.AccDoor;
import com.zk.common.dao.generic.IBaseDao;

import java.util.Collection;
import java.util.List;

public interface IAccDoorDao extends IBaseDao<AccDoor> {

	/**
	 * The entity class is passed in, and the result is a plain Object list that the caller casts
	 * to match that class.
	 */
	public List<Object> getDoorOrAuxInOutByDevId(Class<?> door, String hql);

    public List<Object> getDoorOrAuxInOutByAreaId(Class<?> door, String hql);

    public List<Object[]> getSensorInfoByDoorId(List<Integer> list);

    public List<Integer> getIdByDoorId(String hql);

    public List<AccDoor> getDoorByParam();

    public List<Integer> getIdByDevId(Integer devId);

    List<AccDoor> getByFileterIdAndUser(String filterId);

    List<AccDoor> getDoorByIdAndDevId(Integer id, List<Object> devIds);

    List<AccDoor> getOtherDoorByDevId(Integer pid, Integer pid2);

    List<AccDoor> getOtherDoorByMacType(Integer doorId, Short devMachineType);

    List<Integer> getDevIdByDoorId(Collection<Integer> doorIds);

    List<Integer> getFilterIdByArea(List<Integer> areaIds);

    public List<Integer> getDoorIdAsReader();

    /**
     * 从所有门中获取接入了WG协议读头的门ID
     * @param doorIds
     * @return
     */
    List<Integer> getDoorIdsAsWGReaderByDoorId(List<Integer> doorIds);
}
