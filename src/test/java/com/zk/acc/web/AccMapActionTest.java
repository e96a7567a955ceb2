/*
 * Tests that a monitor map shows its doors and video channel and the live state of those doors,
 * and that doors already on a map are left out when choosing doors to add. putMap builds the map
 * straight in the database through the Hibernate session, and the tests then drive AccMapAction
 * and AccDoorAction through the support class's call helpers. Both tests rely on putDevice having
 * created a panel whose doors are named SN-1 and SN-2.
 */
package com.zk.acc.web;

import static org.junit.Assert.assertEquals;

import java.util.List;

import org.codehaus.jettison.json.JSONArray;
import org.junit.Test;
import org.springframework.transaction.support.TransactionTemplate;

import com.zk.acc.AccTestSupport;
import com.zk.acc.entity.AccDoor;
import com.zk.base.entity.BaseArea;
import com.zk.base.entity.BaseMap;
import com.zk.base.entity.BaseMapPos;
import com.zk.vid.entity.VidChannel;

/** The monitor map (its doors, their live state, the door ids on a map). */
public class AccMapActionTest extends AccTestSupport {

    private static final String SN = "SIMP7200001";

    /** A map holding the given doors (ids; one that no door has is a stale position) and video channel. */
    private int putMap(final VidChannel channel, final int... doorIds) {
        // Any map left by an earlier run is dropped first so the name 'jmapFloor' is unique again;
        // its positions go before the map because they are found through the map's name.
        jdbc.update("delete from base_map_pos where map_id in (select id from base_map where name = 'jmapFloor')");
        jdbc.update("delete from base_map where name = 'jmapFloor'");
        jdbc.update("delete from vid_channel where name = 'jmapCamera'");
        // The transaction template binds a transaction, so getCurrentSession works inside the
        // lambda. The lambda returns the map id that save assigned.
        return new TransactionTemplate(transactionManager).execute(status -> {
            BaseMap map = new BaseMap();
            map.setName("jmapFloor");
            map.setMapPath("upload/map/jmapFloor.png");
            map.setWidth(800);
            map.setHeight(600);
            map.setBaseArea(sessionFactory.getCurrentSession().get(BaseArea.class, 1));
            sessionFactory.getCurrentSession().save(map);
            if (channel != null) {
                sessionFactory.getCurrentSession().save(channel);
                BaseMapPos pos = new BaseMapPos();
                pos.setBaseMap(map);
                pos.setEntityType("VidChannel");
                // The channel's id is already set here because it was saved on the line before.
                pos.setEntityId(channel.getId());
                sessionFactory.getCurrentSession().save(pos);
            }
            for (int doorId : doorIds) {
                BaseMapPos pos = new BaseMapPos();
                pos.setBaseMap(map);
                pos.setEntityType("AccDoor");
                pos.setEntityId(doorId);
                // Each door gets a distinct left position from its id, so door id 3 lands at 30.0
                // and the stale id -7 lands at -70.0.
                pos.setLeftX(10.0 * doorId);
                pos.setTopY(20.0);
                pos.setWidth(40.0);
                sessionFactory.getCurrentSession().save(pos);
            }
            return map.getId();
        });
    }

    @Test
    public void theMapShowsItsDoorsAndTheirState() throws Exception {
        putDevice(SN);
        int door1 = doorId(SN + "-1");
        int door2 = doorId(SN + "-2");
        VidChannel channel = new VidChannel();
        channel.setName("jmapCamera");
        channel.setChannelNo((short) 1);
        channel.setEnabled(true);
        // The map holds three positions: the channel, door 2, and -7, which no door has.
        int mapId = putMap(channel, door2, -7);

        call(AccMapAction.class, "getMap", "id", "" + mapId);
        List<?> entities = (List<?>) request.getAttribute("entityList");
        // The stale -7 position yields no entity, so only the channel and door 2 come back, with
        // the channel first.
        assertEquals(2, entities.size());
        assertEquals("jmapCamera", ((VidChannel) entities.get(0)).getName());
        assertEquals(SN + "-2", ((AccDoor) entities.get(1)).getName());
        // The map's position list also drops the stale position, so it holds two entries, not
        // three.
        assertEquals(2, ((BaseMap) request.getAttribute("tempMap")).getMapPosList().size());

        // The ids are sent as door 2 then door 1, yet door 1's state is expected first, so the
        // order of the answer does not follow the request.
        JSONArray states = callJson(AccMapAction.class, "getDevStateData", "doorIds", door2 + "," + door1, "clientId", "jmap")
                .getJSONArray("doorStates");
        assertEquals(states.toString(), 2, states.length());
        assertEquals(door1, states.getJSONObject(0).getInt("id"));
        assertEquals(SN, states.getJSONObject(1).getString("devSn"));
        assertEquals(1, states.getJSONObject(1).getInt("connect"));
    }

    @Test
    public void doorsAlreadyOnTheMapAreFilteredFromTheDoorChoice() throws Exception {
        putDevice(SN);
        int door1 = doorId(SN + "-1");
        int mapId = putMap(null, door1);
        call(AccDoorAction.class, "getDoorInfo", "id", "" + mapId, "entityType", "AccDoor");
        assertEquals("" + door1, request.getAttribute("filterDoorIds"));
        assertEquals("addDoorToMap", request.getAttribute("logMethod"));
        // a map without doors filters none
        call(AccDoorAction.class, "getDoorInfo", "id", "" + (mapId + 100000), "entityType", "AccDoor");
        assertEquals("-1", request.getAttribute("filterDoorIds"));
    }
}
