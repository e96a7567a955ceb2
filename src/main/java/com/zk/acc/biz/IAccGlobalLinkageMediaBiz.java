package com.zk.acc.biz;

import com.zk.acc.bean.AccGlobalLinkageBean;
import com.zk.acc.entity.AccGlobalLinkage;
import com.zk.acc.entity.AccGlobalLinkageMedia;
import com.zk.common.biz.generic.IBaseBiz;

import java.util.List;

/**
 * Mail and audio actions of global linkages.
 */
public interface IAccGlobalLinkageMediaBiz extends IBaseBiz<AccGlobalLinkageMedia> {

    /** Stores the mail and audio actions of the form for the global linkage. */
    void insertMedia(AccGlobalLinkageBean accGlobalLinkageBean, AccGlobalLinkage globalLinkage);

    /** Sends the mails and returns the path of the audio file to play. */
    String executeMediaLinkage(List<AccGlobalLinkageMedia> mediaList, String content, String attachments);
}
