package com.zk.base.util;

import java.io.File;

import org.apache.commons.lang.StringUtils;

/**
 * File helpers of the system module.
 */
public final class BaseFileUtil {

    private BaseFileUtil() {
    }

    /**
     * Whether there is a file at the path, taken from the web application root (as the photo
     * paths stored with persons are) or else as it is.
     */
    public static boolean isFileExist(String path) {
        if (StringUtils.isBlank(path)) {
            return false;
        }
        String root = System.getProperty("webapp.root");
        if (StringUtils.isNotBlank(root) && new File(root, path).isFile()) {
            return true;
        }
        return new File(path).isFile();
    }
}
