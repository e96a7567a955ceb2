package com.zk.cmd.wiegand;

/**
 * A custom Wiegand format as the device's WGFormat table holds it. cardFormat is the card format
 * and parity format joined by a colon.
 */
public class CmdWGFormat {

    private int id;

    private int cardBit;

    private String siteCode;

    private String formatName;

    private String cardFormat;

    public CmdWGFormat(int id, int cardBit, String siteCode, String formatName, String cardFormat) {
        this.id = id;
        this.cardBit = cardBit;
        this.siteCode = siteCode;
        this.formatName = formatName;
        this.cardFormat = cardFormat;
    }

    public int getId() {
        return id;
    }

    public int getCardBit() {
        return cardBit;
    }

    public String getSiteCode() {
        return siteCode;
    }

    public String getFormatName() {
        return formatName;
    }

    public String getCardFormat() {
        return cardFormat;
    }
}
