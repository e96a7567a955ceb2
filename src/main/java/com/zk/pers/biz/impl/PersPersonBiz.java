/*
 * Looks up persons by pin, and copies newly added persons into every module person table the dao
 * reports except the adding module's own table.
 */
package com.zk.pers.biz.impl;

import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.zk.common.biz.generic.BaseBiz;
import com.zk.pers.biz.IPersPersonBiz;
import com.zk.pers.dao.IPersPersonDao;
import com.zk.pers.entity.PersPerson;
import com.zk.pers.util.PersPersonUtil;

/**
 * Services of the persons of the personnel module.
 */
@Service
@Transactional
public class PersPersonBiz extends BaseBiz<PersPerson, IPersPersonDao> implements IPersPersonBiz {

    private static final Logger logger = Logger.getLogger(PersPersonBiz.class);

    @Override
    @Transactional(readOnly = true)
    public PersPerson getPersonByPin(String pin) {
        return dao.findUniqueBy("pin", pin);
    }

    @Override
    public void insertPersonForChildTable(String pins, String module) {
        List<String> pinList = PersPersonUtil.unquoteList(pins);
        // Module "acc" skips table acc_person, which already holds those persons, and every other
        // table gets only the persons it lacks. A runtime exception from one insert rolls back the
        // inserts already made in this transaction.
        String ownTable = module + "_person";
        for (String table : dao.getChildPersonTables()) {
            if (!table.equals(ownTable)) {
                int count = dao.insertChildPersons(table, pinList);
                logger.info("persons added through " + module + " copied to " + table + ": " + count);
            }
        }
    }
}
