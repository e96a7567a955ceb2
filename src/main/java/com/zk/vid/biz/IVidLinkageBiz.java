package com.zk.vid.biz;

import org.codehaus.jettison.json.JSONArray;

/**
 * Video actions of a linkage: capture, record and pop-up video on the channels bound to the
 * entities (ids comma separated, class by simple name) whose event triggered it.
 */
public interface IVidLinkageBiz {

    /** Captures a picture on each bound channel under the handle; true when one was captured. */
    boolean linkageCapture(String handle, String entityIds, String entityClassName);

    /** Records seconds of video on each bound channel under the handle; true when one started. */
    boolean linkageRecord(String handle, String entityIds, String entityClassName, int seconds);

    /**
     * The bound channels to pop up on the monitoring page for seconds, each with its live view
     * address; null when no channel is bound.
     */
    JSONArray linkagePopUpVideo(String entityIds, String entityClassName, int seconds);
}
