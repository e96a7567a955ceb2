/*
 * Queries zone-person records: one keyed HQL and one keyed SQL template, Criteria counts of pin
 * values over comma-separated zone and department id lists, and an HQL subquery that returns the
 * ids of PersPerson rows whose pin appears in any AccZonePerson row.
 */
package com.zk.acc.dao.impl;

import com.zk.acc.dao.IAccZonePersonDao;
import com.zk.acc.entity.AccZonePerson;
import com.zk.common.dao.generic.BaseDao;
import com.zk.common.util.SQLUtil;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

/**
 * <p>
 * Description :区域人员DAO实现<br />
 * </p>
 *
 */
@Repository
public class AccZonePersonDao extends BaseDao<AccZonePerson> implements IAccZonePersonDao
{
    @Override
    public List<?> getZonePersonByZoneId(int zoneId)
    {
        return this.find(String.format(SQLUtil.getHQL("acc.globalVerifyBiz.getZonePersonByZoneId"), zoneId));
    }
    
    @Override
    public Integer getPersonCountByZoneId(String zoneIds)
    {
        // The set drops duplicate ids, so "1,1" becomes {1}; an inner empty entry as in "1,,2", or
        // a padded one such as " 2", throws NumberFormatException.
        Set<Integer> idSet = new HashSet<>();
        for (String idString : Arrays.asList(zoneIds.split(",")))
        {
            idSet.add(Integer.valueOf(idString));
        }
        // count("pin") counts non-null pins, not distinct ones, so a pin with rows in two selected
        // zones is counted twice.
        Object result = createCriteria().add(Restrictions.in("zoneId", idSet)).setProjection(Projections.count("pin")).uniqueResult();
        // A null result gives 0; otherwise the count is converted through its text.
        return Integer.valueOf((result == null) ? "0" : result.toString());
    }
    
    @Override
    public List<Object[]> getAllZonePersonCount()
    {
        return this.findBySQL(SQLUtil.getSQL("acc.zonePersonBiz.getAllPersonCount"));
    }

    @Override
    public Integer getDeptPersonCountByZoneId(String zoneIds,String deptIds)
    {
        Set<Integer> idSet = new HashSet<>();
        for (String idString : Arrays.asList(zoneIds.split(",")))
        {
            idSet.add(Integer.valueOf(idString));
        }
        Set<Integer> deptIdSet = new HashSet<>();
        for (String idString : Arrays.asList(deptIds.split(",")))
        {
            deptIdSet.add(Integer.valueOf(idString));
        }
        // A row must match both the zone set and the department set, and is counted the same way
        // as in getPersonCountByZoneId.
        Object result = createCriteria().add(Restrictions.in("zoneId", idSet)).add(Restrictions.in("deptId",deptIdSet)).setProjection(Projections.count("pin")).uniqueResult();
        return Integer.valueOf((result == null) ? "0" : result.toString());
    }

    @Override
    public List<Integer> getPersonIdInZone() {
        return find("select p.id from PersPerson p where p.pin in (select pin from AccZonePerson)");
    }
}
