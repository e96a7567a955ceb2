package com.zk.acc.biz;

import com.zk.acc.entity.AccLinkageVid;
import com.zk.acc.entity.AccTransaction;
import com.zk.common.biz.generic.IBaseBiz;

import java.util.Map;

/**
 * Video actions of linkages.
 */
public interface IAccLinkageVidBiz extends IBaseBiz<AccLinkageVid> {

    /**
     * The point of the event the video actions refer to: "entityIds" (its id) and
     * "entityClassName" (AccDoor, AccReader, AccAuxIn or AccAuxOut).
     */
    Map<String, String> getVidLinkageParam(AccTransaction accTransaction);
}
