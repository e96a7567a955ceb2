/*
 * Stores person limits and the persons bound to them, and answers the lookups the limit pages
 * need. edit saves a new limit or copies form values onto the stored one. addPerson and delPerson
 * change the person set of an existing limit inside the surrounding transaction. The read-only
 * queries list limits of zones, limits left to choose, limited person ids and zone names reached
 * through readers. Id lists arrive as comma-separated strings and are parsed with
 * BaseStringUtil.stringToList.
 */
package com.zk.acc.biz.impl;

import com.zk.acc.biz.IAccPersonLimitBiz;
import com.zk.acc.dao.IAccPersonLimitDao;
import com.zk.acc.entity.AccPerson;
import com.zk.acc.entity.AccPersonLimit;
import com.zk.acc.entity.AccZone;
import com.zk.base.util.BaseStringUtil;
import com.zk.common.biz.generic.BaseBiz;
import com.zk.common.exception.ZKBusinessException;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Person limits of zones: the persons of a limit may enter its zone until a date (validType 1),
 * for a number of days from their first entry (2) or a number of times (3). The background
 * verification (AccGlobalVerifyBiz) applies them.
 */
@Service
@Transactional
public class AccPersonLimitBiz extends BaseBiz<AccPersonLimit, IAccPersonLimitDao> implements IAccPersonLimitBiz {

    /** Stores the form's values; an existing limit keeps its persons. */
    @Override
    public void edit(AccPersonLimit accPersonLimit) {
        // A zone without an id is dropped, so the limit is stored with no zone rather than with a
        // zone object that has no row.
        if (accPersonLimit.getAccZone() != null && accPersonLimit.getAccZone().getId() == null) {
            accPersonLimit.setAccZone(null);
        }
        if (accPersonLimit.getId() == null) {
            dao.save(accPersonLimit);
            return;
        }
        // Values are copied onto the loaded entity and no save call follows, so the copied values
        // are written through the session when the transaction commits.
        AccPersonLimit stored = dao.get(accPersonLimit.getId());
        if (stored == null) {
            throw new ZKBusinessException("${common_prompt_exception_datanoexists}");
        }
        stored.setName(accPersonLimit.getName());
        stored.setRemark(accPersonLimit.getRemark());
        // The zone is fetched from the session by id so the limit points at a persistent zone, not
        // at the form's zone object.
        stored.setAccZone(accPersonLimit.getAccZone() == null ? null
                : (AccZone) dao.getSession().get(AccZone.class, accPersonLimit.getAccZone().getId()));
        stored.setValidType(accPersonLimit.getValidType());
        stored.setValidDate(accPersonLimit.getValidDate());
        stored.setValidDays(accPersonLimit.getValidDays());
        stored.setValidTimes(accPersonLimit.getValidTimes());
    }

    @SuppressWarnings("unchecked")
    @Override
    public void addPerson(AccPersonLimit accPersonLimit, String personIds, String deptIds) {
        // Persons can only be added to a limit that is already stored; a limit that is new or not
        // found is rejected.
        AccPersonLimit limit = accPersonLimit.getId() == null ? null : dao.get(accPersonLimit.getId());
        if (limit == null) {
            throw new ZKBusinessException("${common_prompt_exception_datanoexists}");
        }
        List<Integer> ids = BaseStringUtil.stringToList(personIds);
        // An empty person id string skips its query, and so does an empty department string, so
        // either selection may be used alone.
        if (!ids.isEmpty()) {
            limit.getAccPersonSet().addAll((List<AccPerson>) dao.find("from AccPerson p where p.id in (?)", ids));
        }
        List<Integer> depts = BaseStringUtil.stringToList(deptIds);
        if (!depts.isEmpty()) {
            // Department selection picks every access person whose person record belongs to one of
            // the departments.
            limit.getAccPersonSet().addAll((List<AccPerson>) dao.find("from AccPerson p where p.person.dept.id in (?)", depts));
        }
    }

