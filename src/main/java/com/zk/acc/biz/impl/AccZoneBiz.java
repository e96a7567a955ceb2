/*
 * Serves the zone pages: it lists the zones other than the outside one, collects the rules that
 * refer to a zone, builds the zone tree as JSON and deletes zones. del calls getRulesFromZone for
 * each id, so a zone with any occupancy limit, person limit or reader zone is refused. Every
 * member works through the inherited dao, inside the class-level transaction.
 */
package com.zk.acc.biz.impl;

import com.zk.acc.biz.IAccZoneBiz;
import com.zk.acc.dao.IAccZoneDao;
import com.zk.acc.entity.AccZone;
import com.zk.base.util.BaseStringUtil;
import com.zk.common.biz.generic.BaseBiz;
import com.zk.common.exception.ZKBusinessException;

import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Zones persons move between through readers. The zone of code "1" is the outside zone; it cannot
 * be deleted. A zone used by a reader zone, an occupancy limit or a person limit cannot be
 * deleted either.
 * <p>
 * Zone tree: nodes {"id": "zone&amp;zoneId=&lt;id&gt;", "text": name} under a parent node
 * "zone&amp;zoneId=parent" when a parent node is asked for (the zone-inside view reads the zone
 * id back from the node id).
 */
@Service
@Transactional
public class AccZoneBiz extends BaseBiz<AccZone, IAccZoneDao> implements IAccZoneBiz {

    /** Code of the outside zone. */
    public static final String OUTSIDE_ZONE_CODE = "1";

    @Override
    @Transactional(readOnly = true)
    public List<AccZone> getZoneExpOutside() {
        // The null test keeps zones that have no code, because in SQL a null code compared with <>
        // yields unknown and that row would be dropped.
        return dao.findEntity("from AccZone z where z.code is null or z.code <> ? order by z.id", OUTSIDE_ZONE_CODE);
    }

    @Override
    @Transactional(readOnly = true)
    public JSONArray getRulesFromZone(int zoneId) {
        // Rules come in a fixed order: occupancy limits, then person limits, then the reader zones
        // that lead from or into the zone. A reader zone with the zone on both sides is still one
        // row.
        JSONArray rules = new JSONArray();
        try {
            addRules(rules, "occupancy", dao.find("select o.id, o.name from AccOccupancy o where o.accZone.id = ?", zoneId));
            addRules(rules, "personLimit", dao.find("select l.id, l.name from AccPersonLimit l where l.accZone.id = ?", zoneId));
            addRules(rules, "readerZone", dao.find("select rz.id, rz.accReader.name from AccReaderZone rz"
                    + " where rz.accZoneFrom.id = ? or rz.accZoneTo.id = ?", zoneId, zoneId));
        } catch (JSONException e) {
            throw new ZKBusinessException(e);
        }
        return rules;
    }

    @Override
    @Transactional(readOnly = true)
    public JSONObject getZoneTreeJSON(String zoneId, String filterId, String parentNode, String readerZoneId,
            boolean isCountPerson, boolean hiddenInitZone) {
        List<Integer> filterIds = BaseStringUtil.stringToList(filterId);
        List<String> checkedIds = BaseStringUtil.strToList(zoneId);
        JSONObject tree = new JSONObject();
        try {
            tree.put("id", 0);
            JSONArray items = new JSONArray();
            int total = 0;
            // Example: zones 1 (code "1"), 2 and 3, with filterId "3" and hiddenInitZone true,
            // leave only zone 2. With isCountPerson and 4 persons in it, its text is the name
            // followed by "(4)", and total sums only the zones kept.
            for (AccZone zone : dao.getAll("id", true)) {
                if (filterIds.contains(zone.getId()) || (hiddenInitZone && OUTSIDE_ZONE_CODE.equals(zone.getCode()))) {
                    continue;
                }
                JSONObject node = new JSONObject();
                node.put("id", "zone&zoneId=" + zone.getId());
                String text = zone.getName();
                if (isCountPerson) {
                    // This runs one count query for each listed zone.
                    int count = dao.countByHql("select count(p.id) from AccZonePerson p where p.zoneId = ?", zone.getId());
                    total += count;
                    text += "(" + count + ")";
                }
                node.put("text", text);
                // A zone is checked when its id is in the comma list zoneId or equals
                // readerZoneId.
                if (checkedIds.contains(String.valueOf(zone.getId())) || String.valueOf(zone.getId()).equals(readerZoneId)) {
                    node.put("checked", 1);
                }
                items.put(node);
            }
            // When a parent node is asked for, all zone nodes go under one open parent whose text
            // carries the person total. Otherwise they sit directly under the root of id 0.
            if (StringUtils.isNotBlank(parentNode)) {
                JSONObject parent = new JSONObject();
                parent.put("id", "zone&zoneId=parent");
                parent.put("text", "${common_all}" + (isCountPerson ? "(" + total + ")" : ""));
                parent.put("open", 1);
                parent.put("item", items);
                tree.put("item", new JSONArray().put(parent));
            } else {
                tree.put("item", items);
            }
        } catch (JSONException e) {
            throw new ZKBusinessException(e);
        }
        return tree;
    }

    @Override
    public void del(String ids) {
        // Ids that have no zone are skipped.
        for (Integer id : BaseStringUtil.stringToList(ids)) {
            AccZone zone = dao.get(id);
            if (zone == null) {
                continue;
            }
            if (OUTSIDE_ZONE_CODE.equals(zone.getCode()) || getRulesFromZone(id).length() > 0) {
                // The exception is unchecked, so under the class-level transaction the zones
                // already deleted in this call are rolled back with it.
                throw new ZKBusinessException("${acc_zone_inUse}");
            }
            dao.delete(zone);
        }
    }

    private static void addRules(JSONArray rules, String type, List<?> rows) throws JSONException {
        for (Object row : rows) {
            // Each row is [id, name], from the two-column selects above.
            Object[] values = (Object[]) row;
            JSONObject rule = new JSONObject();
            rule.put("type", type);
            rule.put("id", values[0]);
            rule.put("name", values[1]);
            rules.put(rule);
        }
    }
}
