/*
 * Each reader is linked to a "from" and a "to" zone, and the database row and a Redis JSON entry
 * are kept in step: store writes both, while edit and del remove the Redis key together with the
 * row. Writes load readers and zones through the DAO's Hibernate session, so saved rows refer to
 * persistent entities and the posted objects only supply ids. The read methods run HQL over these
 * rows to return zone names, door lists and comma-joined id strings. They also return the ids of
 * devices whose AutoServerMode option check fails. checkReaderRefer aborts with a business
 * exception when either zone of a reader zone is still used by person limits or occupancy rules.
 */
package com.zk.acc.biz.impl;

import com.zk.acc.biz.IAccDeviceOptionBiz;
import com.zk.acc.biz.IAccReaderZoneBiz;
import com.zk.acc.dao.IAccReaderZoneDao;
import com.zk.acc.entity.AccDevice;
import com.zk.acc.entity.AccReader;
import com.zk.acc.entity.AccReaderZone;
import com.zk.acc.entity.AccZone;
import com.zk.acc.util.AccRedisUtil;
import com.zk.base.util.BaseStringUtil;
import com.zk.common.biz.generic.BaseBiz;
import com.zk.common.exception.ZKBusinessException;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.hibernate.Session;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Zones readers lead from and into (one reader zone per reader). The zones of each reader are
 * also kept in Redis as "READER_&lt;readerId&gt;_DETAIL" = {"FROM": zoneId, "TO": zoneId}, which
 * the live zone tracking and background verification read.
 */
@Service
@Transactional
public class AccReaderZoneBiz extends BaseBiz<AccReaderZone, IAccReaderZoneDao> implements IAccReaderZoneBiz {

    /**
     * Format pattern for the Redis key; the reader id fills %s, so reader 7 gives
     * "READER_7_DETAIL". It is written in store and deleted in edit and del.
     */
    public static final String READER_DETAIL_KEY = "READER_%s_DETAIL";

    @Autowired
    private IAccDeviceOptionBiz accDeviceOptionBiz;

    @Override
    @Transactional(readOnly = true)
    public String getZoneNameByReaderId(int devId, short readerNo, short readerState) {
        // Parameters bind in order readerState, readerNo, devId, and readerNo is matched against
        // the door number. When several rows match, only the first name is returned; null means no
        // row matched.
        List<?> names = dao.find("select rz.accZoneTo.name from AccReaderZone rz where rz.accReader.readerState = ?"
                + " and rz.accReader.door.doorNo = ? and rz.accReader.door.device.id = ?", readerState, readerNo, devId);
        return names.isEmpty() ? null : (String) names.get(0);
    }

    @Override
    @Transactional(readOnly = true)
    public JSONArray getDoorNameByZoneId(Integer zoneId) {
        JSONArray doors = new JSONArray();
        // A door reached through several reader zones, or through both zone columns, appears once;
        // each row is an Object[] of id and name.
        List<?> rows = dao.find("select distinct d.id, d.name from AccReaderZone rz join rz.accReader r join r.door d"
                + " where rz.accZoneFrom.id = ? or rz.accZoneTo.id = ?", zoneId, zoneId);
        try {
            for (Object row : rows) {
                Object[] values = (Object[]) row;
                JSONObject door = new JSONObject();
                door.put("id", values[0]);
                door.put("name", values[1]);
                doors.put(door);
            }
        } catch (JSONException e) {
            throw new ZKBusinessException(e);
        }
        return doors;
    }

    @Override
    @Transactional(readOnly = true)
    public String getReaderIdWithReaderZone() {
        List<?> ids = dao.find("select rz.accReader.id from AccReaderZone rz order by rz.accReader.id");
        // Yields "-1" rather than an empty string when no reader zone exists; readers 3 and 9 give
        // "3,9" in ascending order.
        return ids.isEmpty() ? "-1" : StringUtils.join(ids, ",");
    }

