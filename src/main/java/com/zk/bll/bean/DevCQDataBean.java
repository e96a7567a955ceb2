package com.zk.bll.bean;

import org.codehaus.jettison.json.JSONObject;

/**
 * One packet of data a device uploaded or answered to a query, as the device service posts it:
 * the device serial number, the kind of packet ("tabledata", "vmtable", "count", "options"...),
 * the table it belongs to, the raw table text and, for paged answers, the command id, the row
 * count and the packet index among all packets of the answer.
 */
public class DevCQDataBean {

    private String sn;

    private String type;

    private String table;

    private String data;

    private int cmdId;

    private int count;

    private short commType;

    private int packCnt;

    private int packIdx;

    /**
     * Reads the keys sn, type, table, data, cmdId, count, commType, packCnt and packIdx; a missing
     * text is empty, a missing number 0 (numbers may also come as text).
     */
    public DevCQDataBean(JSONObject json) {
        this.sn = json.optString("sn", "");
        this.type = json.optString("type", "");
        this.table = json.optString("table", "");
        this.data = json.optString("data", "");
        this.cmdId = json.optInt("cmdId", 0);
        this.count = json.optInt("count", 0);
        this.commType = (short) json.optInt("commType", 0);
        this.packCnt = json.optInt("packCnt", 0);
        this.packIdx = json.optInt("packIdx", 0);
    }

    public String getSn() {
        return sn;
    }

    public String getType() {
        return type;
    }

    public String getTable() {
        return table;
    }

    public String getData() {
        return data;
    }

    public int getCmdId() {
        return cmdId;
    }

    public int getCount() {
        return count;
    }

    public short getCommType() {
        return commType;
    }

    public int getPackCnt() {
        return packCnt;
    }

    public int getPackIdx() {
        return packIdx;
    }
}
