package com.zk.acc.biz;

import com.zk.acc.entity.AccDevice;

import java.util.List;

/**
 * Devices, doors and auxiliary points the current user may see, narrowed by areas or devices.
 */
public interface IAccFilterBiz {

    List<AccDevice> filterDevsByAreaId(String areaIds);

    List<AccDevice> filterDevsByUser();

    List<AccDevice> filterDevsByUserAndDevIds(String devIds);

    /** Doors, aux inputs or aux outputs (entityClass) of devices of the comma-separated areas. */
    List<Object> filterDoorOrAuxInOutByAreaId(String areaIds, Class<?> entityClass);

    /** Doors, aux inputs or aux outputs (entityClass) of the comma-separated devices. */
    List<Object> filterDoorOrAuxInOutByDevId(String devIds, Class<?> entityClass);

    /** Doors, aux inputs or aux outputs (entityClass) of all devices the user may see. */
    List<Object> filterDoorOrAuxInOutByUser(Class<?> entityClass);
}
