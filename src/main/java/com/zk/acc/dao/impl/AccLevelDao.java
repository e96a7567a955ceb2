/*
 * Reads and updates access levels and their links to persons, doors and devices. Queries mostly
 * come from SQLUtil templates filled by String.format. Native SQL serves counts, deletes and raw
 * rows, and HQL serves entities. Id scopes are passed as comma-separated strings, and list
 * parameters are bound by name. Machine type 40 switches the person and template counts to
 * separate queries, and several methods add a department or permission filter for the current user
 * to the query text.
 */
package com.zk.acc.dao.impl;

import com.zk.acc.dao.IAccLevelDao;
import com.zk.acc.entity.AccDevice;
import com.zk.acc.entity.AccLevel;
import com.zk.auth.entity.AuthUser;
import com.zk.auth.util.AuthPermUtil;
import com.zk.bll.dao.impl.LevelDao;
import com.zk.bll.util.BllDataUtil;
import com.zk.common.util.ConverterUtil;
import com.zk.common.util.SQLUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Criteria;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

@Repository
public class AccLevelDao extends LevelDao<AccLevel> implements IAccLevelDao {
    /**
     * Machine type 40 uses its own person-count query, and every other type uses the generic
     * per-device one; both take only the device id.
     */
    @Override
    public Integer getPersonCountBydevId(int deviceId, short machineType) {
        if (machineType == 40) {
            return this.countBySql(String.format(SQLUtil.getSQL("acc.levelDao.getPersonIdsByIR9000"), new Object[]{deviceId}), new Object[0]);
        } else {
            return this.countBySql(String.format(SQLUtil.getSQL("acc.deviceBiz.getPersonIdsBydevId"), new Object[]{deviceId}), new Object[0]);
        }
    }

    /**
     * Uses the same split as getPersonCountBydevId. The template receives the device id, then the
     * bio type.
     */
    @Override
    public Integer getBioTemplateCountByDevIdAndBioType(int devId, short bioType, short machineType) {
        if (machineType == 40) {
            return this.countBySql(String.format(SQLUtil.getSQL("acc.levelDao.getBioTemplateCountByIR9000"), new Object[]{devId, bioType}), new Object[0]);
        } else {
            return this.countBySql(String.format(SQLUtil.getSQL("acc.deviceBiz.getBioTemplateCountByDevIdAndBioType"), new Object[]{devId, bioType}), new Object[0]);
        }
    }

    @Override
    public void delLevelPersonByIds(String personIds) {
        this.excuteSQL(String.format(SQLUtil.getSQL("acc.levelBiz.delLevelPersonByPersonIdScope"), new Object[]{personIds}), new Object[0]);
    }

    @Override
    public void delLevelPersonByLevelIds(String levelId) {
        this.excuteSQL(String.format(SQLUtil.getSQL("acc.levelBiz.delLevelPersonByLevelIdScope"), new Object[]{levelId}), new Object[0]);
    }

    /**
     * levelId fills the first placeholder and the door id scope the second.
     */
    @Override
    public void delLevelDoorByParams(String levelId, String doorIds) {
        this.excuteSQL(String.format(SQLUtil.getSQL("acc.levelBiz.delLevelDoorByLevelIdAndDoorId"), new Object[]{levelId, doorIds}), new Object[0]);
    }

    /**
     * Splits the comma-separated door ids so they can be bound to the named parameter list; an
     * empty string splits into a single empty piece.
     */
    @Override
    public List<AccDevice> getDeviceByDoorId(String doorIds) {
        List<Object> doorIdList = BllDataUtil.arrayToList(doorIds.split(","));
        return this.findByNamedParams(SQLUtil.getHQL("acc.levelBiz.getDevByDoorIdList"), "list", doorIdList);
    }

    /**
     * "person" selects the person query, and any other type, null included, selects the door
     * query. levelId is trimmed, so it must not be null; paramStr fills the second placeholder.
     */
    @Override
    public List<Object> getEntityFromLevel(String type, String levelId, String paramStr) {
        String sql = "";
        if ("person".equals(type)) {
            sql = SQLUtil.getSQL("acc.levelBiz.getPersonIdByLevelIdAndPersonId");
        } else {
            sql = SQLUtil.getSQL("acc.levelBiz.getDoorIdByLevelIdAndDoorId");
        }

        return this.findBySQL(String.format(sql, new Object[]{levelId.trim(), paramStr}), new Object[0]);
    }

