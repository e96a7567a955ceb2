package com.zk.acc.biz;

import com.zk.acc.entity.AccDevice;
import com.zk.acc.entity.AccGlobalLinkage;
import com.zk.acc.entity.AccTransaction;
import com.zk.common.biz.generic.IBaseBiz;

import java.util.List;
import java.util.Map;

/**
 * Global linkages: actions (mail, audio, video) the server runs on events of any device.
 */
public interface IAccGlobalLinkageBiz extends IBaseBiz<AccGlobalLinkage> {

    /** Forgets the cached global linkage data of the device. */
    void delDevOfGLinkFromCache(AccDevice dev);

    /** Names of the global linkages triggered at the given points (entityName AccDoor or AccAuxIn). */
    List<String> getGLinkageNameByParam(List<Integer> ids, String entityName);

    /**
     * Runs the global linkages the event triggers. The map holds "triggerGlobalLinkage" ("true"
     * or "false") and, when triggered, what was run.
     */
    Map<String, String> globalLinkage(int eventPointId, int eventPointType, int eventNo, AccTransaction accTransaction);
}
