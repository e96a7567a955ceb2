package com.zk.cmd.biophoto;

/**
 * A biometric photo of a person for the device's biophoto table: type (e.g. "9" visible-light
 * face), and either the base64 content with its size, or with format "1" a URL the device fetches.
 */
public class CmdBiophoto {

    private String pin;

    private String type;

    private int size;

    private String content;

    private String format;

    private String url;

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
