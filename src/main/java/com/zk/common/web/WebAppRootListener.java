package com.zk.common.web;

import java.io.File;

import javax.servlet.ServletContextEvent;

import org.apache.commons.lang.StringUtils;
import org.springframework.web.util.WebUtils;

/**
 * Spring's web application root listener (the system property of the context parameter
 * "webAppRootKey", "webapp.root"), with the folder ending in a separator: the stored file paths
 * ("pers/photo/...", "upload/...") are appended to it.
 */
public class WebAppRootListener extends org.springframework.web.util.WebAppRootListener {

    @Override
    public void contextInitialized(ServletContextEvent event) {
        super.contextInitialized(event);
        String key = StringUtils.defaultIfEmpty(event.getServletContext().getInitParameter(WebUtils.WEB_APP_ROOT_KEY_PARAM),
                WebUtils.DEFAULT_WEB_APP_ROOT_KEY);
        if (!System.getProperty(key).endsWith(File.separator)) {
            System.setProperty(key, System.getProperty(key) + File.separator);
        }
    }
}
