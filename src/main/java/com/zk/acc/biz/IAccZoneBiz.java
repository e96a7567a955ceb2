package com.zk.acc.biz;

import com.zk.acc.entity.AccZone;
import com.zk.common.biz.generic.IBaseBiz;

import java.util.List;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;

/**
 * Zones persons move between through readers.
 */
public interface IAccZoneBiz extends IBaseBiz<AccZone> {

    /** Zones but the outside zone (code "1"). */
    List<AccZone> getZoneExpOutside();

    /** The rules (occupancy, person limits, reader zones) that use the zone: [{"type", "name"}]. */
    JSONArray getRulesFromZone(int zoneId);

    /** The zones as a tree: {"id": 0, "item": [{"id", "text", ...}]}. */
    JSONObject getZoneTreeJSON(String zoneId, String filterId, String parentNode, String readerZoneId,
            boolean isCountPerson, boolean hiddenInitZone);
}
