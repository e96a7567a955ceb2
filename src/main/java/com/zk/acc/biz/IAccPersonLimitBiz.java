package com.zk.acc.biz;

import com.zk.acc.entity.AccPersonLimit;
import com.zk.common.biz.generic.IBaseBiz;

import java.util.List;

/**
 * Person limits of zones: how long, how many days or how many times persons may enter.
 */
public interface IAccPersonLimitBiz extends IBaseBiz<AccPersonLimit> {

    /** Adds the persons and the persons of the departments (comma-separated ids) to the limit. */
    void addPerson(AccPersonLimit accPersonLimit, String personIds, String deptIds);

    /** Removes the persons (comma-separated ids) from the limit of the id. */
    void delPerson(String ruleId, String personIds);

    /** Ids of the limits already set on the zones that the limit ruleId must not be offered again. */
    List<Object> getAccPersonId(String zoneId, String ruleId, String tempZoneId);

    /** The limits whose ids are not in the list. */
    List<?> getPersonLimitByLimitId(List<Object> personLimitIdList);

    /** Ids of the persons of all limits. */
    List<?> getPersonLimit();

    /** Names of the zones with limits the readers lead into or out of. */
    List<String> getPersonLimitZoneNameByReaderId(List<Integer> readerIdList);
}
