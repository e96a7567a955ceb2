package com.zk.acc.dao.impl;

import com.zk.acc.dao.IAccDeviceEventDao;
import com.zk.acc.entity.AccDeviceEvent;
import com.zk.common.dao.generic.BaseDao;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.springframework.stereotype.Repository;

/**
 * Hibernate access to the event types each device supports.
 */
@Repository
public class AccDeviceEventDao extends BaseDao<AccDeviceEvent> implements IAccDeviceEventDao {

    @Override
    public void deleteEventTypeByCommType(short commType) {
        excuteHql("delete from AccDeviceEvent e where e.device.id in (select d.id from AccDevice d where d.commType = ?)",
            commType);
    }

    @Override
    public List<Object[]> getGlobalLinkTriggerEvent() {
        // One row per event number; devices may name the same event alike, the first name wins.
        List<?> rows = find("select e.eventNo, e.name from AccDeviceEvent e order by e.eventNo, e.name");
        Map<Object, Object[]> byEventNo = new LinkedHashMap<Object, Object[]>();
        for (Object row : rows) {
            Object[] eventRow = (Object[]) row;
            if (!byEventNo.containsKey(eventRow[0])) {
                byEventNo.put(eventRow[0], eventRow);
            }
        }
        return new ArrayList<Object[]>(byEventNo.values());
    }
}
