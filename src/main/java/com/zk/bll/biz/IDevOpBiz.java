package com.zk.bll.biz;

import com.zk.common.biz.generic.IBaseBiz;

import org.codehaus.jettison.json.JSONObject;

/**
 * Operations a module performs on its devices through the device service.
 */
public interface IDevOpBiz<T> extends IBaseBiz<T> {

    /**
     * Waits up to timeout seconds for the results of the given commands and returns those the
     * device service reported, keyed by command id: {"12": {"sn": ..., "result": n}, ...}. A
     * negative result is an error code; a command with no result in time is left out.
     *
     * @param cmdIds command ids joined by commas
     */
    JSONObject getCmdRet(String cmdIds, int timeout);
}
