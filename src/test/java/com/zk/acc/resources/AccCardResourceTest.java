/*
 * Drives the card resource methods directly with JSON bodies, as Jersey would pass them, and
 * checks that each card change reaches the simulated panel in the person's level. The inherited
 * setup puts the panel in place and clears every person whose pin starts with PIN, both before and
 * after each test. Each test builds a person with putPerson, using a pin made of PIN, a test digit
 * and RUN. It then polls the panel's table with simRows until the expected row count appears.
 */
package com.zk.acc.resources;

import static org.junit.Assert.assertEquals;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

/** The card REST API (/api/acc_card) sends a person's card changes to the devices of the person's levels. */
public class AccCardResourceTest extends AccPersonLevelSupport {

    /**
     * Pin prefix handed to the superclass. Clean-up matches pins starting with it, so every pin
     * built here must begin with it.
     */
    private static final String PIN = "2102";

    private AccCardResource resource;

    public AccCardResourceTest() {
        super(PIN);
    }

    @Before
    public void setUp() throws Exception {
        resource = context.getBean(AccCardResource.class);
    }

    /** The JSON body as Jersey hands it to the resource. */
    private JSONObject post(String body) throws Exception {
        return new JSONObject(body);
    }

    @Test
    public void issuedAndAddedCardsReachTheLevelDevices() throws Exception {
        Integer id = putPerson(PIN + "1" + RUN, RUN + "11", dev);
        assertEquals("0", resource.issuedCard(post("{\"id\": " + id + "}")).getString("ret"));
        // simRows waits up to 5 s for exactly one user row with this card number, because the
        // panel receives the command after the call returns.
        assertEquals(1, simRows("SIMP7200001", "user", "CardNo", RUN + "11", 1).length());

        // The card number is changed in the database first. addPersonCardNo is then expected to
        // push the stored number, which is checked by finding the user by pin rather than by card.
        jdbc.update("update pers_card set card_no = ? where person_id = ?", RUN + "12", id);
        assertEquals("0", resource.addPersonCardNo(post("{\"id\": \"" + id + "\", \"cardNo\": \"" + RUN + "12\"}")).getString("ret"));
        JSONArray users = simRows("SIMP7200001", "user", "Pin", PIN + "1" + RUN, 1);
        assertEquals(RUN + "12", users.getJSONObject(0).getString("CardNo"));
    }

    @Test
    public void lostCardIsListedOnTheDeviceAndRevertedThere() throws Exception {
        // Inserting ~LossCardFunOn=1 lets the loss reach the panel. The next test relies on the
        // option being absent.
        jdbc.update("insert into acc_device_option (id, dev_id, option_name, option_value, option_type)"
                + " values (nextval('hibernate_sequence'), ?, '~LossCardFunOn', '1', 2)", dev.getId());
        Integer id = putPerson(PIN + "2" + RUN, RUN + "21", dev);
        String body = "{\"personId\": \"" + id + "\", \"cardNo\": \"" + RUN + "21\"}";
        assertEquals("0", resource.loseCard(post(body)).getString("ret"));
        assertEquals(1, simRows("SIMP7200001", "losscard", "CardNo", RUN + "21", 1).length());

        assertEquals("0", resource.revertCard(post(body)).getString("ret"));
        // With count 0, simRows returns as soon as no loss row is left for the card.
        assertEquals(0, simRows("SIMP7200001", "losscard", "CardNo", RUN + "21", 0).length());
        assertEquals(1, simRows("SIMP7200001", "user", "CardNo", RUN + "21", 1).length());
    }

    @Test
    public void lossNotSentToDeviceWithoutLossCardFunction() throws Exception {
        Integer id = putPerson(PIN + "3" + RUN, RUN + "31", dev);
        assertEquals("0", resource.loseCard(post("{\"personId\": \"" + id + "\", \"cardNo\": \"" + RUN + "31\"}")).getString("ret"));
        // This sleep gives a command that must not arrive time to show up, because simRows with
        // count 0 returns on its first empty read.
        Thread.sleep(500);
        assertEquals(0, simRows("SIMP7200001", "losscard", "CardNo", RUN + "31", 0).length());
    }

    @Test
    public void missingPersonIdFails() throws Exception {
        // Without id or personId, both calls answer ret -1.
        assertEquals("-1", resource.issuedCard(post("{\"cardNo\": \"21024001\"}")).getString("ret"));
        assertEquals("-1", resource.loseCard(post("{\"cardNo\": \"21024001\"}")).getString("ret"));
    }
}
