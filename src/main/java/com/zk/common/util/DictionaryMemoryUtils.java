package com.zk.common.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.log4j.Logger;
import org.springframework.core.io.Resource;
import org.springframework.core.io.support.PathMatchingResourcePatternResolver;

/**
 * The data dictionaries (code to label tables such as "commStatus" or "opType") held in memory.
 * They are read once from the classpath files dictionary/*.properties, each line
 * "dictionaryCode.itemCode=label"; modules may add or replace a dictionary at run time.
 */
public final class DictionaryMemoryUtils {

    private static final Logger logger = Logger.getLogger(DictionaryMemoryUtils.class);

    private static final String LOCATION = "classpath*:dictionary/*.properties";

    /**
     * Created eagerly, so the files are read once, while the class initialises.
     */
    private static final DictionaryMemoryUtils INSTANCE = new DictionaryMemoryUtils();

    private final Map<String, Map<String, String>> dictionarysMap = new ConcurrentHashMap<String, Map<String, String>>();

    private DictionaryMemoryUtils() {
        load();
    }

    public static DictionaryMemoryUtils getInstance() {
        return INSTANCE;
    }

    /** Dictionary code to its table of item code to label. */
    public Map<String, Map<String, String>> getDictionarysMap() {
        return dictionarysMap;
    }

    /** Adds or replaces one dictionary. */
    public void putDictionary(String code, Map<String, String> items) {
        // The items are copied, so later changes to the caller's map do not show here, and the
        // copy keeps the caller's iteration order.
        dictionarysMap.put(code, new LinkedHashMap<String, String>(items));
    }

    private void load() {
        try {
            for (Resource resource : new PathMatchingResourcePatternResolver().getResources(LOCATION)) {
                Properties props = new Properties();
                try (InputStream in = resource.getInputStream(); Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                    props.load(reader);
                }
                for (String name : props.stringPropertyNames()) {
                    // Only the first dot splits: "commStatus.1=Online" gives dictionary
                    // "commStatus" and item "1", while "a.b.c" gives item "b.c". A key with no dot
                    // or a leading dot is skipped.
                    int dot = name.indexOf('.');
                    if (dot <= 0) {
                        logger.warn("dictionary entry without code: " + name + " in " + resource);
                        continue;
                    }
                    String code = name.substring(0, dot);
                    Map<String, String> items = dictionarysMap.get(code);
                    if (items == null) {
                        items = new ConcurrentHashMap<String, String>();
                        dictionarysMap.put(code, items);
                    }
                    // A key found in several files keeps the label of the file read last.
                    items.put(name.substring(dot + 1), props.getProperty(name));
                }
            }
        } catch (IOException e) {
            // A read failure ends the scan: dictionaries loaded before it stay, and the remaining
            // files are not read.
            logger.error("cannot read " + LOCATION, e);
        }
    }
}
