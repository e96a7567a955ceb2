/*
 * Reads access-control device rows, building on the generic device DAO. Most queries are HQL
 * templates fetched by key from SQLUtil and filled with String.format, so callers pass id scopes
 * as comma-separated strings. A few use Criteria on machineType, or inline HQL with bound
 * parameters. Where a permission filter applies, AuthPermUtil supplies an HQL fragment for the
 * current user, which is spliced into or appended to the query.
 */
package com.zk.acc.dao.impl;

import com.zk.acc.dao.IAccDeviceDao;
import com.zk.acc.entity.AccDevice;
import com.zk.auth.util.AuthPermUtil;
import com.zk.bll.dao.impl.DeviceDao;
import com.zk.common.util.SQLUtil;

import java.util.List;

import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

@Repository
public class AccDeviceDao extends DeviceDao<AccDevice> implements IAccDeviceDao {
    /**
     * The auth fragment is appended verbatim after the formatted template, so it has to be HQL
     * that can follow the template's last clause.
     */
    @Override
    public List<AccDevice> getDevByTypeAndAuth(Short type, String auth) {
        String hql = String.format(SQLUtil.getHQL("acc.globalLinkageBiz.getDevIdAndAliasByType"), new Object[]{type});
        hql = hql + auth;
        List<AccDevice> devList = this.find(hql, new Object[0]);
        return devList;
    }

    @Override
    public List<Integer> getDevIdListByReaderIdList(List<Integer> readerIdList) {
        return this.findByNamedParams(SQLUtil.getHQL("acc.globalApbAction.getDevIdListByReaderIdList"), "list", readerIdList);
    }

    @Override
    public List<String> getLossCardByPersonIdScope(short cardState, String personIds) {
        return this.find(String.format(SQLUtil.getHQL("acc.devOpBiz.getLossCardByPersonIdScope"), new Object[]{cardState, personIds}), new Object[0]);
    }

    /**
     * Shares its template with getDevByAreaIds. Here the second placeholder receives the current
     * user's permission filter under alias tempDev, while getDevByAreaIds passes an empty string,
     * so no user restriction applies there.
     */
    @Override
    public List<AccDevice> getDevByAreaIdsAndAuth(String areaIds) {
        return this.findEntity(String.format(SQLUtil.getHQL("acc.filterBiz.getDevsByAreaId"), new Object[]{areaIds, AuthPermUtil.getFilterHqlByUser(AccDevice.class, "tempDev")}), new Object[0]);
    }

    @Override
    public List<AccDevice> getDevByAreaIds(String areaIds) {
        return this.findEntity(String.format(SQLUtil.getHQL("acc.filterBiz.getDevsByAreaId"), new Object[]{areaIds, ""}), new Object[0]);
    }

    /**
     * Takes the first row of the count query and casts it to Long; get(0) assumes the query yields
     * at least one row.
     */
    @Override
    public Long getDoorCountByCommType(String commType) {
        return (Long)this.find(String.format(SQLUtil.getHQL("acc.doorAction.getDoorCountByCommType"), new Object[]{commType}), new Object[0]).get(0);
    }

    /**
     * Counts device ids whose machineType equals the argument. uniqueResult returns the single row
     * of the count projection.
     */
    @Override
    public Long getDevCountByMachineType(short machineType) {
        return ((Long)this.createCriteria(new Criterion[0]).add(Restrictions.eq("machineType", machineType)).setProjection(Projections.count("id")).uniqueResult()).longValue();
    }

    @Override
    public Long getDevCountByCommType(String commType) {
        return (Long)this.find(String.format(SQLUtil.getHQL("acc.deviceAction.getDevCountByCommType"), new Object[]{commType}), new Object[0]).get(0);
    }

    @Override
    public List<AccDevice> getDevByLevel(String levelIds) {
        String hql = String.format(SQLUtil.getHQL("acc.levelBiz.getDevByLevelIdScope"), new Object[]{levelIds});
        return this.findEntity(hql, new Object[0]);
    }

    @Override
    public Integer getCountByDSTimeId(String ids) {
        return this.countByHql(String.format(SQLUtil.getHQL("acc.deviceDao.getDevCountByDSTime"), new Object[]{ids}), new Object[0]);
    }

    /**
     * Returns devices with machineType 101 or higher. getControlIds uses the strict opposite
     * bound, so a device with a non-null machineType lands in exactly one of the two lists: 100
     * goes there, 101 comes here.
     */
    @Override
    public List<Integer> getAccessControlIds() {
        return this.createCriteria(new Criterion[0]).add(Restrictions.ge("machineType", Short.valueOf((short)101))).setProjection(Projections.property("id")).list();
    }

    @Override
    public List<Integer> getDevIdsByMachineType(Short machineType) {
        return this.createCriteria(new Criterion[0]).add(Restrictions.eq("machineType", machineType)).setProjection(Projections.property("id")).list();
    }

    @Override
    public List<Integer> getControlIds() {
        return this.createCriteria(new Criterion[0]).add(Restrictions.lt("machineType", Short.valueOf((short)101))).setProjection(Projections.property("id")).list();
    }

    /**
     * Returns devices whose wgReaderId names an AccReader on a door of any device in the list.
     */
    @Override
    public List<AccDevice> getAsWGReaderDevByDevId(List<Integer> devIdList) {
        return this.findByNamedParams("from AccDevice e where e.wgReaderId in (select r.id from AccReader r where r.door.device.id in (:devIdList))", "devIdList", devIdList);
    }

    /**
     * Single-device form of getAsWGReaderDevByDevId, with the id bound positionally.
     */
    @Override
    public List<AccDevice> getDevAsWGReaderByDevId(Integer devId) {
        return this.find("from AccDevice e where e.wgReaderId in (select r.id from AccReader r where r.door.device.id = ?)", new Object[]{devId});
    }
}
