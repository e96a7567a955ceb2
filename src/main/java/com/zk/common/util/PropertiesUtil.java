/*
 * Holds the settings in one Properties object, loaded from system.properties on first use and
 * shared by all callers. setProperty changes that object in place and writes it back to the file.
 * Both sendWebRequest methods go through request, which joins the base address from the settings
 * with a path and sends a GET or a JSON POST. Every failure becomes an IllegalStateException
 * carrying the address or the reply.
 */
package com.zk.common.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Properties;

import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

/**
 * The application settings (classpath file system.properties) and the HTTP calls to the device
 * communication service, whose base address is the setting "device.service.url".
 */
public final class PropertiesUtil {

    private static final Logger logger = Logger.getLogger(PropertiesUtil.class);

    public static final String SETTINGS_FILE = "system.properties";

    private static final int CONNECT_TIMEOUT = 10000;

    private static final int READ_TIMEOUT = 60000;

    /**
     * Volatile so that the double-checked load in getProperties publishes a fully read object to
     * other threads.
     */
    private static volatile Properties properties;

    private PropertiesUtil() {
    }

    /** All settings (the live object: changes through setProperty show here). */
    public static Properties getProperties() {
        if (properties == null) {
            synchronized (PropertiesUtil.class) {
                if (properties == null) {
                    Properties loaded = new Properties();
                    InputStream in = PropertiesUtil.class.getClassLoader().getResourceAsStream(SETTINGS_FILE);
                    // A missing file leaves an empty set of settings that is cached like a loaded
                    // one, so the file is not looked for again until restart.
                    if (in == null) {
                        logger.error(SETTINGS_FILE + " is not on the classpath");
                    } else {
                        try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                            loaded.load(reader);
                        } catch (IOException e) {
                            throw new IllegalStateException("Cannot read " + SETTINGS_FILE, e);
                        }
                    }
                    properties = loaded;
                }
            }
        }
        return properties;
    }

    /** Value of a setting (trimmed), or null when it is not set. */
    public static String getValue(String key) {
        // Trimming drops the trailing spaces that Properties keeps in values, so "true " still
        // reads as "true".
        String value = getProperties().getProperty(key);
        return value == null ? null : value.trim();
    }

    /**
     * Changes a setting, and writes the settings back to their file when it is a plain file
     * (so the change outlives a restart).
     */
    public static synchronized void setProperty(String key, String value) {
        // The in-memory change is made first and stays even when writing the file fails, which is
        // only logged.
        getProperties().setProperty(key, value);
        URL url = PropertiesUtil.class.getClassLoader().getResource(SETTINGS_FILE);
        // A settings file inside a jar has a non-file URL and is left untouched, so the change
        // then lasts only until restart.
        if (url != null && "file".equals(url.getProtocol())) {
            try (Writer writer = new OutputStreamWriter(new FileOutputStream(new File(url.toURI())), StandardCharsets.UTF_8)) {
                // store rewrites the whole file from memory, so comments and key order in the file
                // are not kept.
                getProperties().store(writer, null);
            } catch (Exception e) {
                logger.error("Cannot write " + url, e);
            }
        }
    }

    /**
     * GET of a path (with its query) of the device communication service; returns the body.
     */
    public static String sendWebRequest(String path) {
        return request(path, "GET", null);
    }

    /**
     * POST of a JSON body to a path of the device communication service; returns its JSON reply.
     */
    public static JSONObject sendWebRequest(String path, JSONObject json) {
        // A null JSON object is sent as an empty object "{}".
        String body = request(path, "POST", json == null ? "{}" : json.toString());
        try {
            return new JSONObject(body);
        } catch (JSONException e) {
            throw new IllegalStateException("The device service answered " + path + " with no JSON: " + body, e);
        }
    }

    private static String request(String path, String method, String body) {
        String base = getValue("device.service.url");
        if (base == null) {
            throw new IllegalStateException("The setting device.service.url is missing");
        }
        String address = base.endsWith("/") && path.startsWith("/") ? base + path.substring(1)
                : base.endsWith("/") || path.startsWith("/") ? base + path : base + "/" + path;
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(address).openConnection();
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod(method);
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json;charset=UTF-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = conn.getResponseCode();
            // Statuses of 400 and above carry their body on the error stream, which may be null,
            // hence the empty reply.
            InputStream in = status < 400 ? conn.getInputStream() : conn.getErrorStream();
            String reply = in == null ? "" : readAll(in);
            // Thrown inside the try but not an IOException, so it passes the catch unchanged, and
            // finally still disconnects.
            if (status >= 400) {
                throw new IllegalStateException("The device service answered " + status + " to " + method + " " + address + ": " + reply);
            }
            return reply;
        } catch (IOException e) {
            throw new IllegalStateException("The device service cannot be reached at " + address, e);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private static String readAll(InputStream in) throws IOException {
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            // read returns -1 at the end of the stream, which ends the loop. The bytes are decoded
            // as UTF-8 only after all of them are read, so a character split across two reads
            // stays whole.
            while ((n = input.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }
}
