package com.zk.cmd.userpic;

/**
 * A person's display photo for the device's userpic table: base64 content and its length.
 */
public class CmdUserPic {

    private String pin;

    private String size;

    private String content;

    public String getPin() {
        return pin;
    }

    public void setPin(String pin) {
        this.pin = pin;
    }

    public String getSize() {
        return size;
    }

    public void setSize(String size) {
        this.size = size;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
