package com.zk.common.util;

import java.io.File;
import java.io.IOException;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

/**
 * File system helpers.
 */
public final class FileUtil {

    private static final Logger logger = Logger.getLogger(FileUtil.class);

    private FileUtil() {
    }

    /**
     * Deletes a directory with everything in it; returns false when it could not be deleted
     * (a missing directory counts as deleted).
     */
    public static boolean deleteDirectory(String path) {
        File dir = new File(path);
        if (!dir.exists()) {
            return true;
        }
        try {
            FileUtils.deleteDirectory(dir);
            return true;
        } catch (IOException e) {
            logger.error("cannot delete " + path, e);
            return false;
        }
    }
}
