package com.zk.acc.biz;

import com.zk.acc.entity.AccDevice;
import com.zk.acc.entity.AccVerifyModeRule;
import com.zk.common.biz.generic.IBaseBiz;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;

/**
 * Verify-mode rules: which verify mode doors and persons use during a time segment.
 */
public interface IAccVerifyModeRuleBiz extends IBaseBiz<AccVerifyModeRule> {

    /** Sends the rules of the device's doors to it. */
    void synVerifyRuleToDev(AccDevice dev);

    /** Time segments no other rule uses than the one of the id: [{"id", "name"}]. */
    JSONArray getTimeSegJSONWithoutRule(String id);

    /** The verify modes: {number: name}. */
    JSONObject getVerifyMode();

    /** Ids of the doors that cannot be added to the rule, "-1" when none. */
    String getFilterDoorId(Integer id);

    /** Adds the doors (comma-separated ids) to the rule and sends it to their devices. */
    void addDoor(String ruleId, String doorIds);

    /** Removes the doors (comma-separated ids) from the rule and from their devices. */
    void delDoor(String ruleId, String doorIds);
}
