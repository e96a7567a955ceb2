/*
 * Checks that the alarm-event actions see only alarm events. setUp clears the card's transactions,
 * then posts one normal event and one alarm event through rtEvent. Listing, export, the field tree
 * and clearing each have one event of each kind to tell apart.
 */
package com.zk.acc.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.codehaus.jettison.json.JSONObject;
import org.junit.Before;
import org.junit.Test;

import com.zk.acc.AccTestSupport;

/** Alarm events (list, export, clear, field tree): events 20..199 and from 500 on. */
public class AccAlarmTransactionActionTest extends AccTestSupport {

    private static final String SN = "SIMP7200001";

    private static final String CARD = "82052001";

    @Before
    public void setUp() throws Exception {
        putDevice(SN);
        jdbc.update("delete from acc_transaction where card_no = ?", CARD);
        rtEvent(SN, CARD, 0, 0);    // normal card open
        rtEvent(SN, CARD, 27, 0);   // unregistered card: an alarm
    }

    @Test
    public void listsExportsAndTreesOnlyAlarms() throws Exception {
        JSONObject all = callJson(AccAlarmTransactionAction.class, "getAll", "accTransaction.cardNo", CARD);
        assertEquals(1, all.getInt("totalCount"));
        JSONObject row = all.getJSONArray("rows").getJSONObject(0);
        assertEquals(27, row.getInt("eventNo"));
        String csv = call(AccAlarmTransactionAction.class, "export", "queryConditions", "cardNo=" + CARD + "&");
        // Splitting on the card number with limit -1 counts its occurrences: one occurrence gives
        // two parts, so the count is 1.
        assertEquals(csv, 1, csv.split(CARD, -1).length - 1);
        String tree = call(AccAlarmTransactionAction.class, "getFieldTreeJson", "filterField", "eventNo");
        assertTrue(tree, tree.contains("\"27\""));
        // Event 0, the normal open, must not be among the tree's values.
        assertFalse(tree, tree.contains("\"0\""));
    }

    @Test
    public void clearingRemovesOnlyAlarms() throws Exception {
        assertEquals("ok", callJson(AccAlarmTransactionAction.class, "clearData").getString("ret"));
        // After clearing, only the normal event 0 is left for the card.
        assertEquals("[0]", jdbc.queryForList("select event_no from acc_transaction where card_no = ?", Integer.class, CARD).toString());
    }
}
