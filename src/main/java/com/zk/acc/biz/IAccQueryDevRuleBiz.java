package com.zk.acc.biz;

import java.util.List;

/**
 * The rules that apply to a device, as rows of text for the "query device rules" view.
 */
public interface IAccQueryDevRuleBiz {

    /** Basic rules of the device and its doors, one row per rule. */
    List<List<String>> queryAccessRules(int devId, List<Integer> doorIdList);

    /** Adds the advanced rules (background verification, global rules, limits) to ruleList and returns it. */
    List<List<String>> queryAdvancedRules(List<List<String>> ruleList, int devId, List<Integer> doorIdList,
            List<Integer> auxInIdList, List<Integer> readerIdList);
}
