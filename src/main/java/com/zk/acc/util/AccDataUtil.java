package com.zk.acc.util;

import com.zk.acc.entity.AccTransaction;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;

/**
 * Data conversions of the access-control module: device time and date values, server time zone,
 * uploaded table data, person function switches, event photo paths, and the Wiegand format
 * derived from test card readings.
 */
public class AccDataUtil {

    private static Logger logger = Logger.getLogger(AccDataUtil.class);

    /** Most table rows written to one file by {@link #decodeStrAndGenerateTxt}. */
    public static final int ROWS_PER_FILE = 1000;

    /** Folder of the photos an event camera linkage takes, one folder per device under it. */
    public static final String EVENT_IPC_PHOTO_FOLDER = "event/ipc/";

    /**
     * Time value of a device: seconds counted in a calendar of 31-day months from 2000-01-01
     * 00:00:00, i.e. ((((((year - 2000) * 12 + month - 1) * 31 + day - 1) * 24 + hour) * 60 +
     * minute) * 60 + second.
     */
    public static Timestamp transformTime(String deviceTime) {
        long value = Long.parseLong(deviceTime.trim());
        int second = (int) (value % 60);
        value /= 60;
        int minute = (int) (value % 60);
        value /= 60;
        int hour = (int) (value % 24);
        value /= 24;
        int day = (int) (value % 31) + 1;
        value /= 31;
        int month = (int) (value % 12);
        int year = (int) (value / 12) + 2000;
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month, day, hour, minute, second);
        return new Timestamp(calendar.getTimeInMillis());
    }

    /** Date value of a device without time support: yyyyMMdd, as 20240131. */
    public static Date transformDate(String deviceDate) {
        String value = deviceDate.trim();
        int date = Integer.parseInt(value);
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(date / 10000, date / 100 % 100 - 1, date % 100);
        return calendar.getTime();
    }

    /**
     * The current time in UTC, as a date whose fields (in this server's zone) read the UTC wall
     * time; devices take their clock in UTC together with their zone.
     */
    public static Date getGMT() {
        long now = System.currentTimeMillis();
        return new Date(now - TimeZone.getDefault().getOffset(now));
    }

    /** The server's current offset from UTC as devices take it: "+0800", "-0530". */
    public static String getServerTimeZone() {
        int offsetMinutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
        char sign = offsetMinutes < 0 ? '-' : '+';
        offsetMinutes = Math.abs(offsetMinutes);
        return String.format("%c%02d%02d", sign, offsetMinutes / 60, offsetMinutes % 60);
    }

    /**
     * Bit {@code index} (0 is the lowest) of a person's function switch value, "1" or "0"; a
     * blank value has no bits set.
     */
    public static String getFunswitchByIndex(String funswitch, int index) {
        if (StringUtils.isBlank(funswitch)) {
            return "0";
        }
        long value = Long.parseLong(funswitch.trim());
        return ((value >> index) & 1) == 1 ? "1" : "0";
    }

    /**
     * Path (relative to the web root) under which the camera linked to the device stores the
     * photo of an event: event/ipc/&lt;sn&gt;/&lt;yyyyMMddHHmmss&gt;-&lt;event address&gt;-&lt;event no&gt;.jpg.
     */
    public static String getAccTransactionPhotoPath(AccTransaction accTransaction) {
        String time = new SimpleDateFormat("yyyyMMddHHmmss").format(accTransaction.getEventTime());
        return EVENT_IPC_PHOTO_FOLDER + accTransaction.getDevSn() + "/" + time + "-" + accTransaction.getEventAddr()
                + "-" + accTransaction.getEventNo() + ".jpg";
    }

    /**
     * Writes table data a device uploaded to text files and returns their paths, in row order.
     * The data is the Base64 text of the table rows (one per line), gzip-compressed before
     * encoding or not; each file holds at most {@link #ROWS_PER_FILE} rows. The files lie in
     * &lt;temp dir&gt;/&lt;module&gt;/&lt;sn&gt;/ and are removed by {@link #readTxtFile}.
     */
    public static List<String> decodeStrAndGenerateTxt(String data, String sn, String table, String module)
            throws IOException {
        byte[] bytes = Base64.getMimeDecoder().decode(data.trim());
        if (bytes.length > 1 && (bytes[0] & 0xff) == 0x1f && (bytes[1] & 0xff) == 0x8b) {
            bytes = gunzip(bytes);
        }
        String[] rows = StringUtils.split(new String(bytes, StandardCharsets.UTF_8), "\r\n");
        File folder = new File(System.getProperty("java.io.tmpdir"), module + File.separator + safeName(sn));
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("cannot create " + folder);
        }
        String prefix = safeName(table) + "_" + System.currentTimeMillis() + "_";
        List<String> paths = new ArrayList<String>();
        for (int start = 0, fileNo = 0; start < rows.length; start += ROWS_PER_FILE, fileNo++) {
            StringBuilder text = new StringBuilder();
            for (int i = start; i < Math.min(rows.length, start + ROWS_PER_FILE); i++) {
                text.append(rows[i]).append("\r\n");
            }
            File file = new File(folder, prefix + fileNo + ".txt");
            OutputStream out = new FileOutputStream(file);
            try {
                out.write(text.toString().getBytes(StandardCharsets.UTF_8));
            } finally {
                out.close();
            }
            paths.add(file.getPath());
        }
        return paths;
    }

    /** Text of a file written by {@link #decodeStrAndGenerateTxt}; the file is deleted once read. */
    public static String readTxtFile(String path) throws IOException {
        File file = new File(path);
        InputStream in = new FileInputStream(file);
        try {
            return new String(readAll(in), StandardCharsets.UTF_8);
        } finally {
            in.close();
            if (!file.delete()) {
                logger.warn("cannot delete " + path);
            }
        }
    }

    private static byte[] gunzip(byte[] bytes) throws IOException {
        InputStream in = new GZIPInputStream(new ByteArrayInputStream(bytes));
        try {
            return readAll(in);
        } finally {
            in.close();
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String safeName(String name) {
        return StringUtils.defaultString(name).replaceAll("[^A-Za-z0-9_.-]", "_").replace("..", "_");
    }

    /*
     * Wiegand formats. A reading of a test card is the raw Wiegand frame: its bits as a string of
     * '0'/'1' (or as hexadecimal, right-aligned to the bit count). A card format has one letter
     * per bit: 'p' parity bit (the first and the last bit), 'c' card number, 's' site code,
     * 'm' any other bit. A parity format has one letter per bit: 'e' the bit counts in the even
     * parity group, 'o' in the odd parity group, each group taking its parity bit.
     */

    /**
     * Card format that explains the test readings: where the card number (and the site code)
     * lie in the frame. The card number is the field, common to all readings, holding each
     * card's number, as far to the end of the frame as possible; it is widened to a multiple of
     * 8 bits over bits that are 0 in every reading. With site codes, the site code is the field
     * right before the card number holding each card's site code; without, every bit between
     * the first bit and the card number counts as site code. Returns "" when no field fits all
     * readings.
     *
     * @param bitscount bits of the frame
     * @param orgCardNos raw readings (an empty one is skipped)
     * @param cardNos the card numbers printed on the cards, in the order of the readings
     * @param sizeCodes their site codes (may be shorter, or hold empty or null entries)
     */
    public static String recommendCardFmt(int bitscount, String[] orgCardNos, String[] cardNos, String[] sizeCodes) {
        List<String> frames = new ArrayList<String>();
        List<Long> cards = new ArrayList<Long>();
        List<Long> sites = new ArrayList<Long>();
        boolean allSites = true;
        for (int i = 0; i < orgCardNos.length && i < cardNos.length; i++) {
            String frame = toBits(orgCardNos[i], bitscount);
            if (frame == null || StringUtils.isBlank(cardNos[i])) {
                continue;
            }
            frames.add(frame);
            cards.add(Long.parseLong(cardNos[i].trim()));
            String site = sizeCodes != null && i < sizeCodes.length ? sizeCodes[i] : null;
            if (StringUtils.isBlank(site)) {
                allSites = false;
                sites.add(null);
            } else {
                sites.add(Long.parseLong(site.trim()));
            }
        }
        if (frames.isEmpty()) {
            return "";
        }
        int first = bitscount > 2 ? 1 : 0;
        int last = bitscount > 2 ? bitscount - 1 : bitscount;
        // Latest end first; for one end, the narrowest field that fits.
        for (int end = last; end > first; end--) {
            for (int start = end - 1; start >= first && end - start <= 63; start--) {
                if (!fieldMatches(frames, start, end, cards)) {
                    continue;
                }
                if (allSites) {
                    int siteStart = siteStart(frames, sites, first, start);
                    if (siteStart >= 0) {
                        return buildCardFmt(bitscount, siteStart, start, end);
                    }
                } else {
                    int wideStart = start;
                    while ((end - wideStart) % 8 != 0 && wideStart > first && allZero(frames, wideStart - 1)) {
                        wideStart--;
                    }
                    if ((end - wideStart) % 8 != 0) {
                        wideStart = start;
                    }
                    return buildCardFmt(bitscount, first, wideStart, end);
                }
            }
        }
        return "";
    }

    /**
     * Site code the readings carry under a card format: the value of the 's' bits of the first
     * reading that fits the format; 0 when the format has no site code bits or no reading fits.
     */
    public static int reverseSize(String[] orgCardNos, String cardFmt) {
        if (StringUtils.isEmpty(cardFmt)) {
            return 0;
        }
        for (String orgCardNo : orgCardNos) {
            String frame = toBits(orgCardNo, cardFmt.length());
            if (frame == null) {
                continue;
            }
            long site = 0;
            for (int i = 0; i < cardFmt.length(); i++) {
                if (cardFmt.charAt(i) == 's') {
                    site = (site << 1) | (frame.charAt(i) - '0');
                }
            }
            return (int) site;
        }
        return 0;
    }

    /**
     * Parity format that every reading satisfies: the frame split in a leading even parity group
     * and a trailing odd parity group (the usual Wiegand parity), at the split nearest the
     * middle that holds for all readings; the halves swapped (odd first) when only that holds.
     * Without readings, the usual split at the middle. Returns "" when no split holds.
     */
    public static String recommendParityFmt(String[] orgCardNos, int bitscount) {
        List<String> frames = new ArrayList<String>();
        for (String orgCardNo : orgCardNos) {
            String frame = toBits(orgCardNo, bitscount);
            if (frame != null) {
                frames.add(frame);
            }
        }
        int middle = (bitscount + 1) / 2;
        if (frames.isEmpty()) {
            return buildParityFmt(bitscount, middle, 'e', 'o');
        }
        for (int distance = 0; distance < bitscount; distance++) {
            for (int split : new int[] { middle - distance, middle + distance }) {
                if (split < 1 || split >= bitscount) {
                    continue;
                }
                if (parityHolds(frames, split, 0, 1)) {
                    return buildParityFmt(bitscount, split, 'e', 'o');
                }
                if (parityHolds(frames, split, 1, 0)) {
                    return buildParityFmt(bitscount, split, 'o', 'e');
                }
            }
        }
        return "";
    }

    /** Bits of a reading, or null when it is empty or does not fit the bit count. */
    private static String toBits(String orgCardNo, int bitscount) {
        if (StringUtils.isBlank(orgCardNo) || bitscount <= 0) {
            return null;
        }
        String value = orgCardNo.trim();
        if (!value.matches("[01]+") || value.length() != bitscount) {
            if (!value.matches("[0-9A-Fa-f]+")) {
                return null;
            }
            StringBuilder bits = new StringBuilder(new java.math.BigInteger(value, 16).toString(2));
            if (bits.length() > bitscount) {
                return null;
            }
            while (bits.length() < bitscount) {
                bits.insert(0, '0');
            }
            value = bits.toString();
        }
        return value;
    }

    private static long fieldValue(String frame, int start, int end) {
        long value = 0;
        for (int i = start; i < end; i++) {
            value = (value << 1) | (frame.charAt(i) - '0');
        }
        return value;
    }

    private static boolean fieldMatches(List<String> frames, int start, int end, List<Long> values) {
        for (int i = 0; i < frames.size(); i++) {
            if (fieldValue(frames.get(i), start, end) != values.get(i).longValue()) {
                return false;
            }
        }
        return true;
    }

    private static boolean allZero(List<String> frames, int index) {
        for (String frame : frames) {
            if (frame.charAt(index) != '0') {
                return false;
            }
        }
        return true;
    }

    /** Start of the widest site field ending at {@code end} that holds every site code, or -1. */
    private static int siteStart(List<String> frames, List<Long> sites, int first, int end) {
        for (int start = first; start < end; start++) {
            if (end - start <= 63 && fieldMatches(frames, start, end, sites)) {
                return start;
            }
        }
        return -1;
    }

    private static String buildCardFmt(int bitscount, int siteStart, int cardStart, int cardEnd) {
        StringBuilder fmt = new StringBuilder();
        for (int i = 0; i < bitscount; i++) {
            if (bitscount > 2 && (i == 0 || i == bitscount - 1)) {
                fmt.append('p');
            } else if (i >= cardStart && i < cardEnd) {
                fmt.append('c');
            } else if (i >= siteStart && i < cardStart) {
                fmt.append('s');
            } else {
                fmt.append('m');
            }
        }
        return fmt.toString();
    }

    /** Whether the bits before {@code split} have parity {@code headParity} and the rest {@code tailParity}. */
    private static boolean parityHolds(List<String> frames, int split, int headParity, int tailParity) {
        for (String frame : frames) {
            if (StringUtils.countMatches(frame.substring(0, split), "1") % 2 != headParity
                    || StringUtils.countMatches(frame.substring(split), "1") % 2 != tailParity) {
                return false;
            }
        }
        return true;
    }

    private static String buildParityFmt(int bitscount, int split, char head, char tail) {
        StringBuilder fmt = new StringBuilder();
        for (int i = 0; i < bitscount; i++) {
            fmt.append(i < split ? head : tail);
        }
        return fmt.toString();
    }
}