    @Override
    public List<Object> getPersonIdByLevelId(String levelId) {
        return this.findBySQL(String.format(SQLUtil.getSQL("acc.levelBiz.getPersonIdByLevelId"), new Object[]{levelId}), new Object[0]);
    }

    @Override
    public List<String> getDevIdByPersonLevel(String personId) {
        return this.find(String.format(SQLUtil.getHQL("acc.levelBiz.getDevIdByIdScope"), new Object[]{personId}), new Object[0]);
    }

    /**
     * The department restriction is added only for a non-superuser, when filterCondition is the
     * string "true" and deptIds is not the empty string. A null deptIds passes that check and
     * becomes "-1" through defaultString. Example: deptIds "3,5" appends " and e.person.dept.id
     * in(3,5)".
     */
    @Override
    public List<?> getPersonCount(short status, Object value, short personType, String filterCondition) {
        String condition = "";
        AuthUser user = AuthPermUtil.getCurrentUser();
        if (!user.getIsSuperuser() && filterCondition != null && filterCondition.equals("true") && !"".equals(user.deptIds())) {
            String deptIds = StringUtils.defaultString(user.deptIds(), "-1");
            condition = " and e.person.dept.id  in(" + deptIds + ")";
        }

        // The condition is concatenated before formatting, so status, value and personType fill
        // only the template's own placeholders.
        return this.find(String.format(SQLUtil.getHQL("acc.dataUtil.getPersonCountByStatusAndLevelIdAndPersonType") + condition, new Object[]{status, value, personType}), new Object[0]);
    }

    /**
     * The name filter is optional and bound as a LIKE pattern: levelName "Main" becomes "%Main%".
     * The level id scope is always appended as an IN list, whether or not a name is given.
     */
    @Override
    public List<Object[]> getLevelIdAndName(String levelName, String fiterLevelIds) {
        String sql = SQLUtil.getHQL("acc.levelAction.getLevelIdAndName");
        List<Object> params = new ArrayList<>();
        if (levelName != null && !"".equals(levelName)) {
            sql = sql + " and name like ?";
            params.add("%" + levelName + "%");
        }

        sql = sql + " and accLevel.id in(" + fiterLevelIds + ")";
        return this.find(sql, params.toArray());
    }

    /**
     * The template receives the literal code INIT_CODE_LEVEL_MASTER, and the id array is bound as
     * the named parameter list.
     */
    @Override
    public List<AccLevel> getLevelByLevelTypeAndId(Integer[] idsArr) {
        List<AccLevel> levelList = this.findByNamedParams(String.format(SQLUtil.getHQL("acc.levelAction.getLevelByInitCodeAndId"), new Object[]{"INIT_CODE_LEVEL_MASTER"}), "list", idsArr);
        return levelList;
    }

    /**
     * Restricts to the one level by id, joins its accPersonSet and counts the joined rows, which
     * gives the number of persons in that level.
     */
    @Override
    public Long getLevelPersonCount(Integer levelId) {
        Criteria criteria = this.createCriteria(new Criterion[0]).add(Restrictions.idEq(levelId)).createCriteria("accPersonSet").setProjection(Projections.rowCount());
        return (Long)criteria.uniqueResult();
    }

    /**
     * Counts the level's doors whose device has no wgReaderId. When isFilterByUser is true, the
     * permission filter for alias e is appended; a null value throws on unboxing.
     */
    @Override
    public Long getLevelDoorCount(Integer levelId, Boolean isFilterByUser) {
        StringBuffer hql = new StringBuffer("select count(e.id) from AccLevel e inner join e.accDoorSet d where e.id = ? and d.device.wgReaderId is null");
        if (isFilterByUser) {
            hql.append(" " + AuthPermUtil.getFilterHqlByUser(AccLevel.class, "e"));
        }

        return (Long)this.find(hql.toString(), new Object[]{levelId}).get(0);
    }

    /**
     * Joins the collection into a string with ConverterUtil and delegates to the string overload.
     */
    @Override
    public List<Object[]> getPersonLevel(AccDevice dev, Collection<String> personIdColl) {
        return this.getPersonLevel(dev, ConverterUtil.collConvertStr(personIdColl));
    }

