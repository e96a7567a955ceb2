/*
 * Runs every 5 seconds after the previous run ends and drains the Redis list MAIL_QUEUE one item
 * at a time. For each item it loads the stored mail the item names, sends it through
 * IBaseSendMailBiz and records the outcome on that mail. An item is popped before it is handled,
 * so an item whose handling throws is logged and not put back. A Redis error ends the current run,
 * and the next scheduled run starts reading again.
 */
package com.zk.base.biz.impl;

import java.io.File;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.scheduling.annotation.Scheduled;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.zk.base.biz.IBaseMailBiz;
import com.zk.base.biz.IBaseSendMailBiz;
import com.zk.base.dao.IBaseMailDao;
import com.zk.base.entity.BaseMail;
import com.zk.base.util.BaseConstUtil;
import com.zk.common.biz.generic.BaseBiz;
import com.zk.common.util.Redis;

/**
 * Services of the queued mails: stores them and sends what waits on the Redis list
 * MAIL_QUEUE, every few seconds.
 */
@Service
@Transactional
public class BaseMailBiz extends BaseBiz<BaseMail, IBaseMailDao> implements IBaseMailBiz {

    private static final Logger logger = Logger.getLogger(BaseMailBiz.class);

    /** Redis list of the mails to send. */
    public static final String MAIL_QUEUE = "MAIL_QUEUE";

    @Autowired
    private IBaseSendMailBiz baseSendMailBiz;

    @Override
    @Scheduled(fixedDelay = 5000)
    public int sendQueuedMails() {
        int sent = 0;
        String item;
        try {
            // If Redis cannot be read at the start, the run returns 0 without touching any mail.
            item = Redis.getInstance().lpop(MAIL_QUEUE);
        } catch (RuntimeException e) {
            logger.warn("mail queue not readable: " + e.getMessage());
            return 0;
        }
        // The loop continues until lpop returns null, meaning the list is empty. Items pushed
        // while a run is under way are therefore handled in the same run.
        while (item != null) {
            try {
                if (sendQueued(item)) {
                    sent++;
                }
            } catch (RuntimeException e) {
                logger.error("mail queue item not sent: " + item, e);
            }
            try {
                item = Redis.getInstance().lpop(MAIL_QUEUE);
            } catch (RuntimeException e) {
                logger.warn("mail queue not readable: " + e.getMessage());
                item = null;
            }
        }
        return sent;
    }

    /** Sends the mail of one queue item if it still waits; true when it was sent. */
    private boolean sendQueued(String item) {
        BaseMail mail;
        try {
            // An item must be JSON with an integer MEDIA_ID. Text that is not JSON, or that lacks
            // the key, raises JSONException, and the item is logged and dropped.
            mail = dao.get(new JSONObject(item).getInt("MEDIA_ID"));
        } catch (JSONException e) {
            logger.error("unreadable mail queue item: " + item, e);
            return false;
        }
        // Only a mail still in SEND_WAIT is sent. If two items name the same mail, it is sent
        // once, because the first pass moves its status on.
        if (mail == null || !BaseConstUtil.SEND_WAIT.equals(mail.getStatus())) {
            return false;
        }
        List<File> files = new ArrayList<File>();
        if (StringUtils.isNotBlank(mail.getAttachments())) {
            // The attachments are file paths separated by "|". Blank parts are dropped and each
            // path is trimmed, so "a.pdf| |b.png" gives two files.
            for (String path : mail.getAttachments().split("\\|")) {
                if (StringUtils.isNotBlank(path)) {
                    files.add(new File(path.trim()));
                }
            }
        }
        boolean sent = baseSendMailBiz.sendSampleHtmlMail(mail.getReceiver(), mail.getSubject(), mail.getContent(),
                files.toArray(new File[0]));
        // After a failed send the status becomes SEND_FAILED rather than SEND_WAIT, so a later
        // item for the same mail does not resend it.
        mail.setStatus(sent ? BaseConstUtil.SEND_SUCCESS : BaseConstUtil.SEND_FAILED);
        mail.setSendTime(new Timestamp(System.currentTimeMillis()));
        dao.save(mail);
        return sent;
    }
}
