/*
 * Each write (addDoor, delDoor, edit, del) changes rules or their door sets, flushes, and collects
 * the devices of the affected doors. syncDevs then rebuilds all three device tables for each of
 * those devices whose support function 12 is set. synVerifyRuleToDev empties the tables and
 * refills them from the rules with at least one door on that device. The read methods list time
 * segments not used by other rules, localized verify mode names, and door ids to exclude from
 * selection.
 */
package com.zk.acc.biz.impl;

import com.zk.acc.biz.IAccDevCmdBiz;
import com.zk.acc.biz.IAccDeviceOptionBiz;
import com.zk.acc.biz.IAccVerifyModeRuleBiz;
import com.zk.acc.dao.IAccVerifyModeRuleDao;
import com.zk.acc.entity.AccDevice;
import com.zk.acc.entity.AccDoor;
import com.zk.acc.entity.AccPerson;
import com.zk.acc.entity.AccTimeSeg;
import com.zk.acc.entity.AccVerifyModeRule;
import com.zk.acc.util.AccConstUtil;
import com.zk.base.util.BaseStringUtil;
import com.zk.cmd.protocol.CmdRow;
import com.zk.cmd.protocol.CmdTextUtil;
import com.zk.common.biz.generic.BaseBiz;
import com.zk.common.exception.ZKBusinessException;
import com.zk.common.util.PageUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.commons.lang.math.NumberUtils;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Verify-mode rules: during the time segment of a rule its doors, and its persons at them, use
 * the verify mode the rule sets. Devices with support function 12 hold the rules in three tables:
 * DiffTimezoneVS (rule id, its time segment and the verify mode of each interval of each day and
 * holiday type), DoorVSTimezone (door number and rule) and
 * PersonalVSTimezone (person pin, door number and rule). Each change resends the tables of the
 * devices concerned; a door belongs to one rule at most.
 */
@Service
@Transactional
public class AccVerifyModeRuleBiz extends BaseBiz<AccVerifyModeRule, IAccVerifyModeRuleDao> implements IAccVerifyModeRuleBiz {

    /**
     * Table names used both to clear the device tables and in the DATA UPDATE commands.
     */
    public static final String RULE_TABLE = "DiffTimezoneVS";
    public static final String DOOR_TABLE = "DoorVSTimezone";
    public static final String PERSON_TABLE = "PersonalVSTimezone";

