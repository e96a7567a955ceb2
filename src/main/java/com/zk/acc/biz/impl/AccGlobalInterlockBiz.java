/*
 * Looks up the names of global interlocks whose groups contain any of the given doors.
 */
package com.zk.acc.biz.impl;

import com.zk.acc.biz.IAccGlobalInterlockBiz;
import com.zk.acc.dao.IAccGlobalInterlockDao;
import com.zk.acc.entity.AccGlobalInterlock;
import com.zk.common.biz.generic.BaseBiz;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Global interlocks: door groups across devices of which only one door may be open at a time.
 */
@Service
@Transactional
public class AccGlobalInterlockBiz extends BaseBiz<AccGlobalInterlock, IAccGlobalInterlockDao> implements IAccGlobalInterlockBiz {

    @SuppressWarnings("unchecked")
    @Override
    @Transactional(readOnly = true)
    public List<String> getGInterlockNameByDoorId(List<Integer> doorIdList) {
        // Null or empty input returns an empty list without a query.
        if (doorIdList == null || doorIdList.isEmpty()) {
            return new ArrayList<String>();
        }
        // The join goes through each group's door set; distinct keeps each interlock name once,
        // even when several given doors or groups lead to it.
        return dao.find("select distinct g.globalInterlock.name from AccGlobalInterlockGroup g join g.accGlobalInterlockDoorSet d"
                + " where d.id in (?)", doorIdList);
    }
}
