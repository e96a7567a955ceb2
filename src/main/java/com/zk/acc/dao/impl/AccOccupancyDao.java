/*
 * Counts and names the occupancy limits of zones, given zone ids as comma text or reader ids as a
 * list.
 */
package com.zk.acc.dao.impl;

import com.zk.acc.dao.IAccOccupancyDao;
import com.zk.acc.entity.AccOccupancy;
import com.zk.common.dao.generic.BaseDao;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Repository;

/**
 * Hibernate access to the occupancy limits of zones.
 */
@Repository
public class AccOccupancyDao extends BaseDao<AccOccupancy> implements IAccOccupancyDao {

    @Override
    public Integer getOccupancyCountByZoneId(String zoneIds) {
        List<Integer> ids = new ArrayList<Integer>();
        // defaultString makes null read as empty, so null, empty or all-blank text returns 0
        // without a query. "2, 7" gives [2, 7].
        for (String id : StringUtils.split(StringUtils.defaultString(zoneIds), ",")) {
            if (StringUtils.isNotBlank(id)) {
                ids.add(Integer.valueOf(id.trim()));
            }
        }
        if (ids.isEmpty()) {
            return 0;
        }
        return countByHql("select count(o.id) from AccOccupancy o where o.accZone.id in (?)", ids);
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<String> getOccupancyNameByReaderId(List<Integer> readerIdList) {
        if (readerIdList == null || readerIdList.isEmpty()) {
            return new ArrayList<String>();
        }
        // A limit matches when its zone is the from or to zone of a reader zone of any given
        // reader. distinct keeps each name once, even when a limit is reached through several
        // readers or two limits share a name.
        return find("select distinct o.name from AccOccupancy o, AccReaderZone rz where rz.accReader.id in (?)"
                + " and (o.accZone.id = rz.accZoneFrom.id or o.accZone.id = rz.accZoneTo.id)", readerIdList);
    }
}
