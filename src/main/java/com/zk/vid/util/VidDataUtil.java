package com.zk.vid.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;

import com.zk.base.util.BaseMediaFileUtil;

/**
 * Where the video module keeps what a linkage produced, and what exists for a linkage handle.
 * A linkage run is named by a handle "type_uuid" (type: 1 record, 2 capture, 3 both); its
 * captures lie in vid/capture/uuid and its recordings in vid/record/uuid under the media
 * folder. An event may instead carry the path of a photo the device took, relative to the
 * media folder.
 */
public final class VidDataUtil {

    private VidDataUtil() {
    }

    /** Folder of the pictures captured under the linkage handle (without the type prefix). */
    public static File getCaptureDir(String handle) {
        return new File(BaseMediaFileUtil.getLocalUrl() + "vid" + File.separator + "capture" + File.separator + handle);
    }

    /** Folder of the recordings made under the linkage handle (without the type prefix). */
    public static File getRecordDir(String handle) {
        return new File(BaseMediaFileUtil.getLocalUrl() + "vid" + File.separator + "record" + File.separator + handle);
    }

    /**
     * What exists for an event's linkage handle, comma separated: "record" and/or "capture" for
     * a video linkage, "photo" for a device photo path; "" when nothing exists.
     */
    public static String isExistVidLinkage(String vidLinkageHandle) {
        if (StringUtils.isBlank(vidLinkageHandle)) {
            return "";
        }
        List<String> kinds = new ArrayList<String>();
        if (vidLinkageHandle.matches("\\d+_[0-9a-fA-F-]{36}")) {
            String handle = vidLinkageHandle.substring(vidLinkageHandle.indexOf('_') + 1);
            if (hasFiles(getRecordDir(handle))) {
                kinds.add("record");
            }
            if (hasFiles(getCaptureDir(handle))) {
                kinds.add("capture");
            }
        } else if (new File(BaseMediaFileUtil.getLocalUrl() + vidLinkageHandle).isFile()) {
            kinds.add("photo");
        }
        return StringUtils.join(kinds, ",");
    }

    private static boolean hasFiles(File dir) {
        String[] names = dir.list();
        return names != null && names.length > 0;
    }
}
