package com.zk.common.util;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Page helpers: the texts of the message bundle i18n/messages (in the installation language)
 * and the id conditions that listings add to their HQL.
 */
public final class PageUtil {

    private static final Logger logger = Logger.getLogger(PageUtil.class);

    public static final String BUNDLE = "i18n/messages";

    private static final Pattern KEY = Pattern.compile("\\$\\{([^}]+)\\}");

    /** Most values one "in (...)" list takes; longer lists are split. */
    private static final int IN_LIMIT = 1000;

    private PageUtil() {
    }

    /**
     * Resolves the message keys of a text: every "${key}" in it is replaced by the message of
     * the key; a text without "${" is taken as one key. Unknown keys stay as they are. When
     * arguments are given, they fill the "%s"-style placeholders of the result.
     */
    public static String i18n(String text, Object... args) {
        if (text == null) {
            return null;
        }
        String result;
        if (text.contains("${")) {
            Matcher m = KEY.matcher(text);
            StringBuffer sb = new StringBuffer();
            while (m.find()) {
                String message = getMessage(m.group(1));
                m.appendReplacement(sb, Matcher.quoteReplacement(message == null ? m.group(0) : message));
            }
            m.appendTail(sb);
            result = sb.toString();
        } else {
            String message = getMessage(text);
            result = message == null ? text : message;
        }
        if (args != null && args.length > 0) {
            result = String.format(result, args);
        }
        return result;
    }

    /** Message of one key in the installation language, or null when the bundle lacks it. */
    public static String getMessage(String key) {
        ResourceBundle bundle = getBundle();
        if (bundle == null || !bundle.containsKey(key)) {
            return null;
        }
        return bundle.getString(key);
    }

    /** Locale of the installation language setting (e.g. "en_US"). */
    public static Locale getLocale() {
        String language = EnvironmentUtil.getInstallLanguage();
        if (StringUtils.isBlank(language)) {
            return Locale.ENGLISH;
        }
        String[] parts = language.trim().split("[_-]");
        return parts.length > 1 ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }

    private static ResourceBundle getBundle() {
        try {
            return ResourceBundle.getBundle(BUNDLE, getLocale(),
                    ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES));
        } catch (MissingResourceException e) {
            logger.warn("message bundle " + BUNDLE + " not found");
            return null;
        }
    }

    /**
     * HQL condition " field in (ids)" or " field not in (ids)" for a comma separated id list.
     * Only numeric ids are written; a long list is split into several lists joined by "or"
     * ("and" for "not in"). Without ids, "in" matches nothing and "not in" everything.
     */
    public static String processInConnectHql(String operator, String field, String ids) {
        boolean notIn = operator != null && operator.trim().toLowerCase().startsWith("not");
        if (field == null || !field.matches("[A-Za-z_][A-Za-z0-9_.]*")) {
            throw new IllegalArgumentException("Invalid field: " + field);
        }
        List<String> idList = new ArrayList<String>();
        if (ids != null) {
            for (String id : ids.split(",")) {
                String trimmed = id.trim();
                if (trimmed.matches("-?\\d+")) {
                    idList.add(trimmed);
                }
            }
        }
        if (idList.isEmpty()) {
            return notIn ? " 1=1" : " 1=0";
        }
        StringBuilder sb = new StringBuilder(" (");
        for (int i = 0; i < idList.size(); i += IN_LIMIT) {
            if (i > 0) {
                sb.append(notIn ? " and " : " or ");
            }
            sb.append(field).append(notIn ? " not in (" : " in (")
                    .append(StringUtils.join(idList.subList(i, Math.min(i + IN_LIMIT, idList.size())), ","))
                    .append(")");
        }
        return sb.append(")").toString();
    }
}
