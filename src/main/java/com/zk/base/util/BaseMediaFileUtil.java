package com.zk.base.util;

import java.io.File;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

import com.zk.common.util.PropertiesUtil;

/**
 * Where media files (sounds, event photos, video captures) are kept: the folder of the setting
 * base.mediaPath, else "upload" under the web application root, else under the working
 * directory.
 */
public final class BaseMediaFileUtil {

    private static final Logger logger = Logger.getLogger(BaseMediaFileUtil.class);

    private BaseMediaFileUtil() {
    }

    /** The media folder, ending with a separator. */
    public static String getLocalUrl() {
        String path = PropertiesUtil.getValue("base.mediaPath");
        if (StringUtils.isBlank(path)) {
            String root = System.getProperty("webapp.root");
            path = (StringUtils.isNotBlank(root) ? root : System.getProperty("user.dir")) + File.separator + "upload";
        }
        return path.endsWith("/") || path.endsWith("\\") ? path : path + File.separator;
    }

    /** Deletes the file at the path if there is one; true when a file was deleted. */
    public static boolean deleteFile(String path) {
        File file = new File(path.replace('\\', File.separatorChar).replace('/', File.separatorChar));
        if (file.isFile()) {
            boolean deleted = file.delete();
            if (!deleted) {
                logger.warn("media file not deleted: " + file);
            }
            return deleted;
        }
        return false;
    }
}
