package com.zk.acc.biz.impl;

import com.zk.acc.biz.IAccGlobalApbBiz;
import com.zk.acc.dao.IAccReaderZoneDao;
import com.zk.acc.redis.IAccGlobalApbStore;
import com.zk.pers.biz.IPersPersonBiz;
import com.zk.pers.entity.PersPerson;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Global anti-passback across devices. It works on the zones readers lead between (reader zones):
 * a reader takes part through its reader zone, and the zone it leads into names the rule. The
 * state of each person (where he last passed) is kept in the global anti-passback store.
 */
@Service
@Transactional(readOnly = true)
public class AccGlobalApbBiz implements IAccGlobalApbBiz {

    @Autowired
    private IAccReaderZoneDao accReaderZoneDao;
    @Autowired
    private IAccGlobalApbStore accGlobalApbStore;
    @Autowired
    private IPersPersonBiz persPersonBiz;

    @Override
    public List<String> getGapbIdByReaderZoneId(List<Integer> readerIdList) {
        List<String> ids = new ArrayList<String>();
        if (readerIdList == null || readerIdList.isEmpty()) {
            return ids;
        }
        List<?> rows = accReaderZoneDao.find("select rz.id from AccReaderZone rz where rz.accReader.id in (?) order by rz.id",
                readerIdList);
        for (Object id : rows) {
            ids.add(String.valueOf(id));
        }
        return ids;
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<String> getGapbNameByReaderZoneId(List<Integer> readerIdList) {
        if (readerIdList == null || readerIdList.isEmpty()) {
            return new ArrayList<String>();
        }
        return accReaderZoneDao.find("select distinct rz.accZoneTo.name from AccReaderZone rz where rz.accReader.id in (?)",
                readerIdList);
    }

    @Override
    public void resetPersonGAPBRule(int personId) {
        PersPerson person = persPersonBiz.get(personId);
        if (person != null) {
            accGlobalApbStore.resetPersonGAPB(person.getPin());
        }
    }
}
