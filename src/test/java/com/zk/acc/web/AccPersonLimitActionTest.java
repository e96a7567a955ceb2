/*
 * Tests person limits of zones through AccPersonLimitAction: creating, listing, describing and
 * deleting them, and adding and removing their persons. It also checks that removing a person
 * clears that person's per-zone count in Redis. The second test checks which limits are offered
 * for a zone, the name check, and the error for a limit that does not exist. addZone creates each
 * zone through AccZoneAction, and dropLimits deletes whatever starts with the jrPl prefixes.
 */
package com.zk.acc.web;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.codehaus.jettison.json.JSONArray;
import org.junit.After;
import org.junit.Test;

import com.zk.acc.AccTestSupport;
import com.zk.acc.util.AccRedisUtil;

/** Person limits of zones and their persons. */
public class AccPersonLimitActionTest extends AccTestSupport {

    @After
    public void dropLimits() {
        // Person links are found through their limit's name, so they must go before the limits,
        // and the limits before their zones.
        jdbc.update("delete from acc_person_limit_person where limit_id in (select id from acc_person_limit where name like 'jrPl%')");
        jdbc.update("delete from acc_person_limit where name like 'jrPl%'");
        jdbc.update("delete from acc_zone where code like 'jrPl%'");
    }

    @Test
    public void addsALimitWithPersonsAndDeletesThem() throws Exception {
        int zoneId = addZone("jrPlZone");
        // This is a limit of validType 3 with validTimes 5.
        assertEquals("ok", callJson(AccPersonLimitAction.class, "edit", "accPersonLimit.name", "jrPlTimes",
                "accPersonLimit.accZone.id", String.valueOf(zoneId), "accPersonLimit.validType", "3",
                "accPersonLimit.validTimes", "5").getString("ret"));
        int limitId = jdbc.queryForObject("select id from acc_person_limit where name = 'jrPlTimes'", Integer.class);
        assertTrue(call(AccPersonLimitAction.class, "getAll", "accPersonLimit.name", "jrPlTimes").contains("jrPlTimes"));
        // For this limit the detail is the count followed by the i18n text of ${common_times},
        // which gives "5 " plus that text.
        assertEquals("5 " + com.zk.common.util.PageUtil.i18n("${common_times}"),
                context.getBean(AccPersonLimitAction.class).getPersonLimitDetail(limitId, null));

        int p1 = addPerson("jrpl2001");
        int p2 = addPerson("jrpl2002");
        // Person ids are sent as one comma-separated list, and each becomes its own row, hence a
        // count of 2.
        assertEquals("ok", callJson(AccPersonLimitAction.class, "addPerson", "accPersonLimit.id", String.valueOf(limitId),
                "personIds", p1 + "," + p2).getString("ret"));
        assertEquals(2, jdbc.queryForObject("select count(*) from acc_person_limit_person where limit_id = ?", Integer.class, limitId).intValue());
        call(AccPersonLimitAction.class, "getLevelById", "type", "person", "id", String.valueOf(limitId));
        // The person choice for this limit filters out the persons it already holds.
        assertTrue(request.getAttribute("filterPersonIds").toString().contains(String.valueOf(p1)));

        // With p1 = 12 and zoneId = 5, the key would be AVAILABILITY_PERSON_12_ZONE_5_COUNT.
        String countKey = String.format("AVAILABILITY_PERSON_%s_ZONE_%s_COUNT", p1, zoneId);
        AccRedisUtil.set(countKey, "3");
        assertEquals("ok", callJson(AccPersonLimitAction.class, "delPerson", "objId", String.valueOf(limitId),
                "accPersonIds", String.valueOf(p1)).getString("ret"));
        assertEquals(1, jdbc.queryForObject("select count(*) from acc_person_limit_person where limit_id = ?", Integer.class, limitId).intValue());
        // Removing p1 from the limit also deletes that person's count key for the zone.
        assertFalse(AccRedisUtil.exists(countKey));

        // The delete action takes its ids as accRuleIds, not as ids.
        assertEquals("ok", callJson(AccPersonLimitAction.class, "del", "accRuleIds", String.valueOf(limitId)).getString("ret"));
        assertEquals(0, jdbc.queryForObject("select count(*) from acc_person_limit where id = ?", Integer.class, limitId).intValue());
    }

    @Test
    public void offersOnlyTheLimitsOfOtherZonesAndChecksNames() throws Exception {
        int zoneA = addZone("jrPlZoneA");
        int zoneB = addZone("jrPlZoneB");
        callJson(AccPersonLimitAction.class, "edit", "accPersonLimit.name", "jrPlOnA", "accPersonLimit.accZone.id",
                String.valueOf(zoneA), "accPersonLimit.validType", "2", "accPersonLimit.validDays", "7");
        callJson(AccPersonLimitAction.class, "edit", "accPersonLimit.name", "jrPlOnB", "accPersonLimit.accZone.id",
                String.valueOf(zoneB), "accPersonLimit.validType", "2", "accPersonLimit.validDays", "7");
        // Asked for zone A, the action offers only limits on other zones, so jrPlOnB is listed and
        // jrPlOnA is not.
        JSONArray offered = new JSONArray(call(AccPersonLimitAction.class, "getJsonData", "zoneId", String.valueOf(zoneA), "ruleId", ""));
        assertFalse(offered.toString(), offered.toString().contains("jrPlOnA"));
        assertTrue(offered.toString(), offered.toString().contains("jrPlOnB"));

        // isExistName answers "false" when the name is taken.
        assertEquals("false", call(AccPersonLimitAction.class, "isExistName", "accPersonLimit.name", "jrPlOnA"));
        assertEquals("true", call(AccPersonLimitAction.class, "isExistName", "accPersonLimit.name", "jrPlFree"));
        try {
            // call goes through reflection, so the action's exception arrives wrapped in
            // InvocationTargetException. The assertTrue(false) on the next line is reached only if
            // nothing was thrown.
            call(AccPersonLimitAction.class, "addPerson", "accPersonLimit.id", "-1", "personIds", "1");
            assertTrue("persons added to a missing limit", false);
        } catch (java.lang.reflect.InvocationTargetException e) {
            // The cause is matched by simple name, so any class whose name contains
            // BusinessException passes.
            assertTrue(e.getCause().toString(), e.getCause().getClass().getSimpleName().contains("BusinessException"));
        }
    }

    private int addZone(String code) throws Exception {
        callJson(AccZoneAction.class, "edit", "accZone.code", code, "accZone.name", code);
        return jdbc.queryForObject("select id from acc_zone where code = ?", Integer.class, code);
    }
}