    @Override
    @Transactional(readOnly = true)
    public void checkReaderRefer(Integer[] ids) {
        // Null or empty input is a no-op.
        if (ids == null || ids.length == 0) {
            return;
        }
        // The ids are reader zone ids, not reader ids.
        for (AccReaderZone readerZone : dao.findIn("id", ids)) {
            // A missing zone becomes -1, so the in-list always carries two values.
            Integer fromId = readerZone.getAccZoneFrom() == null ? -1 : readerZone.getAccZoneFrom().getId();
            Integer toId = readerZone.getAccZoneTo() == null ? -1 : readerZone.getAccZoneTo().getId();
            // Adds the counts of person limits and occupancy rules on either zone; the first
            // reader zone with any reference aborts the whole check.
            int refs = dao.countByHql("select count(l.id) from AccPersonLimit l where l.accZone.id in (?)", new Object[] { new Integer[] { fromId, toId } })
                    + dao.countByHql("select count(o.id) from AccOccupancy o where o.accZone.id in (?)", new Object[] { new Integer[] { fromId, toId } });
            if (refs > 0) {
                throw new ZKBusinessException("${acc_readerZone_referenced}");
            }
        }
    }

    @Override
    @Transactional(readOnly = true)
    public String checkDevIssueVerify(int zoneId, String opType) {
        String hql = "select distinct rz.accReader.door.device from AccReaderZone rz where ";
        List<?> devs;
        // opType is matched case-insensitively; null or any other value queries both zone columns.
        if ("from".equalsIgnoreCase(opType)) {
            devs = dao.find(hql + "rz.accZoneFrom.id = ?", zoneId);
        } else if ("to".equalsIgnoreCase(opType)) {
            devs = dao.find(hql + "rz.accZoneTo.id = ?", zoneId);
        } else {
            devs = dao.find(hql + "rz.accZoneFrom.id = ? or rz.accZoneTo.id = ?", zoneId, zoneId);
        }
        return notVerifyingDevIds(devs);
    }

    @Override
    @Transactional(readOnly = true)
    public String getFilterReaderId() {
        return getReaderIdWithReaderZone();
    }

    @Override
    public void addReaders(String accReaderIds, AccReaderZone accReaderZone) {
        // The posted zones only supply ids; the persistent zones are loaded once and shared by
        // every reader in the list.
        Session session = dao.getSession();
        AccZone from = zone(session, accReaderZone.getAccZoneFrom());
        AccZone to = zone(session, accReaderZone.getAccZoneTo());
        // Ids with no reader are skipped silently.
        for (Integer readerId : BaseStringUtil.stringToList(accReaderIds)) {
            AccReader reader = (AccReader) session.get(AccReader.class, readerId);
            if (reader != null) {
                store(session, reader, from, to);
            }
        }
    }

    @Override
    public void edit(AccReaderZone accReaderZone) {
        Session session = dao.getSession();
        if (accReaderZone.getAccReader() == null || accReaderZone.getAccReader().getId() == null) {
            throw new ZKBusinessException("${common_prompt_selectObj}");
        }
        AccReader reader = (AccReader) session.get(AccReader.class, accReaderZone.getAccReader().getId());
        if (reader == null) {
            throw new ZKBusinessException("${common_prompt_exception_datanoexists}");
        }
        // If the edited row belonged to another reader, that row and its Redis key are removed
        // first, and the flush runs the delete before store queries and saves. The posted row id
        // is not reused: store updates the new reader's existing row, or creates one.
        if (accReaderZone.getId() != null) {
            AccReaderZone stored = dao.get(accReaderZone.getId());
            if (stored != null && !stored.getAccReader().getId().equals(reader.getId())) {
                AccRedisUtil.del(String.format(READER_DETAIL_KEY, stored.getAccReader().getId()));
                dao.delete(stored);
                dao.flush();
            }
        }
        store(session, reader, zone(session, accReaderZone.getAccZoneFrom()), zone(session, accReaderZone.getAccZoneTo()));
    }

