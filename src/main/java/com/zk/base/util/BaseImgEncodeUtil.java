package com.zk.base.util;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.Base64;

import org.apache.log4j.Logger;

/**
 * Base64 encoding of image files.
 */
public final class BaseImgEncodeUtil {

    private static final Logger logger = Logger.getLogger(BaseImgEncodeUtil.class);

    private BaseImgEncodeUtil() {
    }

    /** The file at the path, Base64 encoded; null when it cannot be read. */
    public static String encodeBase64(String path) {
        if (path == null) {
            return null;
        }
        File file = new File(path);
        if (!file.isFile()) {
            return null;
        }
        try {
            return Base64.getEncoder().encodeToString(Files.readAllBytes(file.toPath()));
        } catch (IOException e) {
            logger.error("image not readable: " + path, e);
            return null;
        }
    }
}