    /**
     * Rows are filtered in memory: a row is kept only when its third column is non-null and its
     * string form is not empty, so a row holding "" there is dropped.
     */
    @Override
    public List<Object[]> getPersonLevel(AccDevice dev, String personIds) {
        List<Object[]> rsList = this.findBySQL(String.format(SQLUtil.getSQL("acc.levelBiz.getPersonLevelByDev"), new Object[]{dev.getId(), personIds}), new Object[0]);
        List<Object[]> returnList = new ArrayList<>();

        for (Object[] objs : rsList) {
            if (objs[2] != null && StringUtils.isNotEmpty(objs[2] + "")) {
                returnList.add(objs);
            }
        }

        return returnList;
    }

    @Override
    public List<Object[]> getDevLevel(String levelId) {
        return this.findBySQL(String.format(SQLUtil.getSQL("acc.levelBiz.getDevLevelByLevelId"), new Object[]{levelId}), new Object[0]);
    }

    @Override
    public List<Object[]> getPersonInfoByParam(String personStr) {
        // The first placeholder is fixed to the short value 0, and the second takes the person
        // scope.
        return this.find(String.format(SQLUtil.getHQL("acc.levelBiz.getPersonInfoByParam"), new Object[]{Short.valueOf((short)0), personStr}), new Object[0]);
    }

    @Override
    public List<Object[]> getFpInfoByIdScope(String personStr) {
        return this.find(String.format(SQLUtil.getHQL("acc.levelBiz.getFpInfoByIdScope"), new Object[]{personStr}), new Object[0]);
    }

    @Override
    public List<Integer> getPersonLevelId(List<Object> personIdList) {
        return this.findByNamedParams(SQLUtil.getHQL("acc.levelBiz.getLevelIdByPersonIdList"), "list", personIdList);
    }

    /**
     * The device id is passed twice because the template has two placeholders for it.
     */
    @Override
    public List<Object> getPersonIdByDevId(Integer devId) {
        return this.find(String.format(SQLUtil.getHQL("acc.levelBiz.getPersonIdByDevId"), new Object[]{devId, devId}), new Object[0]);
    }

    /**
     * The short values 0, 3 and 1 fill the template in that order, and the card numbers are bound
     * to list.
     */
    @Override
    public List<Object[]> getLossCardPersonByCardNo(List<Object> cardNoList) {
        return this.findByNamedParams(String.format(SQLUtil.getHQL("acc.levelBiz.getLossCardPersonByCardNo"), new Object[]{Short.valueOf((short)0), Short.valueOf((short)3), Short.valueOf((short)1)}), "list", cardNoList);
    }

    /**
     * Native delete that takes the level id scope, then the person id scope.
     */
    @Override
    public void delBatchLevel(String levelIds, String personIds) {
        this.excuteSQL(String.format(SQLUtil.getSQL("acc.levelBiz.delPersonByLevel"), new Object[]{levelIds, personIds}), new Object[0]);
    }

    @Override
    public List<AccLevel> getLevelByPersonId(String personId) {
        return this.findEntity(String.format(SQLUtil.getHQL("acc.levelBiz.getLevelByPersonId"), new Object[]{personId}), new Object[0]);
    }

    @Override
    public List<AccLevel> getLevelByPersonPin(String pin) {
        return this.find(SQLUtil.getHQL("acc.levelBiz.getLevelByPersonPin"), new Object[]{pin});
    }

    /**
     * Returns levels that include this door.
     */
    @Override
    public List<AccLevel> getLevelByDoorId(Integer doorId) {
        return this.find("select e from AccLevel e join e.accDoorSet door where door.id = ?", new Object[]{doorId});
    }

    /**
     * Returns levels with any door on the device. The join is not distinct, so a level holding
     * several doors of that device appears once per door.
     */
    @Override
    public List<AccLevel> getLevelByDevId(Integer devId) {
        return this.find("select e from AccLevel e join e.accDoorSet door where door.device.id = ?", new Object[]{devId});
    }

    /**
     * Uses the same reader-to-device resolution as AccDoorDao.getDoorIdsAsWGReaderByDoorId,
     * limited to doors in the given level. The names and values arrays pair levelId and doorIdList
     * by position.
     */
    @Override
    public List<Integer> getDoorIdsAsWGReaderByDoorIdAndLevelId(List<Integer> doorIdList, Integer levelId) {
        return this.findByNamedParams("select d.id from AccDoor d join d.accLevelSet l where l.id =:levelId and d.device.id in (select distinct e.id from AccDevice e where e.wgReaderId in (select r.id from AccReader r where r.door.id in (:doorIdList)))", new String[]{"levelId", "doorIdList"}, new Object[]{levelId, doorIdList});
    }
}