    @Override
    public void del(String ids) {
        for (Integer id : BaseStringUtil.stringToList(ids)) {
            AccReaderZone readerZone = dao.get(id);
            if (readerZone != null) {
                if (readerZone.getAccReader() != null) {
                    // The reader's back reference is cleared so that the session does not keep the
                    // reader pointing at a deleted row.
                    AccRedisUtil.del(String.format(READER_DETAIL_KEY, readerZone.getAccReader().getId()));
                    readerZone.getAccReader().setAccReaderZone(null);
                }
                dao.delete(readerZone);
            }
        }
    }

    @Override
    @Transactional(readOnly = true)
    public JSONArray getAllJsonData() {
        JSONArray array = new JSONArray();
        try {
            // Sorted by ascending id. Zone keys are left out when a side is empty.
            for (AccReaderZone readerZone : dao.getAll("id", true)) {
                JSONObject json = new JSONObject();
                json.put("id", readerZone.getId());
                json.put("readerId", readerZone.getAccReader().getId());
                json.put("readerName", readerZone.getAccReader().getName());
                if (readerZone.getAccZoneFrom() != null) {
                    json.put("zoneFromId", readerZone.getAccZoneFrom().getId());
                    json.put("zoneFrom", readerZone.getAccZoneFrom().getName());
                }
                if (readerZone.getAccZoneTo() != null) {
                    json.put("zoneToId", readerZone.getAccZoneTo().getId());
                    json.put("zoneTo", readerZone.getAccZoneTo().getName());
                }
                array.put(json);
            }
        } catch (JSONException e) {
            throw new ZKBusinessException(e);
        }
        return array;
    }

    @Override
    @Transactional(readOnly = true)
    public String checkDevsVerify() {
        // Covers every device that has at least one reader with a reader zone.
        return notVerifyingDevIds(dao.find("select distinct rz.accReader.door.device from AccReaderZone rz"));
    }

    /** Creates or updates the reader zone of the reader and its Redis copy. */
    private void store(Session session, AccReader reader, AccZone from, AccZone to) {
        // At most one row exists per reader, so the existing row is updated in place. A new row is
        // created only when the reader has none.
        AccReaderZone readerZone = dao.findUniqueBy("accReader.id", reader.getId());
        if (readerZone == null) {
            readerZone = new AccReaderZone();
            readerZone.setAccReader(reader);
        }
        readerZone.setAccZoneFrom(from);
        readerZone.setAccZoneTo(to);
        dao.save(readerZone);
        reader.setAccReaderZone(readerZone);
        String key = String.format(READER_DETAIL_KEY, reader.getId());
        // Without a "to" zone the Redis entry is removed, even though the row keeps its "from"
        // zone.
        if (to == null) {
            AccRedisUtil.del(key);
            return;
        }
        try {
            JSONObject detail = new JSONObject();
            // Ids are stored as strings and a missing "from" becomes an empty string, e.g.
            // {"FROM":"2","TO":"5"} or {"FROM":"","TO":"5"}.
            detail.put("FROM", from == null ? "" : String.valueOf(from.getId()));
            detail.put("TO", String.valueOf(to.getId()));
            AccRedisUtil.setJson(key, detail);
        } catch (JSONException e) {
            throw new ZKBusinessException(e);
        }
    }

    /**
     * Null when the posted zone or its id is missing, which clears that side of the reader zone.
     */
    private static AccZone zone(Session session, AccZone formZone) {
        if (formZone == null || formZone.getId() == null) {
            return null;
        }
        return (AccZone) session.get(AccZone.class, formZone.getId());
    }

    /** Ids of the devices that do not verify in the background (option AutoServerMode). */
    private String notVerifyingDevIds(Collection<?> devs) {
        // Keeps query order and drops duplicates. The result is an empty string when no devices
        // are given or every device passes the check.
        Set<Integer> ids = new LinkedHashSet<Integer>();
        for (Object obj : devs) {
            AccDevice dev = (AccDevice) obj;
            if (!accDeviceOptionBiz.isSupportFun(dev.getSn(), "AutoServerMode")) {
                ids.add(dev.getId());
            }
        }
        return StringUtils.join(ids, ",");
    }
}
