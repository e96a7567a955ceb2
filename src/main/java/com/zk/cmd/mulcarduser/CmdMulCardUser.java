package com.zk.cmd.mulcarduser;

/**
 * The cards of one person in the device's mulcarduser table, identified by pin; equal pins are
 * the same entry.
 */
public class CmdMulCardUser {

    private String pin;

    public CmdMulCardUser(String pin) {
        this.pin = pin;
    }

    public String getPin() {
        return pin;
    }

    @Override
    public boolean equals(Object obj) {
        return obj instanceof CmdMulCardUser && (pin == null ? ((CmdMulCardUser) obj).pin == null : pin.equals(((CmdMulCardUser) obj).pin));
    }

    @Override
    public int hashCode() {
        return pin == null ? 0 : pin.hashCode();
    }
}
