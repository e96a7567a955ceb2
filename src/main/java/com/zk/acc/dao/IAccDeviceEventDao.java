package com.zk.acc.dao;

import com.zk.acc.entity.AccDeviceEvent;
import com.zk.common.dao.generic.IBaseDao;

import java.util.List;

/**
 * Data access of the event types each device supports.
 */
public interface IAccDeviceEventDao extends IBaseDao<AccDeviceEvent> {

    /** Deletes the event types of every device with this communication type. */
    void deleteEventTypeByCommType(short commType);

    /** Event types that can trigger a global linkage: rows [eventNo, name], one per event number. */
    List<Object[]> getGlobalLinkTriggerEvent();
}
