/*
 * Handles first-open rules for persons and doors. delFirstOpenFromDev collects the pins of the
 * given persons and asks which devices have doors whose rules hold them. It groups the pins by
 * device in first-seen order and sends one delete call per device through IAccDevCmdBiz.
 * getFirstOpenIdByDoorId returns door id and time segment id pairs for the given doors.
 */
package com.zk.acc.biz.impl;

import com.zk.acc.bean.AccPersonOptBean;
import com.zk.acc.biz.IAccDevCmdBiz;
import com.zk.acc.biz.IAccFirstOpenBiz;
import com.zk.acc.dao.IAccFirstOpenDao;
import com.zk.acc.entity.AccDevice;
import com.zk.acc.entity.AccFirstOpen;
import com.zk.common.biz.generic.BaseBiz;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * First-person-opens rules of doors (a door opens normally only after one of the rule's persons
 * passed during its time segment).
 */
@Service
@Transactional
public class AccFirstOpenBiz extends BaseBiz<AccFirstOpen, IAccFirstOpenDao> implements IAccFirstOpenBiz {

    @Autowired
    private IAccDevCmdBiz accDevCmdBiz;

    /**
     * Deletes the firstcard rows of the persons from every device whose doors have a first-open
     * rule holding one of them; the rules themselves are left as they are.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void delFirstOpenFromDev(List<AccPersonOptBean> personInfoList) {
        // A set, so a pin given by two beans enters the query once; blank pins are left out.
        Set<String> pins = new HashSet<String>();
        for (AccPersonOptBean person : personInfoList) {
            if (StringUtils.isNotBlank(person.getPin())) {
                pins.add(person.getPin());
            }
        }
        // With no pins there is nothing to delete, and the query never gets an empty in-list.
        if (pins.isEmpty()) {
            return;
        }
        // distinct drops repeated device and pin pairs, so a pin in two rules on doors of the same
        // device is sent to that device once.
        List<Object[]> rows = dao.find("select distinct f.door.device, p.person.pin from AccFirstOpen f join f.accPersonSet p"
                + " where p.person.pin in (?)", pins);
        // LinkedHashMap keeps devices in the order the query returned them, so calls go out in
        // that order; the entity's equals decides which rows share a device.
        Map<AccDevice, List<String>> pinsByDev = new LinkedHashMap<AccDevice, List<String>>();
        for (Object[] row : rows) {
            AccDevice dev = (AccDevice) row[0];
            List<String> devPins = pinsByDev.get(dev);
            if (devPins == null) {
                devPins = new ArrayList<String>();
                pinsByDev.put(dev, devPins);
            }
            devPins.add((String) row[1]);
        }
        for (Map.Entry<AccDevice, List<String>> entry : pinsByDev.entrySet()) {
            // One call per device with all its pins; for example, pins 7 and 9 on device A and pin
            // 9 on device B give two calls.
            accDevCmdBiz.delFirstPersonOpenPersonFromDev(entry.getKey(), entry.getValue());
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    @Transactional(readOnly = true)
    public List<Object[]> getFirstOpenIdByDoorId(List<Integer> doorIdList) {
        // A null or empty door list returns an empty list without a query.
        if (doorIdList == null || doorIdList.isEmpty()) {
            return new ArrayList<Object[]>();
        }
        // Rows are [doorId, timeSegId] sorted by door id; a door with several rules yields several
        // rows.
        return dao.find("select f.door.id, f.timeSeg.id from AccFirstOpen f where f.door.id in (?) order by f.door.id",
                doorIdList);
    }
}
