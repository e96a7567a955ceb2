package com.zk.acc.resources;

import java.sql.Timestamp;

import org.codehaus.jettison.json.JSONArray;
import org.hibernate.Session;
import org.junit.After;
import org.junit.Before;
import org.springframework.transaction.support.TransactionTemplate;

import com.zk.acc.AccTestSupport;
import com.zk.acc.entity.AccDevice;
import com.zk.acc.entity.AccDoor;
import com.zk.acc.entity.AccLevel;
import com.zk.acc.entity.AccPerson;
import com.zk.acc.entity.AccTimeSeg;
import com.zk.base.entity.BaseArea;
import com.zk.pers.entity.PersBioTemplate;
import com.zk.pers.entity.PersCard;
import com.zk.pers.entity.PersPerson;

/**
 * Persons with a card (and templates) in a level on the doors of a device, put in place for the
 * REST resource tests, and the tables the simulated panel holds. Before each test the panel
 * SIMP7200001 is put in place ({@link #dev}); the test's persons (pins starting with the class's
 * prefix) are removed before and after.
 */
public abstract class AccPersonLevelSupport extends AccTestSupport {

    private final String pinPrefix;

    protected AccDevice dev;

    protected AccPersonLevelSupport(String pinPrefix) {
        this.pinPrefix = pinPrefix;
    }

    @Before
    public void putPanel() throws Exception {
        removePersons(pinPrefix);
        dev = putDevice("SIMP7200001");
    }

    @After
    public void removePersons() {
        removePersons(pinPrefix);
    }

    /** Removes the persons whose pin starts with the prefix and the levels named after them. */
    protected void removePersons(String pinPrefix) {
        String persons = "select id from pers_person where pin like '" + pinPrefix + "%'";
        String levels = "select id from acc_level where name like 'L" + pinPrefix + "%'";
        jdbc.update("delete from acc_level_person where person_id in (" + persons + ") or level_id in (" + levels + ")");
        jdbc.update("delete from acc_level_door where level_id in (" + levels + ")");
        jdbc.update("delete from acc_level where id in (" + levels + ")");
        jdbc.update("delete from acc_person where id in (" + persons + ")");
        jdbc.update("delete from pers_biotemplate where person_id in (" + persons + ")");
        jdbc.update("delete from pers_card where person_id in (" + persons + ")");
        jdbc.update("delete from pers_person where id in (" + persons + ")");
    }

    /**
     * A person (pin) with a valid main card (cardNo, none when null) and the given fingerprint
     * templates, in a level "L" + pin on all doors of the device; returns the person id.
     */
    protected Integer putPerson(final String pin, final String cardNo, final AccDevice dev, final String... fingerprints) {
        return new TransactionTemplate(transactionManager).execute(status -> {
            Session session = sessionFactory.getCurrentSession();
            PersPerson person = new PersPerson();
            person.setPin(pin);
            person.setName("N" + pin);
            session.save(person);
            if (cardNo != null) {
                PersCard card = new PersCard();
                card.setCardNo(cardNo);
                card.setCardType((short) 0);
                card.setCardState((short) 1);
                card.setIssueTime(new Timestamp(System.currentTimeMillis()));
                card.setPerson(person);
                session.save(card);
            }
            for (short no = 0; no < fingerprints.length; no++) {
                PersBioTemplate template = new PersBioTemplate();
                template.setPerson(person);
                template.setBioType((short) 1);
                template.setTemplateNo(no);
                template.setTemplateNoIndex((short) 0);
                template.setValidType((short) 1);
                template.setVersion("10");
                template.setTemplate(fingerprints[no]);
                session.save(template);
            }
            AccLevel level = new AccLevel();
            level.setName("L" + pin);
            level.setTimeSeg(session.get(AccTimeSeg.class, 1));
            level.setBaseArea(session.get(BaseArea.class, 1));
            for (Object door : session.createQuery("from AccDoor where device.id = ?1").setParameter(1, dev.getId()).list()) {
                level.getAccDoorSet().add((AccDoor) door);
            }
            session.save(level);
            AccPerson accPerson = new AccPerson();
            accPerson.setPerson(person);
            accPerson.setDisabled(false);
            accPerson.setSuperAuth((short) 0);
            accPerson.setPrivilege((short) 0);
            accPerson.setDelayPassage(false);
            accPerson.setIsSetValidTime(false);
            accPerson.getAccLevelSet().add(level);
            session.save(accPerson);
            return person.getId();
        });
    }

    /** The panel's rows of the table whose field has the value, waiting up to 5 s for count rows. */
    protected JSONArray simRows(String sn, String table, String field, String value, int count) throws Exception {
        JSONArray found = new JSONArray();
        for (int i = 0; i < 50; i++) {
            found = new JSONArray();
            JSONArray rows = simTable(sn, table);
            for (int r = 0; r < rows.length(); r++) {
                if (value.equals(rows.getJSONObject(r).optString(field))) {
                    found.put(rows.getJSONObject(r));
                }
            }
            if (found.length() == count) {
                break;
            }
            Thread.sleep(100);
        }
        return found;
    }
}