    /** Field name prefixes of the rule table, in the order of the rule's days and holiday types. */
    private static final String[] DAY_FIELDS = { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Hol1", "Hol2", "Hol3" };

    /** Intervals per day of a time segment. */
    private static final int INTERVALS_PER_DAY = 3;

    @Autowired
    private IAccDevCmdBiz accDevCmdBiz;
    @Autowired
    private IAccDeviceOptionBiz accDeviceOptionBiz;

    @SuppressWarnings("unchecked")
    @Override
    public void synVerifyRuleToDev(AccDevice dev) {
        // The tables are emptied first, so rows of rules, doors or persons that no longer apply
        // disappear from the device.
        accDevCmdBiz.clearDataByTableFromDev(dev, RULE_TABLE);
        accDevCmdBiz.clearDataByTableFromDev(dev, DOOR_TABLE);
        accDevCmdBiz.clearDataByTableFromDev(dev, PERSON_TABLE);
        // Distinct is needed because a rule with several doors on the device joins once per door.
        List<AccVerifyModeRule> rules = dao.find("select distinct r from AccVerifyModeRule r join r.doorSet d where d.device.id = ?",
                dev.getId());
        List<String> ruleRows = new ArrayList<String>();
        List<String> doorRows = new ArrayList<String>();
        List<String> personRows = new ArrayList<String>();
        for (AccVerifyModeRule rule : rules) {
            ruleRows.add(toRuleRow(rule));
            for (AccDoor door : rule.getDoorSet()) {
                // A rule's door set can include doors of other devices; only this device's doors
                // produce rows.
                if (!door.getDevice().getId().equals(dev.getId())) {
                    continue;
                }
                doorRows.add(new CmdRow().put("DoorID", door.getDoorNo()).put("VSTimezoneID", rule.getId()).toString());
                // Persons are repeated per door: a rule with 2 doors here and 3 persons gives 1
                // rule row, 2 door rows and 6 person rows.
                for (AccPerson person : rule.getPersonSet()) {
                    personRows.add(new CmdRow().put("Pin", person.getPerson().getPin()).put("DoorID", door.getDoorNo())
                            .put("VSTimezoneID", rule.getId()).toString());
                }
            }
        }
        // Every command that tableCmds builds from the rows is queued.
        send(dev, RULE_TABLE, ruleRows);
        send(dev, DOOR_TABLE, doorRows);
        send(dev, PERSON_TABLE, personRows);
    }

    @SuppressWarnings("unchecked")
    @Override
    @Transactional(readOnly = true)
    public JSONArray getTimeSegJSONWithoutRule(String id) {
        // Blank or non-numeric ids become -1, so every rule's segment is excluded. The blank check
        // is needed because commons-lang treats an empty string as numeric.
        int ruleId = StringUtils.isNumeric(id) && StringUtils.isNotBlank(id) ? Integer.parseInt(id) : -1;
        // Only the segment of the rule being edited stays selectable; segments already used by any
        // other rule are excluded.
        List<AccTimeSeg> timeSegs = dao.find("from AccTimeSeg t where t.id not in (select r.timeSeg.id from AccVerifyModeRule r"
                + " where r.id <> ? and r.timeSeg is not null) order by t.id", ruleId);
        JSONArray array = new JSONArray();
        try {
            for (AccTimeSeg timeSeg : timeSegs) {
                JSONObject json = new JSONObject();
                json.put("id", timeSeg.getId());
                json.put("name", timeSeg.getName());
                array.put(json);
            }
        } catch (JSONException e) {
            throw new ZKBusinessException(e);
        }
        return array;
    }

    @Override
    public JSONObject getVerifyMode() {
        JSONObject modes = new JSONObject();
        try {
            for (Map.Entry<Integer, String> mode : AccConstUtil.VERIFY_MODE.entrySet()) {
                // Keys become strings, and each label is localized through PageUtil.i18n.
                modes.put(String.valueOf(mode.getKey()), PageUtil.i18n(mode.getValue()));
            }
        } catch (JSONException e) {
            throw new ZKBusinessException(e);
        }
        return modes;
    }

    /** Doors already in a rule and doors of devices that hold no rules. */
    @Override
    @Transactional(readOnly = true)
    public String getFilterDoorId(Integer id) {
        // Starts with every door already in some rule.
        Set<Object> ids = new LinkedHashSet<Object>(dao.find("select distinct d.id from AccVerifyModeRule r join r.doorSet d"));
        Map<Integer, Boolean> devSupport = new LinkedHashMap<Integer, Boolean>();
        for (Object row : dao.find("select d.id, d.device.id from AccDoor d")) {
            Object[] values = (Object[]) row;
            Integer devId = (Integer) values[1];
            // Caches the support function result so each device is looked up once, however many
            // doors it has.
            Boolean support = devSupport.get(devId);
            if (support == null) {
                support = accDeviceOptionBiz.getAccSupportFunListVal(devId, 12);
                devSupport.put(devId, support);
            }
            if (!support) {
                ids.add(values[0]);
            }
        }
        // Yields "-1" rather than an empty string when nothing is excluded.
        return ids.isEmpty() ? "-1" : StringUtils.join(ids, ",");
    }

    @Override
    public void addDoor(String ruleId, String doorIds) {
        // An unknown rule raises an error here, while delDoor simply returns.
        AccVerifyModeRule rule = dao.get(Integer.valueOf(ruleId));
        if (rule == null) {
            throw new ZKBusinessException("${common_prompt_exception_datanoexists}");
        }
        Set<AccDevice> devs = new LinkedHashSet<AccDevice>();
        // Doors not found are ignored; the set holds each affected device once.
        for (Object obj : dao.find("from AccDoor d where d.id in (?)", BaseStringUtil.stringToList(doorIds))) {
            AccDoor door = (AccDoor) obj;
            rule.getDoorSet().add(door);
            devs.add(door.getDevice());
        }
        // The flush writes the join table before synVerifyRuleToDev queries the rules.
        dao.flush();
        syncDevs(devs);
    }

    @Override
    public void delDoor(String ruleId, String doorIds) {
        AccVerifyModeRule rule = dao.get(Integer.valueOf(ruleId));
        if (rule == null) {
            return;
        }
        List<Integer> ids = BaseStringUtil.stringToList(doorIds);
        Set<AccDevice> devs = new LinkedHashSet<AccDevice>();
        // Iterates over a copy because removing from the set while iterating over it would throw
        // ConcurrentModificationException.
        for (AccDoor door : new ArrayList<AccDoor>(rule.getDoorSet())) {
            if (ids.contains(door.getId())) {
                rule.getDoorSet().remove(door);
                devs.add(door.getDevice());
            }
        }
        dao.flush();
        syncDevs(devs);
    }

    @Override
    public void edit(AccVerifyModeRule accVerifyModeRule) {
        // The devices come from the merged rule's current door set.
        AccVerifyModeRule rule = dao.merge(accVerifyModeRule);
        dao.flush();
        syncDevs(devicesOf(rule));
    }

    @Override
    public void del(String ids) {
        Set<AccDevice> devs = new LinkedHashSet<AccDevice>();
        for (Integer id : BaseStringUtil.stringToList(ids)) {
            AccVerifyModeRule rule = dao.get(id);
            if (rule != null) {
                // Devices are collected before the delete, while the rule's doors are still
                // reachable.
                devs.addAll(devicesOf(rule));
                dao.delete(rule);
            }
        }
        dao.flush();
        syncDevs(devs);
    }

    private static Set<AccDevice> devicesOf(AccVerifyModeRule rule) {
        Set<AccDevice> devs = new LinkedHashSet<AccDevice>();
        for (AccDoor door : rule.getDoorSet()) {
            devs.add(door.getDevice());
        }
        return devs;
    }

    /**
     * The rule's row: ID, TimezoneID, then for each day and holiday type the verify mode of each
     * interval (SunVerifyMode1 ... Hol3VerifyMode3), 0 where the rule gives none.
     */
    private static String toRuleRow(AccVerifyModeRule rule) {
        AccTimeSeg timeSeg = rule.getTimeSeg();
        // TimezoneID is 0 when the rule has no time segment.
        CmdRow row = new CmdRow().put("ID", rule.getId()).put("TimezoneID", timeSeg == null ? 0 : timeSeg.getId());
        String[] days = { rule.getSunday(), rule.getMonday(), rule.getTuesday(), rule.getWednesday(), rule.getThursday(),
                rule.getFriday(), rule.getSaturday(), rule.getHolidayType1(), rule.getHolidayType2(), rule.getHolidayType3() };
        for (int i = 0; i < days.length; i++) {
            String[] modes = StringUtils.defaultString(days[i]).split(";");
            for (int j = 0; j < INTERVALS_PER_DAY; j++) {
                // Day strings hold modes separated by ";", and non-numeric parts become 0. Sunday
                // "1;4" gives SunVerifyMode1=1, SunVerifyMode2=4, SunVerifyMode3=0.
                row.put(DAY_FIELDS[i] + "VerifyMode" + (j + 1), j < modes.length ? NumberUtils.toInt(modes[j].trim()) : 0);
            }
        }
        return row.toString();
    }

    private void syncDevs(Set<AccDevice> devs) {
        for (AccDevice dev : devs) {
            // Devices without support function 12 get no tables.
            if (accDeviceOptionBiz.getAccSupportFunListVal(dev.getId(), 12)) {
                synVerifyRuleToDev(dev);
            }
        }
    }

    private void send(AccDevice dev, String table, List<String> rows) {
        for (String cmd : CmdTextUtil.tableCmds(CmdTextUtil.DATA_UPDATE, table, rows)) {
            accDevCmdBiz.sendDevCmd(dev, cmd, false);
        }
    }
}
