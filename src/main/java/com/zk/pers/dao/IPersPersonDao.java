package com.zk.pers.dao;

import java.util.Collection;
import java.util.List;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.pers.entity.PersPerson;

/**
 * Data access of the persons of the personnel module.
 */
public interface IPersPersonDao extends IBaseDao<PersPerson> {

    /**
     * Tables that other modules keep per person ("&lt;module&gt;_person", keyed by the person id), as
     * mapped in the session factory.
     */
    List<String> getChildPersonTables();

    /**
     * Adds to a module's person table the persons with these pins that it does not hold yet;
     * returns the number of rows added.
     */
    int insertChildPersons(String table, Collection<String> pins);
}
