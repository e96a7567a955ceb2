package com.zk.cmd.wiegand;

/**
 * A row of the device's DefaultWGFormat table, identified by format id and bit count. Equal id
 * and bit count mean the same row.
 */
public class CmdDefaultWGFormat {

    private int id;

    private int cardBit;

    public CmdDefaultWGFormat(int id, int cardBit) {
        this.id = id;
        this.cardBit = cardBit;
    }

    public int getId() {
        return id;
    }

    public int getCardBit() {
        return cardBit;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof CmdDefaultWGFormat)) {
            return false;
        }
        CmdDefaultWGFormat other = (CmdDefaultWGFormat) obj;
        return id == other.id && cardBit == other.cardBit;
    }

    @Override
    public int hashCode() {
        return 31 * id + cardBit;
    }
}
