/*
 * Tracks which people are currently inside access-control zones and keeps that record in step
 * across Redis, the database and the LED displays. Swipe events enter through
 * updatePersonInsideData or rtUpdatePersonInsideData. These build AccZonePerson rows from the
 * reader, the person and the zone, then queue them in Redis with AccRedisHandle.putAccZonePerson.
 * saveAccZonePersonToDB later drains that queue into the table and passes the batch to the LED
 * sender. addPerson and delPerson change the table directly, and delPerson also resets each
 * removed person's global anti-passback state. The counting and listing methods hand off to
 * IAccZonePersonDao.
 */
package com.zk.acc.biz.impl;

import com.zk.acc.biz.IAccReaderBiz;
import com.zk.acc.biz.IAccZoneBiz;
import com.zk.acc.biz.IAccZonePersonBiz;
import com.zk.acc.dao.IAccZonePersonDao;
import com.zk.acc.entity.AccReader;
import com.zk.acc.entity.AccTransaction;
import com.zk.acc.entity.AccZone;
import com.zk.acc.entity.AccZonePerson;
import com.zk.acc.innerinvoke.AccLedInnerInvokeAbstract;
import com.zk.acc.redis.IAccGlobalApbStore;
import com.zk.acc.util.AccRedisHandle;
import com.zk.acc.util.AccRedisUtil;
import com.zk.base.util.BaseStringUtil;
import com.zk.base.util.JSONObjectUtil;
import com.zk.common.biz.generic.BaseBiz;
import com.zk.common.util.PageUtil;
import com.zk.common.util.Validator;
import com.zk.pers.biz.IPersPersonBiz;
import com.zk.pers.entity.PersPerson;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring service bean for zone occupancy; persistence goes through the inherited dao and the
 * BaseBiz save, merge and delete methods.
 */
@Service
public class AccZonePersonBiz extends BaseBiz<AccZonePerson, IAccZonePersonDao> implements IAccZonePersonBiz {

    private static Logger logger = Logger.getLogger(AccZonePersonBiz.class);

    @Autowired
    private IAccZoneBiz accZoneBiz;
    @Autowired
    private IPersPersonBiz persPersonBiz;
    @Autowired
    private IAccReaderBiz accReaderBiz;

    /**
     * Receives the affected zone-person list after a save or add, and null after a delete.
     */
    @Autowired
    private AccLedInnerInvokeAbstract accLedInnerInvoke;

    /**
     * Holds per-pin global anti-passback state, which is cleared when a person is removed from the
     * zone table.
     */
    @Autowired
    private IAccGlobalApbStore accGlobalApbStore;

    @Override
    public List<?> getZonePersonByZoneId(int zoneId) {
        return dao.getZonePersonByZoneId(zoneId);
    }

