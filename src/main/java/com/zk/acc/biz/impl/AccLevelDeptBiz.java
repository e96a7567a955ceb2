package com.zk.acc.biz.impl;

import com.zk.acc.biz.IAccLevelBiz;
import com.zk.acc.biz.IAccLevelDeptBiz;
import com.zk.acc.dao.IAccLevelDeptDao;
import com.zk.acc.entity.AccLevel;
import com.zk.acc.entity.AccLevelDept;
import com.zk.common.biz.generic.BaseBiz;
import com.zk.pers.biz.IPersDepartmentBiz;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Access levels given to departments. The "imme" operations also change the levels of the
 * department's persons (sub-departments included) at once, which sends them to the devices.
 */
@Service
@Transactional
public class AccLevelDeptBiz extends BaseBiz<AccLevelDept, IAccLevelDeptDao> implements IAccLevelDeptBiz {

    @Autowired
    private IAccLevelBiz accLevelBiz;

    @Autowired
    private IPersDepartmentBiz persDepartmentBiz;

    /**
     * Moves the department link of this id (AccLevelDept id) to the level levelId, and moves the
     * department's persons from the old level to the new one.
     */
    @Override
    public void immeUpateDeptLevel(String oldLevelDeptId, String levelId) {
        AccLevelDept levelDept = dao.get(Integer.valueOf(oldLevelDeptId.trim()));
        if (levelDept == null || StringUtils.isBlank(levelId)) {
            return;
        }
        String oldLevelId = levelDept.getAccLevel().getId().toString();
        String newLevelId = levelId.trim();
        if (oldLevelId.equals(newLevelId)) {
            return;
        }
        if (getLevelListByDept(levelDept.getDeptId().toString()).containsKey(Integer.valueOf(newLevelId))) {
            dao.delete(levelDept);
        } else {
            levelDept.setAccLevel(accLevelBiz.get(Integer.valueOf(newLevelId)));
            dao.merge(levelDept);
        }
        String personIds = persDepartmentBiz.getPersonByDept(levelDept.getDeptId().toString(), "accPerson");
        if (StringUtils.isNotBlank(personIds)) {
            accLevelBiz.immeDelPersonLevel(oldLevelId, personIds);
            accLevelBiz.addPersonLevel(newLevelId, personIds);
        }
    }

    /**
     * Removes the levels (comma separated ids) from the department and from the department's
     * persons.
     */
    @Override
    public void immeDelDeptLevel(String deptId, String levelId) {
        Set<Integer> levelIds = toIds(levelId);
        if (StringUtils.isBlank(deptId) || levelIds.isEmpty()) {
            return;
        }
        dao.excuteHql("delete from AccLevelDept ld where ld.deptId = ? and ld.accLevel.id in (?)",
                Integer.valueOf(deptId.trim()), levelIds);
        String personIds = persDepartmentBiz.getPersonByDept(deptId.trim(), "accPerson");
        if (StringUtils.isNotBlank(personIds)) {
            accLevelBiz.immeDelPersonLevel(StringUtils.join(levelIds, ","), personIds);
        }
    }

    /**
     * Links the levels (comma separated ids) to the department deptId and to the further
     * departments listed in dept (comma separated ids, e.g. its sub-departments; may be blank).
     * Links already present are kept; the persons' own levels are not changed.
     */
    @Override
    public void setDeptLinkLevel(String deptId, String levelId, String dept) {
        Set<Integer> levelIds = toIds(levelId);
        Set<Integer> deptIds = toIds(deptId);
        deptIds.addAll(toIds(dept));
        for (Integer id : deptIds) {
            Map<Integer, String> linked = getLevelListByDept(id.toString());
            for (Integer level : levelIds) {
                if (!linked.containsKey(level)) {
                    AccLevel accLevel = accLevelBiz.get(level);
                    if (accLevel != null) {
                        AccLevelDept levelDept = new AccLevelDept();
                        levelDept.setAccLevel(accLevel);
                        levelDept.setDeptId(id);
                        dao.save(levelDept);
                    }
                }
            }
        }
    }

    /** The levels linked to the department, level id to level name, by level id. */
    @SuppressWarnings("unchecked")
    @Override
    @Transactional(readOnly = true)
    public Map<Integer, String> getLevelListByDept(String deptId) {
        Map<Integer, String> levels = new LinkedHashMap<Integer, String>();
        if (StringUtils.isBlank(deptId)) {
            return levels;
        }
        List<Object[]> rows = dao.find("select l.id, l.name from AccLevelDept ld join ld.accLevel l where ld.deptId = ? order by l.id",
                Integer.valueOf(deptId.trim()));
        for (Object[] row : rows) {
            levels.put((Integer) row[0], (String) row[1]);
        }
        return levels;
    }

    /** Ids of a comma separated list, blanks left out. */
    private Set<Integer> toIds(String ids) {
        Set<Integer> idSet = new LinkedHashSet<Integer>();
        if (StringUtils.isNotBlank(ids)) {
            for (String id : ids.split(",")) {
                if (StringUtils.isNotBlank(id)) {
                    idSet.add(Integer.valueOf(id.trim()));
                }
            }
        }
        return idSet;
    }
}
