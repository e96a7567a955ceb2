package com.zk.acc.util;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

import com.zk.base.util.BaseMediaFileUtil;

/**
 * Files the access-control module reads and writes: key values inside firmware files, and the
 * photos devices upload, stored under the web application root (system property "webapp.root")
 * where the pages and the other modules look for them.
 */
public class AccReadFileUtil {

    private static Logger logger = Logger.getLogger(AccReadFileUtil.class);

    /** Folder of person photos, under the web root. */
    public static final String PERSON_PHOTO_FOLDER = "pers/photo/";

    /** Folder of the face crops (biometric photos), one folder per pin under it. */
    public static final String PERSON_CROP_FACE_FOLDER = "pers/photo/cropFace/";

    /** Folder of the photos a device takes with an event, one folder per device under it, in the media folder. */
    public static final String EVENT_PHOTO_FOLDER = "event/photo/";

    /**
     * Value of the first line "key=value" of a file (a firmware package carries its protocol type
     * this way, "Protype=push"); null when the file has no such line or cannot be read. The file
     * is read as single bytes, so binary parts around the text do no harm.
     */
    public static String getKeyValue(String key, String path) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), StandardCharsets.ISO_8859_1));
            String prefix = key + "=";
            String line;
            while ((line = reader.readLine()) != null) {
                int index = line.indexOf(prefix);
                if (index >= 0 && (index == 0 || !Character.isLetterOrDigit(line.charAt(index - 1)))) {
                    String value = line.substring(index + prefix.length());
                    int end = 0;
                    while (end < value.length() && value.charAt(end) >= ' ' && value.charAt(end) < 127) {
                        end++;
                    }
                    return value.substring(0, end).trim();
                }
            }
        } catch (IOException e) {
            logger.error("read " + key + " of " + path, e);
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    logger.error("close " + path, e);
                }
            }
        }
        return null;
    }

    /**
     * Saves the photo a device holds of a person ("userpic" table) as pers/photo/&lt;pin&gt;.jpg and
     * returns that path (relative to the web root, as persons store it); null when the content
     * is empty or cannot be written.
     */
    public static String generateImage(String picBase64, String pin) {
        String path = PERSON_PHOTO_FOLDER + fileName(pin) + ".jpg";
        return writeBase64(picBase64, new File(System.getProperty("webapp.root") + path)) ? path : null;
    }

    /** Saves a face crop a device uploaded ("biophoto" table) as pers/photo/cropFace/&lt;pin&gt;/&lt;fileName&gt;. */
    public static void generateBioPhoto(String pin, String fileName, String picBase64) {
        writeBase64(picBase64, new File(System.getProperty("webapp.root") + PERSON_CROP_FACE_FOLDER + fileName(pin) + "/" + fileName(fileName)));
    }

    /**
     * Saves the photo a device took with an event ("ATTPHOTO" table) as
     * event/photo/&lt;sn&gt;/&lt;name&gt; in the media folder; the name the device gives is "&lt;yyyyMMddHHmmss&gt;[-&lt;pin&gt;]",
     * ".jpg" is added when it has no extension (the event record links the same path).
     */
    public static void generateAttPhoto(String sn, String name, String picBase64) {
        String photoName = fileName(name);
        if (photoName.indexOf('.') < 0) {
            photoName += ".jpg";
        }
        writeBase64(picBase64, new File(BaseMediaFileUtil.getLocalUrl() + EVENT_PHOTO_FOLDER + fileName(sn) + "/" + photoName));
    }

    /** Keeps a device-given name inside its folder. */
    private static String fileName(String name) {
        String ret = StringUtils.defaultString(name).trim().replaceAll("[\\\\/:*?\"<>|]", "_");
        return ret.replace("..", "_");
    }

    private static boolean writeBase64(String base64, File file) {
        if (StringUtils.isBlank(base64)) {
            return false;
        }
        OutputStream out = null;
        try {
            file.getParentFile().mkdirs();
            out = new FileOutputStream(file);
            out.write(Base64.getMimeDecoder().decode(base64.trim()));
            return true;
        } catch (IOException | IllegalArgumentException e) {
            logger.error("write " + file, e);
            return false;
        } finally {
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    logger.error("close " + file, e);
                }
            }
        }
    }
}