    /**
     * Works through the pending rows in one of three ways. A row whose zone name equals the
     * localized "outside" label is deleted. A row with a last access time is merged. A row with
     * neither is skipped, but it is still counted in the size passed to the queue removal.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void saveAccZonePersonToDB() {
        List<AccZonePerson> accZonePersonList = AccRedisHandle.getAccZonePersonData();
        if (Validator.isNotNull(accZonePersonList)) {
            try {
                for (AccZonePerson accZonePerson : accZonePersonList) {
                    // The zone name is compared with the translated text of ${acc_zone_outside},
                    // so a person who has left every zone is removed from the table instead of
                    // being stored there.
                    if (PageUtil.i18n("${acc_zone_outside}").equals(accZonePerson.getZoneName())) {
                        super.delete(accZonePerson);
                        continue;
                    }
                    if (null != accZonePerson.getLastAccessTime())
                        super.merge(accZonePerson);
                }
                // Taken off the queue once saved; after a failure they stay queued for the next run.
                AccRedisHandle.removeTransactionRecord(AccRedisHandle.ACC_ZONE_PERSON_TO_DB, accZonePersonList.size());
                //当人员通过刷卡或投票在区域内，将该人员信息发送到led
                accLedInnerInvoke.sendDataToLed(accZonePersonList);
            } catch (Exception e) {
                // Any exception ends the loop, skips both the queue removal and the LED push, and
                // is only logged, so earlier merges in the same batch are not undone here.
                logger.error("Save accZonePerson failed", e);
            }
        }
    }

    /**
     * Builds one row per pin for toZone, stamped with the current server time, and queues the rows
     * in Redis without writing to the database. A null toZone does nothing. toZone must parse as
     * an integer, or a NumberFormatException is thrown.
     */
    @Override
    public void updatePersonInsideData(String toZone, String[] pinArray, Integer readerId, String cardNo) {
        List<AccZonePerson> accZonePersonList = new ArrayList<AccZonePerson>();
        if (Validator.isNotNull(toZone)) {
            AccZone accZone = accZoneBiz.get(Integer.parseInt(toZone));
            for (String pin : pinArray) {
                AccZonePerson accZonePerson = new AccZonePerson();
                // The person found by pin and its department are dereferenced without a check, so
                // each pin must belong to an existing person who has a department.
                PersPerson person = persPersonBiz.findUniqueBy("pin", pin);
                // The same readerId is looked up again for every pin, and every row gets that
                // reader's name.
                AccReader accReader = accReaderBiz.get(readerId);
                accZonePerson.setLastAccessReader(accReader.getName());
                accZonePerson.setLastAccessTime(new Timestamp(new Date().getTime()));
                accZonePerson.setCardNo(cardNo);
                accZonePerson.setPersonName(StringUtils.isNotBlank(person.getName()) ? person.getName() : "");
                accZonePerson.setLastName(StringUtils.isNotBlank(person.getLastName()) ? person.getLastName() : "");
                accZonePerson.setPin(pin);
                accZonePerson.setDeptId(person.getDept().getId());
                accZonePerson.setDeptName(person.getDept().getName());
                accZonePerson.setZoneId(accZone.getId());
                accZonePerson.setZoneName(accZone.getName());
                accZonePersonList.add(accZonePerson);
            }
            AccRedisHandle.putAccZonePerson(accZonePersonList);
        }
    }

    /**
     * Turns DAO rows of [zoneId, count] into JSON objects, for example [[3, 5]] becomes
     * [{"zoneId":3,"personCount":5}]. When there are no rows it returns null instead of an empty
     * array, so callers must check for null.
     */
    @Override
    public JSONArray getAllZonePersonCount() {
        JSONArray personCountArray = new JSONArray();
        try {
            JSONObject tempObj;
            List<Object[]> countList = dao.getAllZonePersonCount();
            if (countList.size() == 0) {
                personCountArray = null;
            } else {
                for (Object[] personCount : countList) {
                    tempObj = new JSONObject();
                    tempObj.put("zoneId", personCount[0]);
                    tempObj.put("personCount", personCount[1]);
                    personCountArray.put(tempObj);
                }
            }
            return personCountArray;
        } catch (JSONException e) {
            // JSONException is checked, so it is wrapped to keep the interface method free of a
            // throws clause.
            throw new RuntimeException(e);
        }
    }

    @Override
    public Integer getPersonCountByZoneId(String zoneIds) {
        return dao.getPersonCountByZoneId(zoneIds);
    }

    @Override
    public Integer getDeptPersonCountByZoneId(String zoneIds,String deptIds) {
        return dao.getDeptPersonCountByZoneId(zoneIds,deptIds);
    }

    /**
     * pins is a comma-separated list: "1001,1002" is split into two values for findIn. Pins with
     * no row are ignored and get no anti-passback reset. The reset runs after the delete and the
     * LED push, for each row that was found.
     */
    @Override
    public void delPerson(String pins) {
        List<AccZonePerson> personList = dao.findIn("pin", pins.split(","));
        super.delete(personList);
        //人员由区域转移到区域外，将该人员信息发送到led
        accLedInnerInvoke.sendDataToLed(null);
        for (AccZonePerson person : personList) {
            accGlobalApbStore.resetPersonGAPB(person.getPin());
        }
    }

    @Override
    public List<Object[]> getZonePersons() {
        // Returns one row per zone other than those with code '1', as [zone name, number of pins].
        // The left join gives an empty zone a count of 0. Grouping by id as well as name keeps two
        // zones with the same name apart.
        String sql = "select acc_zone.name, count(acc_zone_person.pin) from acc_zone left join acc_zone_person on acc_zone.id = acc_zone_person.zone_id where acc_zone.code != '1' group by acc_zone.name,acc_zone.id";
        List<Object[]> list = dao.findBySQL(sql);
        return list;
    }

    @Override
    public List<Integer> getPersonIdInZone() {
        return dao.getPersonIdInZone();
    }


