package com.zk.base.biz;

import com.zk.base.entity.BaseMail;
import com.zk.common.biz.generic.IBaseBiz;

/**
 * Services of the queued mails. A module stores a mail (state SEND_WAIT) and puts
 * {"MEDIA_ID": id, ...} on the Redis list MAIL_QUEUE; the queue is worked off here.
 */
public interface IBaseMailBiz extends IBaseBiz<BaseMail> {

    /**
     * Sends the mails queued on MAIL_QUEUE that still wait, recording for each whether it was
     * sent; returns how many were sent.
     */
    int sendQueuedMails();
}
