/*
 * Looks up query text by key in properties files that are merged on first use. getHQL and getSQL
 * both go through getText, which trims the text and throws for an unknown key. load reads every
 * matching file as UTF-8 once under double-checked locking. When a key appears in two files, the
 * later file overwrites it with a warning.
 */
package com.zk.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

/**
 * Query texts by key. All classpath files sql/*.properties (one per module) are read once
 * and merged; HQL and SQL texts share that store, the caller knows which kind its key names.
 */
public final class SQLUtil {

    private static final Logger logger = Logger.getLogger(SQLUtil.class);

    private static final String LOCATION = "classpath*:sql/*.properties";

    /**
     * Null until the first lookup; volatile so other threads see the merged set only after it is
     * complete.
     */
    private static volatile Properties queries;

    private SQLUtil() {
    }

    /** HQL text stored under the key. */
    public static String getHQL(String key) {
        return getText(key);
    }

    /** Native SQL text stored under the key. */
    public static String getSQL(String key) {
        return getText(key);
    }

    private static String getText(String key) {
        String text = load().getProperty(key);
        // An unknown key fails at once instead of passing null on to query code.
        if (text == null) {
            throw new IllegalArgumentException("No query text under the key " + key + " in " + LOCATION);
        }
        return text.trim();
    }

    private static Properties load() {
        if (queries == null) {
            synchronized (SQLUtil.class) {
                if (queries == null) {
                    Properties all = new Properties();
                    try {
                        for (Resource resource : new PathMatchingResourcePatternResolver().getResources(LOCATION)) {
                            Properties one = new Properties();
                            // Reading through a UTF-8 Reader avoids Properties.load(InputStream),
                            // which decodes as ISO-8859-1.
                            try (InputStream in = resource.getInputStream();
                                    Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                                one.load(reader);
                            }
                            for (String name : one.stringPropertyNames()) {
                                if (all.containsKey(name)) {
                                    logger.warn("query key " + name + " is defined twice, " + resource + " wins");
                                }
                                all.setProperty(name, one.getProperty(name));
                            }
                        }
                    } catch (IOException e) {
                        // A read failure leaves queries null, so the next lookup tries loading
                        // again.
                        throw new IllegalStateException("Cannot read " + LOCATION, e);
                    }
                    // Assigned only after every file is merged, so no thread sees a partial set.
                    queries = all;
                }
            }
        }
        return queries;
    }
}
