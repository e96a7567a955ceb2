package com.zk.cmd.user;

import com.zk.cmd.protocol.CmdDigest;
import com.zk.cmd.protocol.CmdEgg;
import com.zk.cmd.protocol.CmdRow;
import com.zk.cmd.protocol.CmdTextUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * Builds the commands for the device's user tables: user, extuser and superauthorize.
 */
public class CmdUserGenerator {

    public static final String USER = "user";

    public static final String EXTUSER = "extuser";

    public static final String SUPERAUTHORIZE = "superauthorize";

    /**
     * DATA UPDATE user, one row per user: "CardNo\tPin\tPassword\tGroup\tStartTime\tEndTime\tName\t
     * Privilege\tDisable\tSuperAuthorize". Validity times are 0 when unset; devices reporting
     * DateFmtFunOn take them to the second (see encodeTime), others as yyyyMMdd. isChild marks
     * the egg for a device reached through its parent.
     */
    public CmdEgg setUsers(CmdDigest digest, Collection<CmdUser> users, boolean isChild) {
        boolean withTime = digest.isSupportFun("DateFmtFunOn");
        List<String> rows = new ArrayList<String>();
        for (CmdUser user : users) {
            CmdRow row = new CmdRow()
                    .put("CardNo", user.getCardNo())
                    .put("Pin", user.getPin())
                    .put("Password", user.getPassword())
                    .put("Group", user.getGroupId() == null ? 0 : user.getGroupId())
                    .put("StartTime", encodeTime(user.getStartTime(), withTime))
                    .put("EndTime", encodeTime(user.getEndTime(), withTime))
                    .put("Name", user.getName())
                    .put("Privilege", user.getPrivilege() == null ? 0 : user.getPrivilege().value())
                    .put("Disable", Boolean.TRUE.equals(user.getDisabled()) ? 1 : 0)
                    .put("SuperAuthorize", user.getSuperAuth() == null ? 0 : user.getSuperAuth().value());
            rows.add(row.toString());
        }
        CmdEgg egg = new CmdEgg(digest, CmdTextUtil.tableCmds(CmdTextUtil.DATA_UPDATE, USER, rows));
        egg.setChild(isChild);
        return egg;
    }

    /**
     * DATA UPDATE extuser, one row per user: "Pin\tFunSwitch" followed by the user's extra fields.
     */
    public CmdEgg setExtusers(CmdDigest digest, Collection<CmdExtuser> extusers) {
        List<String> rows = new ArrayList<String>();
        for (CmdExtuser extuser : extusers) {
            CmdRow row = new CmdRow().put("Pin", extuser.getPin()).put("FunSwitch", extuser.getFunSwitch());
            for (Map.Entry<String, String> param : extuser.getExtParams().entrySet()) {
                row.put(param.getKey(), param.getValue());
            }
            rows.add(row.toString());
        }
        return new CmdEgg(digest, CmdTextUtil.tableCmds(CmdTextUtil.DATA_UPDATE, EXTUSER, rows));
    }

    /**
     * DATA DELETE extuser by pin.
     */
    public CmdEgg delExtusers(CmdDigest digest, Collection<String> pins) {
        return new CmdEgg(digest, CmdTextUtil.tableCmds(CmdTextUtil.DATA_DELETE, EXTUSER, pinRows(pins)));
    }

    /**
     * DATA UPDATE superauthorize, "Pin\tDevID" per user.
     */
    public CmdEgg setSuperAuthorizes(CmdDigest digest, Collection<CmdUserSuperAuthorize> superAuthorizes) {
        List<String> rows = new ArrayList<String>();
        for (CmdUserSuperAuthorize superAuthorize : superAuthorizes) {
            rows.add(new CmdRow().put("Pin", superAuthorize.getPin()).put("DevID", superAuthorize.getDevId()).toString());
        }
        return new CmdEgg(digest, CmdTextUtil.tableCmds(CmdTextUtil.DATA_UPDATE, SUPERAUTHORIZE, rows));
    }

    /**
     * DATA DELETE superauthorize by pin.
     */
    public CmdEgg delSuperAuthorizes(CmdDigest digest, Collection<String> pins) {
        return new CmdEgg(digest, CmdTextUtil.tableCmds(CmdTextUtil.DATA_DELETE, SUPERAUTHORIZE, pinRows(pins)));
    }

    private List<String> pinRows(Collection<String> pins) {
        List<String> rows = new ArrayList<String>();
        for (String pin : pins) {
            rows.add(new CmdRow().put("Pin", pin).toString());
        }
        return rows;
    }

    /**
     * A validity time as the device stores it: 0 for none; with seconds, the count
     * ((((year-2000)*12 + month-1)*31 + day-1)*24 + hour)*3600 + minute*60 + second;
     * otherwise the date as yyyyMMdd.
     */
    private static String encodeTime(Date time, boolean withTime) {
        if (time == null) {
            return "0";
        }
        if (!withTime) {
            return new SimpleDateFormat("yyyyMMdd").format(time);
        }
        Calendar cal = Calendar.getInstance();
        cal.setTime(time);
        long days = ((cal.get(Calendar.YEAR) - 2000) * 12L + cal.get(Calendar.MONTH)) * 31 + cal.get(Calendar.DAY_OF_MONTH) - 1;
        long seconds = (days * 24 + cal.get(Calendar.HOUR_OF_DAY)) * 3600 + cal.get(Calendar.MINUTE) * 60 + cal.get(Calendar.SECOND);
        return String.valueOf(seconds);
    }
}
