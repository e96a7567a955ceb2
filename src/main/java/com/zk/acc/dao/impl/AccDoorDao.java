/*
 * Queries doors and the devices, sensors and readers linked to them. Most methods format HQL or
 * SQL templates looked up by key in SQLUtil, with id scopes passed as comma-separated strings.
 * Several splice in AuthPermUtil's HQL filter, so results are limited to what the current user may
 * see. Others use Criteria or inline HQL with bound parameters, including nested subqueries that
 * follow reader-to-device links.
 */
package com.zk.acc.dao.impl;

import com.zk.acc.dao.IAccDoorDao;
import com.zk.acc.entity.AccDoor;
import com.zk.auth.util.AuthPermUtil;
import com.zk.common.dao.generic.BaseDao;
import com.zk.common.util.ConverterUtil;
import com.zk.common.util.SQLUtil;

import java.util.Collection;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

@Repository
public class AccDoorDao extends BaseDao<AccDoor> implements IAccDoorDao {
    /**
     * The entity class's simple name fills the entity slot in the template, so one query serves
     * several entity types. The permission filter is built for that same class under alias
     * entityClass.
     */
    @Override
    public List<Object> getDoorOrAuxInOutByDevId(Class<?> entityClass, String devIds) {
        return this.find(String.format(SQLUtil.getHQL("acc.filterBiz.getDoorOrAuxInOutByDevId"), new Object[]{entityClass.getSimpleName(), devIds, AuthPermUtil.getFilterHqlByUser(entityClass, "entityClass")}), new Object[0]);
    }

    @Override
    public List<Object> getDoorOrAuxInOutByAreaId(Class<?> entityClass, String areaIds) {
        return this.find(String.format(SQLUtil.getHQL("acc.filterBiz.getDoorOrAuxInOutByAreaId"), new Object[]{entityClass.getSimpleName(), areaIds, AuthPermUtil.getFilterHqlByUser(entityClass, "entityClass")}), new Object[0]);
    }

    /**
     * Native SQL. ConverterUtil turns the door id list into a comma-separated parameter string
     * before it is formatted into the template.
     */
    @Override
    public List<Object[]> getSensorInfoByDoorId(List<Integer> doorIdList) {
        return this.findBySQL(String.format(SQLUtil.getSQL("acc.deviceBiz.getSensorInfoByDoorId"), new Object[]{ConverterUtil.getSqlParamFromList(doorIdList, ",")}), new Object[0]);
    }

    @Override
    public List<Integer> getIdByDoorId(String doorIds) {
        return this.find(String.format(SQLUtil.getHQL("acc.doorBiz.getIdByDoorId"), new Object[]{doorIds}), new Object[0]);
    }

    @Override
    public List<AccDoor> getDoorByParam() {
        String hql = String.format(SQLUtil.getHQL("acc.combOpenPersonAction.getDoorByParam"), new Object[]{AuthPermUtil.getFilterHqlByUser(AccDoor.class, "a")});
        List<AccDoor> resourceList = this.findEntity(hql, new Object[0]);
        return resourceList;
    }

    @Override
    public List<Integer> getIdByDevId(Integer devId) {
        return this.find(String.format(SQLUtil.getHQL("acc.deviceAction.getDoorIdsByDevId"), new Object[]{devId}), new Object[0]);
    }

    /**
     * The permission filter for alias e is appended after the formatted template.
     */
    @Override
    public List<AccDoor> getByFileterIdAndUser(String fileterIds) {
        String hql = String.format(SQLUtil.getHQL("acc.doorAction.getDoorByFilterId"), new Object[]{fileterIds});
        hql = hql + AuthPermUtil.getFilterHqlByUser(AccDoor.class, "e");
        return this.findEntity(hql, new Object[0]);
    }

    /**
     * The door id is formatted into the template, while the device ids are bound to the named
     * parameter list.
     */
    @Override
    public List<AccDoor> getDoorByIdAndDevId(Integer doorId, List<Object> devIdsList) {
        return this.findByNamedParams(String.format(SQLUtil.getHQL("acc.doorDao.getDoorByIdAndDevId"), new Object[]{doorId}), "list", devIdsList);
    }

    /**
     * The template takes the device id first and the door id second, the reverse of the argument
     * order.
     */
    @Override
    public List<AccDoor> getOtherDoorByDevId(Integer doorId, Integer devId) {
        return this.findEntity(String.format(SQLUtil.getHQL("acc.doorDao.getOtherDoorByDevId"), new Object[]{devId, doorId}), new Object[0]);
    }

    /**
     * As in getOtherDoorByDevId, the machine type fills the first placeholder and the door id the
     * second.
     */
    @Override
    public List<AccDoor> getOtherDoorByMacType(Integer doorId, Short MachineType) {
        return this.findEntity(String.format(SQLUtil.getHQL("acc.doorDao.getOtherDoorByMacType"), new Object[]{MachineType, doorId}), new Object[0]);
    }

    /**
     * Returns the distinct device ids of the given doors, so a device with several of them appears
     * once.
     */
    @Override
    public List<Integer> getDevIdByDoorId(Collection<Integer> doorIds) {
        return this.createCriteria(new Criterion[0]).setProjection(Projections.distinct(Projections.property("device.id"))).add(Restrictions.in("id", doorIds)).setResultTransformer(Criteria.DISTINCT_ROOT_ENTITY).list();
    }

    /**
     * Returns doors whose device lies outside the given areas, that is, the ids to exclude when
     * filtering by area.
     */
    @Override
    public List<Integer> getFilterIdByArea(List<Integer> areaId) {
        return this.findByNamedParams("select id from AccDoor where device.baseArea.id not in (:areaId)", "areaId", areaId);
    }

    /**
     * Returns doors on devices of machine type 101 that have wgReaderId set.
     */
    @Override
    public List<Integer> getDoorIdAsReader() {
        return this.find("select id from AccDoor where device.machineType = ? and device.wgReaderId is not null", new Object[]{Short.valueOf((short)101)});
    }

    /**
     * Resolves from the inside out: first the readers on the given doors, then the devices whose
     * wgReaderId points to one of them, then those devices' doors. Example: door 5 has reader 12
     * and device 3 has wgReaderId 12, so device 3's doors are returned.
     */
    @Override
    public List<Integer> getDoorIdsAsWGReaderByDoorId(List<Integer> doorIdList) {
        return this.findByNamedParams("select d.id from AccDoor d where d.device.id in (select distinct e.id from AccDevice e where e.wgReaderId in (select r.id from AccReader r where r.door.id in (:doorIdList)))", "doorIdList", doorIdList);
    }
}
