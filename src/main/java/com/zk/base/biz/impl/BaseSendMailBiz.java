/*
 * Sends one HTML mail per call. It splits the receiver text into addresses, builds a fresh
 * JavaMailSenderImpl from the settings read during that call, and fills a UTF-8 MimeMessage
 * through MimeMessageHelper. The outcome is reported as a boolean: messaging and Spring mail
 * failures are logged and return false.
 */
package com.zk.base.biz.impl;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

import javax.mail.MessagingException;
import javax.mail.internet.MimeMessage;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.mail.MailException;
import org.springframework.mail.javamail.JavaMailSenderImpl;
import org.springframework.mail.javamail.MimeMessageHelper;
import org.springframework.stereotype.Service;

import com.zk.base.biz.IBaseSendMailBiz;
import com.zk.common.util.PropertiesUtil;

/**
 * Sends mails with Spring's JavaMailSenderImpl to the mail server of the settings: mail.host,
 * mail.port, and when set mail.username / mail.password (authentication) and mail.from.
 */
@Service
public class BaseSendMailBiz implements IBaseSendMailBiz {

    private static final Logger logger = Logger.getLogger(BaseSendMailBiz.class);

    @Override
    public boolean sendSampleHtmlMail(String receiver, String subject, String content, File[] attachments) {
        List<String> receivers = new ArrayList<String>();
        if (receiver != null) {
            for (String address : receiver.split("[,;]")) {
                if (StringUtils.isNotBlank(address)) {
                    receivers.add(address.trim());
                }
            }
        }
        // Without any receiver the method returns false before a sender is built or a server is
        // contacted.
        if (receivers.isEmpty()) {
            logger.warn("mail \"" + subject + "\" has no receiver, not sent");
            return false;
        }
        try {
            JavaMailSenderImpl sender = createSender();
            MimeMessage message = sender.createMimeMessage();
            // The message is built in multipart mode only when attachments are given, since
            // MimeMessageHelper accepts attachments only in that mode.
            boolean multipart = attachments != null && attachments.length > 0;
            MimeMessageHelper helper = new MimeMessageHelper(message, multipart, "UTF-8");
            helper.setFrom(getFrom(sender));
            helper.setTo(receivers.toArray(new String[0]));
            helper.setSubject(subject == null ? "" : subject);
            // The true flag marks the body as HTML. A null subject or null content is sent as
            // empty text.
            helper.setText(content == null ? "" : content, true);
            if (multipart) {
                for (File file : attachments) {
                    // A null entry, a missing path or a path that is not a regular file, such as a
                    // directory, is skipped with a warning. The mail is still sent without it.
                    if (file != null && file.isFile()) {
                        helper.addAttachment(file.getName(), file);
                    } else {
                        logger.warn("mail attachment not found: " + file);
                    }
                }
            }
            // True is returned only when send finishes without an exception.
            sender.send(message);
            return true;
        } catch (MessagingException e) {
            logger.error("mail \"" + subject + "\" to " + receivers + " not sent", e);
        } catch (MailException e) {
            logger.error("mail \"" + subject + "\" to " + receivers + " not sent", e);
        }
        return false;
    }

    /** A sender for the mail server of the settings, as they are now. */
    private JavaMailSenderImpl createSender() {
        JavaMailSenderImpl sender = new JavaMailSenderImpl();
        sender.setHost(PropertiesUtil.getValue("mail.host"));
        String port = PropertiesUtil.getValue("mail.port");
        // When mail.port is blank, the port of the sender is left as the mail library sets it by
        // default.
        if (StringUtils.isNotBlank(port)) {
            sender.setPort(Integer.parseInt(port));
        }
        sender.setDefaultEncoding("UTF-8");
        String username = PropertiesUtil.getValue("mail.username");
        // SMTP authentication is switched on, and mail.password is read, only when mail.username
        // is set.
        if (StringUtils.isNotBlank(username)) {
            sender.setUsername(username);
            sender.setPassword(PropertiesUtil.getValue("mail.password"));
            Properties props = new Properties();
            props.setProperty("mail.smtp.auth", "true");
            sender.setJavaMailProperties(props);
        }
        return sender;
    }

    /** Sender address: mail.from, else the sign-in name at the mail host. */
    private String getFrom(JavaMailSenderImpl sender) {
        String from = PropertiesUtil.getValue("mail.from");
        if (StringUtils.isNotBlank(from)) {
            return from;
        }
        // Without mail.from, the address is the sign-in name at the host, or "acc" when no name is
        // set. For example, username "alarm" and host "mailhost" give "alarm@mailhost".
        return (StringUtils.isNotBlank(sender.getUsername()) ? sender.getUsername() : "acc") + "@" + sender.getHost();
    }
}
