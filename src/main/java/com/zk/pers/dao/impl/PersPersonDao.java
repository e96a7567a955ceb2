/*
 * Finds the per-module person tables by scanning the entity persisters mapped in the Hibernate
 * session factory. It fills those tables with SQL that copies the ids of persons selected by pin
 * from pers_person.
 */
package com.zk.pers.dao.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.hibernate.persister.entity.AbstractEntityPersister;
import org.hibernate.persister.entity.EntityPersister;
import org.springframework.stereotype.Repository;

import com.zk.common.dao.generic.BaseDao;
import com.zk.pers.dao.IPersPersonDao;
import com.zk.pers.entity.PersPerson;

/**
 * Hibernate data access of the persons of the personnel module.
 */
@Repository
public class PersPersonDao extends BaseDao<PersPerson> implements IPersPersonDao {

    /** Table of the persons themselves. */
    private static final String PERSON_TABLE = "pers_person";

    @Override
    public List<String> getChildPersonTables() {
        List<String> tables = new ArrayList<String>();
        SessionFactoryImplementor factory = sessionFactory.unwrap(SessionFactoryImplementor.class);
        for (EntityPersister persister : factory.getMetamodel().entityPersisters().values()) {
            if (persister instanceof AbstractEntityPersister) {
                String table = ((AbstractEntityPersister) persister).getTableName();
                // Only lowercase letters may come before "_person". So "acc_person" is kept,
                // "pers_person" is left out, and a table mapped by several entities is listed
                // once.
                if (table.matches("[a-z]+_person") && !PERSON_TABLE.equals(table) && !tables.contains(table)) {
                    tables.add(table);
                }
            }
        }
        return tables;
    }

    @Override
    public int insertChildPersons(String table, Collection<String> pins) {
        // The table name goes into the SQL text, so the same pattern is checked again here, and an
        // empty pin list returns 0 without a query. The not exists clause keeps a repeated call
        // from adding a person twice.
        if (!table.matches("[a-z]+_person") || pins.isEmpty()) {
            return 0;
        }
        return excuteSQL("insert into " + table + " (id) select p.id from " + PERSON_TABLE + " p where p.pin in (?)"
                + " and not exists (select 1 from " + table + " c where c.id = p.id)", pins);
    }
}
