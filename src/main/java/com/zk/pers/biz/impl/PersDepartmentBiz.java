/*
 * Collects the listed departments and all their descendants breadth first, through parent.id
 * lookups. It then selects, in one HQL query, the ids of the persons in any of those departments,
 * optionally narrowed to persons held by a module's person entity, and joins the ids with commas.
 */
package com.zk.pers.biz.impl;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.zk.common.biz.generic.BaseBiz;
import com.zk.pers.biz.IPersDepartmentBiz;
import com.zk.pers.dao.IPersDepartmentDao;
import com.zk.pers.entity.PersDepartment;
import com.zk.pers.util.PersPersonUtil;

/**
 * Services of the departments of the personnel module.
 */
@Service
@Transactional
public class PersDepartmentBiz extends BaseBiz<PersDepartment, IPersDepartmentDao> implements IPersDepartmentBiz {

    @Override
    @Transactional(readOnly = true)
    @SuppressWarnings("unchecked")
    public String getPersonByDept(String deptIds, String modulePerson) {
        Set<Integer> allDeptIds = new LinkedHashSet<Integer>();
        List<Integer> level = new ArrayList<Integer>();
        for (String id : PersPersonUtil.unquoteList(deptIds)) {
            level.add(Integer.valueOf(id));
        }
        // Walk down the department tree, one level of children at a time.
        while (!level.isEmpty()) {
            List<Integer> next = new ArrayList<Integer>();
            for (Integer id : level) {
                // add returns false for an id seen before, so a department reached twice, or a
                // loop of parents, is not expanded again and the walk ends.
                if (allDeptIds.add(id)) {
                    for (PersDepartment child : dao.findBy("parent.id", id)) {
                        next.add(child.getId());
                    }
                }
            }
            level = next;
        }
        if (allDeptIds.isEmpty()) {
            return "";
        }
        String hql = "select p.id from PersPerson p where p.dept.id in (?)";
        if (StringUtils.isNotBlank(modulePerson)) {
            // The name is pasted into the query text as an entity name, so anything but letters is
            // refused. For example, "accPerson" becomes entity AccPerson.
            if (!modulePerson.matches("[A-Za-z]+")) {
                throw new IllegalArgumentException("Invalid module person entity: " + modulePerson);
            }
            hql += " and p.id in (select m.person.id from " + StringUtils.capitalize(modulePerson) + " m)";
        }
        // The result is ordered by id, so persons 7 and 3 give "3,7", and no matching persons give
        // "".
        List<Integer> personIds = dao.find(hql + " order by p.id", new ArrayList<Integer>(allDeptIds));
        return StringUtils.join(personIds, ",");
    }
}
