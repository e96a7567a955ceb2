/*
 * Each method delegates to AuthPermUtil; the filtering variants append an HQL condition on the
 * alias e, with the whole parsed id list bound to its single placeholder. Doors and auxiliary
 * points are reached through their device, so their conditions go through e.device. The door and
 * aux results are copied into new Object lists.
 */
package com.zk.acc.biz.impl;

import com.zk.acc.biz.IAccFilterBiz;
import com.zk.acc.entity.AccDevice;
import com.zk.auth.util.AuthPermUtil;
import com.zk.base.util.BaseStringUtil;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Devices, doors and auxiliary points the current user may see (through the areas of the user,
 * AuthPermUtil), narrowed by areas or devices. Ids are parsed as numbers before they reach the
 * query.
 */
@Service
@Transactional(readOnly = true)
public class AccFilterBiz implements IAccFilterBiz {

    @Override
    public List<AccDevice> filterDevsByAreaId(String areaIds) {
        // stringToList turns the id string into integers; when none come out, an empty list is
        // returned and no query runs with an empty in-list.
        List<Integer> ids = BaseStringUtil.stringToList(areaIds);
        if (ids.isEmpty()) {
            return new ArrayList<AccDevice>();
        }
        // The extra clause narrows the permission query; the id list is passed as one parameter
        // for the single ?.
        return AuthPermUtil.findAllByUserPage(AccDevice.class, null, null, 0, 0, null, "and e.baseArea.id in (?)",
                new Object[] { ids });
    }

    @Override
    public List<AccDevice> filterDevsByUser() {
        // No narrowing here: every device that the permission query returns for the user.
        return AuthPermUtil.findAllByUser(AccDevice.class, null);
    }

    @Override
    public List<AccDevice> filterDevsByUserAndDevIds(String devIds) {
        List<Integer> ids = BaseStringUtil.stringToList(devIds);
        if (ids.isEmpty()) {
            return new ArrayList<AccDevice>();
        }
        return AuthPermUtil.findAllByUserPage(AccDevice.class, null, null, 0, 0, null, "and e.id in (?)",
                new Object[] { ids });
    }

    @Override
    public List<Object> filterDoorOrAuxInOutByAreaId(String areaIds, Class<?> entityClass) {
        List<Integer> ids = BaseStringUtil.stringToList(areaIds);
        if (ids.isEmpty()) {
            return new ArrayList<Object>();
        }
        // The entity class decides whether doors or aux points are queried; it must have a device
        // property with a baseArea for this condition to be valid.
        return new ArrayList<Object>(AuthPermUtil.findAllByUserPage(entityClass, null, null, 0, 0, null,
                "and e.device.baseArea.id in (?)", new Object[] { ids }));
    }

    @Override
    public List<Object> filterDoorOrAuxInOutByDevId(String devIds, Class<?> entityClass) {
        List<Integer> ids = BaseStringUtil.stringToList(devIds);
        if (ids.isEmpty()) {
            return new ArrayList<Object>();
        }
        // Same as the area variant, but matched on the owning device's id.
        return new ArrayList<Object>(AuthPermUtil.findAllByUserPage(entityClass, null, null, 0, 0, null,
                "and e.device.id in (?)", new Object[] { ids }));
    }

    @Override
    public List<Object> filterDoorOrAuxInOutByUser(Class<?> entityClass) {
        // The copy widens the element type to Object, as the interface signature requires.
        return new ArrayList<Object>(AuthPermUtil.findAllByUser(entityClass, null));
    }
}
