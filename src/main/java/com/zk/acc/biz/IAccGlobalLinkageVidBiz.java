package com.zk.acc.biz;

import com.zk.acc.bean.AccGlobalLinkageBean;
import com.zk.acc.entity.AccGlobalLinkage;
import com.zk.acc.entity.AccGlobalLinkageVid;
import com.zk.acc.entity.AccTransaction;
import com.zk.common.biz.generic.IBaseBiz;

import java.util.List;

/**
 * Video actions (pop-up, record, capture) of global linkages.
 */
public interface IAccGlobalLinkageVidBiz extends IBaseBiz<AccGlobalLinkageVid> {

    /** Stores the video actions of the form for the global linkage. */
    void insertVidLinkage(AccGlobalLinkageBean accGlobalLinkageBean, AccGlobalLinkage globalLinkage);

    /** Runs the video actions for the event; returns "type_handle" when a record or capture ran, else null. */
    String executeVideoLinkage(List<AccGlobalLinkageVid> vidList, AccTransaction accLog);
}
