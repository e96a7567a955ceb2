package com.zk.bll.biz;

import com.zk.common.biz.generic.IBaseBiz;

import java.util.List;

import org.codehaus.jettison.json.JSONArray;

/**
 * Service of the event records a module's devices reported.
 */
public interface ITransactionBiz<T> extends IBaseBiz<T> {

    /** Deletes every event record of the module. */
    void deleteAll();

    /**
     * The distinct values of an event field among the records the extra HQL condition (starting
     * with " and") selects.
     */
    List<?> getTransactionTree(String filterField, String connectHql);

    /**
     * Filter tree of an event field: a root node for the field with one child per distinct value
     * among the records connectHql selects; values listed in checkedValues (comma-separated, may
     * be null) are checked.
     */
    JSONArray createFieldJsonTree(String connectHql, String filterField, String checkedValues);
}
