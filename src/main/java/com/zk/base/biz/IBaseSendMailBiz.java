package com.zk.base.biz;

import java.io.File;

/**
 * Sends mails through the mail server of the settings (mail.host, mail.port).
 */
public interface IBaseSendMailBiz {

    /**
     * Sends an HTML mail to the receivers (separated by "," or ";") with the files attached
     * (attachments may be null); false when it could not be sent.
     */
    boolean sendSampleHtmlMail(String receiver, String subject, String content, File[] attachments);
}