    /**
     * Unlike the swipe paths, this saves each row straight away with dao.save instead of queuing
     * it in Redis. It uses the caller's lastAccessTime and sets no card number. The whole saved
     * list then goes to the LED sender.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void addPerson(String personIds, Integer zoneId, Integer lastAccessReaderId, Timestamp lastAccessTime) {
        List<PersPerson> personList = persPersonBiz.findIn("id", BaseStringUtil.stringToList(personIds));
        AccReader accReader = accReaderBiz.get(lastAccessReaderId);
        AccZone accZone = accZoneBiz.get(zoneId);
        List<AccZonePerson> accZonePersonList = new ArrayList<AccZonePerson>();
        for (PersPerson person : personList) {
            AccZonePerson accZonePerson = new AccZonePerson();
            accZonePerson.setLastAccessReader(accReader.getName());
            accZonePerson.setLastAccessTime(lastAccessTime);
            accZonePerson.setPersonName(StringUtils.isNotBlank(person.getName()) ? person.getName() : "");
            accZonePerson.setLastName(StringUtils.isNotBlank(person.getLastName()) ? person.getLastName() : "");
            accZonePerson.setPin(person.getPin());
            accZonePerson.setDeptId(person.getDept().getId());
            accZonePerson.setDeptName(person.getDept().getName());
            accZonePerson.setZoneId(accZone.getId());
            accZonePerson.setZoneName(accZone.getName());
            dao.save(accZonePerson);
            accZonePersonList.add(accZonePerson);
        }
        accLedInnerInvoke.sendDataToLed(accZonePersonList);

    }

    /**
     * Looks up the reader by the event's door id and reader state, then reads that reader's cached
     * detail from Redis. For reader id 7 the key is "READER_7_DETAIL", and its TO value is the
     * destination zone. The method returns without change when there is no reader or no cached
     * detail.
     */
    @Override
    public void rtUpdatePersonInsideData(AccTransaction accTransaction) {
        AccReader accReader = accReaderBiz.findUniqueByProperties(
                new String[]{"door.id", "readerState"},
                new Object[]{accTransaction.getEventPointId(), accTransaction.getReaderState()});
        if (accReader == null)
            return;
        JSONObject readerDetailJson = AccRedisUtil.getJson(String.format("READER_%s_DETAIL", accReader.getId()));
        if (readerDetailJson == null || readerDetailJson.length() <= 0)
            return;
        // TO must be present and numeric, because its string form goes straight into
        // Integer.parseInt.
        Integer toZone = Integer.parseInt(JSONObjectUtil.getFromJson(readerDetailJson, "TO").toString());
        if (Validator.isNotNull(toZone)) {
            List<AccZonePerson> accZonePersonList = new ArrayList<AccZonePerson>();
            AccZone accZone = accZoneBiz.get(toZone);
            // An existing row for the pin is reused and updated, so each pin keeps a single zone
            // record.
            AccZonePerson accZonePerson = dao.findUniqueBy("pin", accTransaction.getPin());
            if (accZonePerson != null) {
                // 推送事件时，交易事件里的时间 diff 内存中刷卡的时间
                if (accTransaction.getEventTime().before(accZonePerson.getLastAccessTime())) {
                    return;
                }
            } else {
                accZonePerson = new AccZonePerson();
            }

            PersPerson person = persPersonBiz.findUniqueBy("pin", accTransaction.getPin());
            accZonePerson.setLastAccessReader(accReader.getName());
            accZonePerson.setLastAccessTime(accTransaction.getEventTime());
            accZonePerson.setCardNo(accTransaction.getCardNo());
            accZonePerson.setPersonName(StringUtils.isNotBlank(person.getName()) ? person.getName() : "");
            accZonePerson.setLastName(StringUtils.isNotBlank(person.getLastName()) ? person.getLastName() : "");
            accZonePerson.setPin(accTransaction.getPin());
            accZonePerson.setDeptId(person.getDept().getId());
            accZonePerson.setDeptName(person.getDept().getName());
            accZonePerson.setZoneId(accZone.getId());
            accZonePerson.setZoneName(accZone.getName());
            accZonePersonList.add(accZonePerson);
            // The list always holds exactly one row at this point, so the Redis put always runs.
            if (accZonePersonList.size() > 0) {
                AccRedisHandle.putAccZonePerson(accZonePersonList);
            }
        }
    }

}
