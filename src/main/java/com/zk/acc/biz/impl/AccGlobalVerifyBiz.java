/*
 * checkBackgroundVerifyLevel runs one request. It finds the door by serial number and door number
 * and the person by pin or card, checks permission, then the global interlock, then the zone
 * rules, and builds the reply. Refusals set by helpers or by IAccOccupancyBiz reach the reply
 * through the thread-local event number, which is reset at the start and removed in finally. When
 * the zone check allows a pass, it records the zone the pin entered and, for persons under limits,
 * the first-pass time and the pass count. delAdvanceDataFromCache drops the cached reader details
 * of a device.
 */
package com.zk.acc.biz.impl;

import com.zk.acc.bean.AccGlobalVerifyBean;
import com.zk.acc.biz.IAccDeviceOptionBiz;
import com.zk.acc.biz.IAccGlobalVerifyBiz;
import com.zk.acc.biz.IAccOccupancyBiz;
import com.zk.acc.biz.IAccZonePersonBiz;
import com.zk.acc.dao.IAccDoorDao;
import com.zk.acc.entity.AccDevice;
import com.zk.acc.entity.AccDoor;
import com.zk.acc.entity.AccLevel;
import com.zk.acc.entity.AccPerson;
import com.zk.acc.entity.AccPersonLimit;
import com.zk.acc.entity.AccReader;
import com.zk.acc.entity.AccReaderZone;
import com.zk.acc.entity.AccTimeSeg;
import com.zk.acc.redis.AccGlobalApbStore;
import com.zk.acc.redis.IAccGlobalInterlockStore;
import com.zk.acc.util.AccConstUtil;
import com.zk.acc.util.AccRedisUtil;
import com.zk.common.exception.ZKBusinessException;
import com.zk.common.util.PageUtil;
import com.zk.common.util.Redis;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Background verification: a device set to verify in the background (AutoServerMode) asks the
 * server whether a person who verified at one of its readers may pass. The person (by pin, else
 * by card number) must have an access level on the door whose time segment covers the moment,
 * be enabled and within his validity period; then the zone rules of the reader apply (person
 * limits, occupancy, global anti-passback) and the global interlocks of the door.
 * <p>
 * Reply: {"retValue": "TRUE"|"FALSE", "eventNo": 0 or the event of the refusal, "description",
 * "sn", "pin", "cardno", "eventaddr", "inoutstate"}. Refusal events (AccConstUtil.ACC_ADVANCE_VALID):
 * {@value #EVENT_NO_PERMISSION} no permission, {@value #EVENT_PERSON_LIMIT} person limit reached,
 * 502 zone occupancy (set by IAccOccupancyBiz), {@value #EVENT_GLOBAL_INTERLOCK} another door of
 * a global interlock is open, {@value #EVENT_GLOBAL_APB} global anti-passback.
 * <p>
 * Person limit state: "AVAILABILITY_PERSON_&lt;accPersonId&gt;_ZONE_&lt;zoneId&gt;_COUNT" (passes)
 * and "..._DATE" (first pass, ms); global anti-passback state: the zone each pin last entered, in
 * the hash AccGlobalApbStore.PERSON_STATE_KEY.
 */
@Service
@Transactional
public class AccGlobalVerifyBiz implements IAccGlobalVerifyBiz {

    private static Logger logger = Logger.getLogger(AccGlobalVerifyBiz.class);

    public static final int EVENT_NO_PERMISSION = 500;
    public static final int EVENT_PERSON_LIMIT = 501;
    public static final int EVENT_GLOBAL_INTERLOCK = 503;
    public static final int EVENT_GLOBAL_APB = 504;

    /** Event of the refusal of the check running on this thread, 0 when none. */
    private static final ThreadLocal<Integer> LOCAL_EVENT_NO = new ThreadLocal<Integer>();

    @Autowired
    private IAccDoorDao accDoorDao;
    @Autowired
    private IAccOccupancyBiz accOccupancyBiz;
    @Autowired
    private IAccZonePersonBiz accZonePersonBiz;
    @Autowired
    private IAccGlobalInterlockStore accGlobalInterlockStore;
    @Autowired
    private IAccDeviceOptionBiz accDeviceOptionBiz;

    /** Records the event of a refusal for the verification running on this thread. */
    public static void setLocalEventNo(int eventNo) {
        // The value only reaches a reply when set on the thread running
        // checkBackgroundVerifyLevel, between its reset and its remove.
        LOCAL_EVENT_NO.set(eventNo);
    }

    @SuppressWarnings("unchecked")
    @Override
    public JSONObject checkBackgroundVerifyLevel(AccGlobalVerifyBean bean) {
        // The reset keeps a refusal left by an earlier request on the same thread out of this
        // reply.
        LOCAL_EVENT_NO.set(0);
        try {
            boolean pass = false;
            AccDoor door = null;
            AccPerson person = null;
            // Only the first matching door is used; with no door the person is not looked up and
            // the answer is event 500.
            List<AccDoor> doors = accDoorDao.find("from AccDoor d where d.device.sn = ? and d.doorNo = ?", bean.getSn(),
                    bean.getEventAddr());
            if (!doors.isEmpty()) {
                door = doors.get(0);
                person = findPerson(bean);
            }
            // A missing door, an unknown person and a failed permission check all give the same
            // event 500.
            if (door == null || person == null || !hasPermission(person, door)) {
                setLocalEventNo(EVENT_NO_PERMISSION);
            } else {
                // The interlock is checked first, and the zone rules run only if it holds, so a
                // refused interlock writes no zone state.
                pass = checkGlobalInterlock(door) && checkZoneRules(person, door, bean.getReaderState());
            }
            // A refusal for which no helper set an event leaves 0 here, and the description is
            // then looked up under 0.
            int eventNo = pass ? 0 : LOCAL_EVENT_NO.get();
            JSONObject ret = new JSONObject();
            ret.put("retValue", pass ? "TRUE" : "FALSE");
            ret.put("eventNo", eventNo);
            ret.put("description", pass ? "" : PageUtil.i18n(AccConstUtil.ACC_ADVANCE_VALID.get(eventNo)));
            ret.put("sn", bean.getSn());
            // The found person's pin replaces the request's, so a card-only request is answered
            // with a pin; null request fields become empty strings.
            ret.put("pin", person != null ? person.getPerson().getPin() : StringUtils.defaultString(bean.getPin()));
            ret.put("cardno", StringUtils.defaultString(bean.getCardNo()));
            ret.put("eventaddr", bean.getEventAddr());
            ret.put("inoutstate", bean.getReaderState());
            return ret;
        } catch (JSONException e) {
            // A JSONException from put is rethrown unchecked.
            throw new ZKBusinessException(e);
        } finally {
            // remove in finally ends the value with the request, even when an exception escapes.
            LOCAL_EVENT_NO.remove();
        }
    }

    @Override
    public void delAdvanceDataFromCache(AccDevice dev) {
        // The query runs through the door DAO but selects the readers of every door of the device.
        List<?> readerIds = accDoorDao.find("select r.id from AccReader r where r.door.device.id = ?", dev.getId());
        for (Object readerId : readerIds) {
            // There is one cache key per reader, formatted from READER_DETAIL_KEY with the reader
            // id.
            AccRedisUtil.del(String.format(AccReaderZoneBiz.READER_DETAIL_KEY, readerId));
        }
    }

    @SuppressWarnings("unchecked")
    private AccPerson findPerson(AccGlobalVerifyBean bean) {
        List<AccPerson> persons = new ArrayList<AccPerson>();
        // The pin lookup comes first; the card lookup runs only when the pin is blank or matches
        // no one.
        if (StringUtils.isNotBlank(bean.getPin())) {
            persons = accDoorDao.find("from AccPerson p where p.person.pin = ?", bean.getPin());
        }
        if (persons.isEmpty() && StringUtils.isNotBlank(bean.getCardNo())) {
            persons = accDoorDao.find("select p from AccPerson p, PersCard c where c.person.id = p.person.id and c.cardNo = ?",
                    bean.getCardNo());
        }
        // When there are several matches, the first one returned is used.
        return persons.isEmpty() ? null : persons.get(0);
    }

    /** Enabled, within the validity period, and a level on the door whose time segment is active. */
    @SuppressWarnings("unchecked")
    private boolean hasPermission(AccPerson person, AccDoor door) {
        Date now = new Date();
        // A null disabled flag counts as enabled.
        if (Boolean.TRUE.equals(person.getDisabled())) {
            return false;
        }
        // Validity is checked only when IsSetValidTime is true; a null start or end leaves that
        // side open.
        if (Boolean.TRUE.equals(person.getIsSetValidTime())
                && ((person.getStartTime() != null && now.before(person.getStartTime()))
                        || (person.getEndTime() != null && now.after(person.getEndTime())))) {
            return false;
        }
        // A door with an active time segment refuses outside it before any level is queried.
        if (door.getActiveTimeSeg() != null && !isActive(door.getActiveTimeSeg(), now)) {
            return false;
        }
        List<AccLevel> levels = accDoorDao.find("select l from AccPerson p join p.accLevelSet l join l.accDoorSet d"
                + " where p.id = ? and d.id = ?", person.getId(), door.getId());
        for (AccLevel level : levels) {
            // A level without a time segment allows at any time; one active level is enough.
            if (level.getTimeSeg() == null || isActive(level.getTimeSeg(), now)) {
                return true;
            }
        }
        return false;
    }

    /** Person limits, occupancy and global anti-passback of the zone the reader leads into. */
    @SuppressWarnings("unchecked")
    private boolean checkZoneRules(AccPerson person, AccDoor door, Short readerState) {
        AccReaderZone readerZone = null;
        // With a reader state, the first reader in that state that has a zone is taken; a null
        // state takes the first reader with any zone.
        for (AccReader reader : door.getAccReaderList()) {
            if (readerState == null || readerState.equals(reader.getReaderState())) {
                readerZone = reader.getAccReaderZone();
                if (readerZone != null) {
                    break;
                }
            }
        }
        // With no reader zone or no target zone there is nothing to enforce, and the pass is
        // allowed.
        if (readerZone == null || readerZone.getAccZoneTo() == null) {
            return true;
        }
        Integer toZone = readerZone.getAccZoneTo().getId();
        Integer fromZone = readerZone.getAccZoneFrom() == null ? null : readerZone.getAccZoneFrom().getId();
        String pin = person.getPerson().getPin();

        List<AccPersonLimit> limits = accDoorDao.find("select l from AccPersonLimit l join l.accPersonSet p"
                + " where l.accZone.id = ? and p.id = ?", toZone, person.getId());
        for (AccPersonLimit limit : limits) {
            // Every limit must hold; the first failing one refuses with 501.
            if (!withinLimit(limit, person.getId(), toZone)) {
                setLocalEventNo(EVENT_PERSON_LIMIT);
                return false;
            }
        }

        // Current persons of both zones go to the occupancy check; a missing from-zone gives an
        // empty list and the id string "null".
        List<?> toPersons = accZonePersonBiz.findBy("zoneId", toZone);
        List<?> fromPersons = fromZone == null ? new ArrayList<Object>() : accZonePersonBiz.findBy("zoneId", fromZone);
        // On refusal the occupancy service sets its own event.
        if (!accOccupancyBiz.checkOccupancyControl(toPersons, fromPersons, String.valueOf(toZone), String.valueOf(fromZone))) {
            return false;
        }

        // The pass is refused only when the pin's last recorded zone equals the target zone; a
        // null IsObeyGapb is treated as obeying.
        String lastZone = Redis.getInstance().hget(AccGlobalApbStore.PERSON_STATE_KEY, pin);
        if (!Boolean.FALSE.equals(person.getIsObeyGapb()) && String.valueOf(toZone).equals(lastZone)) {
            setLocalEventNo(EVENT_GLOBAL_APB);
            return false;
        }

        // The pass is allowed: its state is recorded.
        Redis.getInstance().hset(AccGlobalApbStore.PERSON_STATE_KEY, pin, String.valueOf(toZone));
        // Passes are counted only for persons under some limit in this zone, and only after every
        // check has allowed the pass.
        if (!limits.isEmpty()) {
            countPass(person.getId(), toZone);
        }
        return true;
    }

    /** False when another door of a global interlock group of the door is open. */
    private boolean checkGlobalInterlock(AccDoor door) {
        String doorId = String.valueOf(door.getId());
        List<Integer> otherDoorIds = new ArrayList<Integer>();
        for (String entry : accGlobalInterlockStore.getGlobalInterLockGroup()) {
            // Only the text after the first '#' is read, as comma-separated door ids; entries
            // without '#' are skipped.
            String[] parts = entry.split("#");
            if (parts.length < 2) {
                continue;
            }
            List<String> ids = new ArrayList<String>();
            for (String id : parts[1].split(",")) {
                ids.add(id.trim());
            }
            if (ids.contains(doorId)) {
                for (String id : ids) {
                    // This collects the other doors of every group holding this door; for example,
                    // "g#3,5,8" for door 5 adds 3 and 8.
                    if (!id.equals(doorId) && StringUtils.isNumeric(id) && id.length() > 0) {
                        otherDoorIds.add(Integer.valueOf(id));
                    }
                }
            }
        }
        if (otherDoorIds.isEmpty()) {
            return true;
        }
        // A new builder is made for each check to read the live state of each other door.
        AccRTStateBuilder builder = new AccRTStateBuilder(accDeviceOptionBiz);
        try {
            for (AccDoor other : accDoorDao.findIn("id", otherDoorIds)) {
                // A sensor value of "2" refuses; any other value, or a missing one, allows.
                if ("2".equals(builder.doorState(other).optString("sensor"))) {
                    setLocalEventNo(EVENT_GLOBAL_INTERLOCK);
                    return false;
                }
            }
        } catch (JSONException e) {
            // A JSONException while reading states is logged, and the door is allowed.
            logger.error("global interlock state of door " + doorId, e);
        }
        return true;
    }

    private static boolean withinLimit(AccPersonLimit limit, Integer personId, Integer zoneId) {
        // A null valid type counts as 0; types other than 1, 2 and 3 impose nothing.
        short type = limit.getValidType() == null ? 0 : limit.getValidType().shortValue();
        String prefix = String.format("AVAILABILITY_PERSON_%s_ZONE_%s", personId, zoneId);
        if (type == 1) {
            // Type 1 allows until the valid date has passed; a null date never expires.
            return limit.getValidDate() == null || !new Date().after(limit.getValidDate());
        } else if (type == 2) {
            String first = AccRedisUtil.get(prefix + "_DATE");
            if (first == null || limit.getValidDays() == null) {
                return true;
            }
            // Type 2 counts whole days since the first pass; a first pass 36 hours ago gives 1,
            // which is allowed with ValidDays 2 and refused with 1.
            long days = (System.currentTimeMillis() - Long.parseLong(first)) / (24L * 60 * 60 * 1000);
            return days < limit.getValidDays();
        } else if (type == 3) {
            String count = AccRedisUtil.get(prefix + "_COUNT");
            // Type 3 allows while the pass count is below ValidTimes; no count yet means no pass
            // has been recorded.
            return limit.getValidTimes() == null || count == null || Integer.parseInt(count) < limit.getValidTimes();
        }
        return true;
    }

    private static void countPass(Integer personId, Integer zoneId) {
        String prefix = String.format("AVAILABILITY_PERSON_%s_ZONE_%s", personId, zoneId);
        // The first-pass time is written once and then kept, so type 2 counts from the first
        // allowed pass.
        if (AccRedisUtil.get(prefix + "_DATE") == null) {
            AccRedisUtil.set(prefix + "_DATE", String.valueOf(System.currentTimeMillis()));
        }
        // Redis INCR creates a missing counter at 1.
        Redis.getInstance().incr(prefix + "_COUNT");
    }

    /** True when the moment lies in one of the intervals "HH:mm-HH:mm;..." of its day. */
    static boolean isActive(AccTimeSeg timeSeg, Date date) {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        String intervals;
        // Calendar uses the JVM default time zone; Saturday is reached through default.
        switch (cal.get(Calendar.DAY_OF_WEEK)) {
        case Calendar.SUNDAY:
            intervals = timeSeg.getSunday();
            break;
        case Calendar.MONDAY:
            intervals = timeSeg.getMonday();
            break;
        case Calendar.TUESDAY:
            intervals = timeSeg.getTuesday();
            break;
        case Calendar.WEDNESDAY:
            intervals = timeSeg.getWednesday();
            break;
        case Calendar.THURSDAY:
            intervals = timeSeg.getThursday();
            break;
        case Calendar.FRIDAY:
            intervals = timeSeg.getFriday();
            break;
        default:
            intervals = timeSeg.getSaturday();
            break;
        }
        // Minute of the day; for example, 13:45 gives 825.
        int minute = cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
        for (String interval : StringUtils.split(StringUtils.defaultString(intervals), ";")) {
            String[] ends = interval.trim().split("-");
            if (ends.length != 2) {
                continue;
            }
            int start = minutes(ends[0]);
            int end = minutes(ends[1]);
            // Both ends are inclusive, and an interval whose end is not after its start never
            // matches, so "22:00-06:00" is ignored; "08:00-12:00" covers 480 to 720.
            if (start >= 0 && end > start && minute >= start && minute <= end) {
                return true;
            }
        }
        return false;
    }

    private static int minutes(String hhmm) {
        String[] parts = hhmm.trim().split(":");
        // Both parts must be non-empty digit strings, so "8:5" gives 485, but "08" or "-1:00" give
        // -1.
        if (parts.length != 2 || !StringUtils.isNumeric(parts[0]) || !StringUtils.isNumeric(parts[1])
                || parts[0].length() == 0 || parts[1].length() == 0) {
            return -1;
        }
        return Integer.parseInt(parts[0]) * 60 + Integer.parseInt(parts[1]);
    }
}
