package com.zk.common.util;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.NoSuchMessageException;
import org.springframework.stereotype.Component;

/**
 * Holds the Spring context for code that is not a bean (socket listeners, websocket endpoints)
 * and looks up message texts through it.
 */
@Component
public class ApplicationContextUtil implements ApplicationContextAware {

    private static ApplicationContext context;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        setContext(applicationContext);
    }

    private static synchronized void setContext(ApplicationContext applicationContext) {
        context = applicationContext;
    }

    public static ApplicationContext getContext() {
        return context;
    }

    public static Object getBean(String name) {
        return context.getBean(name);
    }

    public static <T> T getBean(Class<T> type) {
        return context.getBean(type);
    }

    /**
     * Message text of a key in the installation language (the key itself when unknown).
     */
    public static String getValue(String key) {
        if (context != null) {
            try {
                return context.getMessage(key, null, PageUtil.getLocale());
            } catch (NoSuchMessageException e) {
                return key;
            }
        }
        return PageUtil.i18n(key);
    }
}
