package com.zk.bll.bean;

import com.zk.pers.entity.PersCard;
import com.zk.pers.entity.PersPerson;

import java.util.HashMap;
import java.util.Map;

/**
 * The stored persons of a set of pins together with their main cards, both keyed by pin, so the
 * rows a device uploaded can be compared with what the server holds.
 */
public class PersonAndCardBean {

    private Map<String, PersPerson> personMap = new HashMap<String, PersPerson>();

    private Map<String, PersCard> persCardMap = new HashMap<String, PersCard>();

    public PersonAndCardBean() {
    }

    public PersonAndCardBean(Map<String, PersPerson> personMap, Map<String, PersCard> persCardMap) {
        this.personMap = personMap;
        this.persCardMap = persCardMap;
    }

    /** Stored persons by pin. */
    public Map<String, PersPerson> getPersonMap() {
        return personMap;
    }

    public void setPersonMap(Map<String, PersPerson> personMap) {
        this.personMap = personMap;
    }

    /** Valid main card of each person, by the person's pin. */
    public Map<String, PersCard> getPersCardMap() {
        return persCardMap;
    }

    public void setPersCardMap(Map<String, PersCard> persCardMap) {
        this.persCardMap = persCardMap;
    }
}