    @Override
    public void delPerson(String ruleId, String personIds) {
        // A blank or unknown rule id does nothing; a rule id that is not a number makes
        // Integer.valueOf throw a NumberFormatException.
        AccPersonLimit limit = StringUtils.isBlank(ruleId) ? null : dao.get(Integer.valueOf(ruleId.trim()));
        if (limit == null) {
            return;
        }
        List<Integer> ids = BaseStringUtil.stringToList(personIds);
        // Removal goes through the iterator so the set can change while it is walked, without a
        // ConcurrentModificationException.
        for (Iterator<AccPerson> it = limit.getAccPersonSet().iterator(); it.hasNext();) {
            if (ids.contains(it.next().getId())) {
                it.remove();
            }
        }
    }

    /**
     * Limits set on the zones zoneId and tempZoneId other than the limit ruleId (ids as numbers,
     * "0" or blank for none); the list can be added to.
     */
    @Override
    @Transactional(readOnly = true)
    public List<Object> getAccPersonId(String zoneId, String ruleId, String tempZoneId) {
        // Both zone strings are merged into one list, and the 0 that stands for no zone is taken
        // out before the query.
        List<Integer> zoneIds = new ArrayList<Integer>();
        zoneIds.addAll(BaseStringUtil.stringToList(zoneId));
        zoneIds.addAll(BaseStringUtil.stringToList(tempZoneId));
        zoneIds.remove(Integer.valueOf(0));
        List<Object> ids = new ArrayList<Object>();
        if (zoneIds.isEmpty()) {
            return ids;
        }
        List<Integer> ruleIds = BaseStringUtil.stringToList(ruleId);
        // With no rule id, 0 is compared against. Example: zoneId "3", tempZoneId "0" and ruleId
        // "7" give the ids of zone 3's limits other than limit 7.
        int ownId = ruleIds.isEmpty() ? 0 : ruleIds.get(0);
        ids.addAll(dao.find("select l.id from AccPersonLimit l where l.accZone.id in (?) and l.id <> ?", zoneIds, ownId));
        return ids;
    }

    @Override
    @Transactional(readOnly = true)
    public List<?> getPersonLimitByLimitId(List<Object> personLimitIdList) {
        List<Integer> ids = new ArrayList<Integer>();
        for (Object id : personLimitIdList) {
            // An id is kept only when its trimmed text is all digits and not empty, because
            // isNumeric alone accepts an empty string; nulls and other values are skipped.
            if (id != null && StringUtils.isNumeric(id.toString().trim()) && id.toString().trim().length() > 0) {
                ids.add(Integer.valueOf(id.toString().trim()));
            }
        }
        // With nothing to exclude, getAll("id", true) returns every limit.
        if (ids.isEmpty()) {
            return dao.getAll("id", true);
        }
        // Otherwise the limits not listed are returned; for example, ids [2, 5] give all limits
        // except 2 and 5, ordered by id.
        return dao.findEntity("from AccPersonLimit l where l.id not in (?) order by l.id", ids);
    }

    @Override
    @Transactional(readOnly = true)
    public List<?> getPersonLimit() {
        // Returns person ids, not limit ids, and distinct collapses a person who belongs to
        // several limits into one id.
        return dao.find("select distinct p.id from AccPersonLimit l join l.accPersonSet p");
    }

    @SuppressWarnings("unchecked")
    @Override
    @Transactional(readOnly = true)
    public List<String> getPersonLimitZoneNameByReaderId(List<Integer> readerIdList) {
        // A null or empty reader list returns an empty list without running the query.
        if (readerIdList == null || readerIdList.isEmpty()) {
            return new ArrayList<String>();
        }
        // A zone name is returned when a limit is set on that zone and the zone is the from or the
        // to zone of one of the readers.
        return dao.find("select distinct z.name from AccPersonLimit l join l.accZone z, AccReaderZone rz"
                + " where rz.accReader.id in (?) and (z.id = rz.accZoneFrom.id or z.id = rz.accZoneTo.id)", readerIdList);
    }
}
