package com.zk.acc.biz.impl;

import com.zk.acc.biz.IAccDevCmdBiz;
import com.zk.acc.biz.IAccDeviceBiz;
import com.zk.acc.biz.IAccTimeSegBiz;
import com.zk.acc.dao.IAccTimeSegDao;
import com.zk.acc.entity.AccDevice;
import com.zk.acc.entity.AccTimeSeg;
import com.zk.bll.entity.Device;
import com.zk.common.biz.generic.BaseBiz;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Weekly time segments of the access module and their copies in the devices' "timezone" table
 * (every device holds every time segment, under its id).
 */
@Service
@Transactional
public class AccTimeSegBiz extends BaseBiz<AccTimeSeg, IAccTimeSegDao> implements IAccTimeSegBiz {

    private static Logger logger = Logger.getLogger(AccTimeSegBiz.class);

    /** Table of the device that holds the time segments. */
    public static final String TIME_ZONE_TABLE = "timezone";

    /** Id of the time segment the system creates first (always accessible); it is never deleted. */
    private static final int INIT_TIME_SEG_ID = 1;

    /** Field name prefixes of the device table, in the order of timeZoneIntervals. */
    private static final String[] DAY_FIELDS = { "Sun", "Mon", "Tue", "Wed", "Thu", "Fri", "Sat", "Hol1", "Hol2", "Hol3" };

    /** Intervals per day in the device table. */
    private static final int INTERVALS_PER_DAY = 3;

    @Autowired
    private IAccDevCmdBiz accDevCmdBiz;

    @Autowired
    private IAccDeviceBiz accDeviceBiz;

    /** Sends all time segments to the device, after emptying its timezone table when isClear is true. */
    @Override
    @Transactional(readOnly = true)
    public void syncTimeSegToDev(String module, Device<?, ?, ?> dev, boolean isClear) {
        AccDevice accDev = (AccDevice) dev;
        if (isClear) {
            accDevCmdBiz.clearDataByTableFromDev(accDev, TIME_ZONE_TABLE);
        }
        StringBuilder rows = new StringBuilder();
        for (AccTimeSeg timeSeg : dao.getAll("id", true)) {
            rows.append(toTimeZoneRow(timeSeg));
        }
        if (rows.length() > 0) {
            accDevCmdBiz.sendDevCmd(accDev, String.format("%s %s %s", "DATA UPDATE", TIME_ZONE_TABLE, rows), false);
        }
        logger.info(module + ": time segments sent to " + accDev.getSn());
    }

    /**
     * Stores the posted time segment; a new one, or an existing one whose intervals changed, is
     * sent to every device of the module (they all hold every time segment).
     */
    @Override
    public void editTimeSeg(AccTimeSeg timeSeg, String module) {
        boolean changed = true;
        if (timeSeg.getId() != null) {
            AccTimeSeg stored = dao.get(timeSeg.getId());
            // the row is compared before the merge copies the posted values onto the stored one
            changed = stored == null || !toTimeZoneRow(stored).equals(toTimeZoneRow(timeSeg));
        }
        AccTimeSeg saved = dao.merge(timeSeg);
        if (changed) {
            dao.flush();
            sendToAllDev(String.format("%s %s %s", "DATA UPDATE", TIME_ZONE_TABLE, toTimeZoneRow(saved)));
            logger.info(module + ": time segment " + saved.getId() + " sent to the devices");
        }
    }

    /**
     * Deletes the time segments of the ids (comma separated; the initial one is kept) and their
     * rows in the devices.
     */
    @Override
    public void del(String timeId) {
        if (StringUtils.isBlank(timeId)) {
            return;
        }
        StringBuilder rows = new StringBuilder();
        for (String id : timeId.split(",")) {
            if (StringUtils.isBlank(id) || Integer.parseInt(id.trim()) == INIT_TIME_SEG_ID) {
                continue;
            }
            Integer segId = Integer.valueOf(id.trim());
            dao.deleteById(segId);
            rows.append(String.format("TimezoneId=%d\r\n", segId));
        }
        if (rows.length() > 0) {
            dao.flush();
            sendToAllDev(String.format("%s %s %s", "DATA DELETE", TIME_ZONE_TABLE, rows));
        }
    }

    /** Rows [door name, time segment name] of the doors' active time segments. */
    @SuppressWarnings("unchecked")
    @Override
    @Transactional(readOnly = true)
    public List<Object[]> getActiveTimeSegByDoorId(List<Integer> doorIds) {
        if (doorIds == null || doorIds.isEmpty()) {
            return new ArrayList<Object[]>();
        }
        return dao.find("select d.name, t.name from AccDoor d join d.activeTimeSeg t where d.id in (?) order by d.id", doorIds);
    }

    /** Rows [door name, time segment name] of the doors' passage mode (normally open) time segments. */
    @SuppressWarnings("unchecked")
    @Override
    @Transactional(readOnly = true)
    public List<Object[]> getPassmodeTimeSegByDoorId(List<Integer> doorIds) {
        if (doorIds == null || doorIds.isEmpty()) {
            return new ArrayList<Object[]>();
        }
        return dao.find("select d.name, t.name from AccDoor d join d.passModeTimeSeg t where d.id in (?) order by d.id", doorIds);
    }

    /** The time segments of the given ids, by id. */
    @Override
    @Transactional(readOnly = true)
    public List<AccTimeSeg> getTimeSegByFilterId(Collection<Integer> ids) {
        if (ids == null || ids.isEmpty()) {
            return new ArrayList<AccTimeSeg>();
        }
        return dao.findEntity("from AccTimeSeg t where t.id in (?) order by t.id", ids);
    }

    /** Queues the command for every access device. */
    private void sendToAllDev(String cmd) {
        for (AccDevice dev : accDeviceBiz.getAll()) {
            accDevCmdBiz.sendDevCmd(dev, cmd, false);
        }
    }

    /**
     * One row of the device timezone table: TimezoneId, then for each week day and holiday type
     * three intervals, each encoded as (start << 16) + end with times as hour * 100 + minute.
     */
    private String toTimeZoneRow(AccTimeSeg timeSeg) {
        String[] days = { timeSeg.getSunday(), timeSeg.getMonday(), timeSeg.getTuesday(), timeSeg.getWednesday(),
                timeSeg.getThursday(), timeSeg.getFriday(), timeSeg.getSaturday(), timeSeg.getHolidayType1(),
                timeSeg.getHolidayType2(), timeSeg.getHolidayType3() };
        StringBuilder row = new StringBuilder("TimezoneId=").append(timeSeg.getId());
        for (int i = 0; i < days.length; i++) {
            String[] intervals = StringUtils.defaultString(days[i]).split(";");
            for (int j = 0; j < INTERVALS_PER_DAY; j++) {
                int value = j < intervals.length ? encodeInterval(intervals[j]) : 0;
                row.append('\t').append(DAY_FIELDS[i]).append("Time").append(j + 1).append('=').append(value);
            }
        }
        return row.append("\r\n").toString();
    }

    /** "HH:mm-HH:mm" as (start << 16) + end, 0 for an empty interval. */
    private int encodeInterval(String interval) {
        String[] bounds = interval.trim().split("-");
        if (bounds.length != 2) {
            return 0;
        }
        return (toHourMinute(bounds[0]) << 16) + toHourMinute(bounds[1]);
    }

    /** "HH:mm" as hour * 100 + minute. */
    private int toHourMinute(String time) {
        String[] parts = time.trim().split(":");
        return Integer.parseInt(parts[0].trim()) * 100 + (parts.length > 1 ? Integer.parseInt(parts[1].trim()) : 0);
    }
}
