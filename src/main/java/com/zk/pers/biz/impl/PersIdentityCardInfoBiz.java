/*
 * Keeps one identity card record per physical card number. The id number and name go into their
 * own columns, and the whole reported map goes into a JSON text field stamped with the read time.
 */
package com.zk.pers.biz.impl;

import java.sql.Timestamp;
import java.util.Map;

import org.codehaus.jettison.json.JSONObject;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.zk.common.biz.generic.BaseBiz;
import com.zk.pers.biz.IPersIdentityCardInfoBiz;
import com.zk.pers.dao.IPersIdentityCardInfoDao;
import com.zk.pers.entity.PersIdentityCardInfo;

/**
 * Services of the identity card data that devices' ID card readers report.
 */
@Service
@Transactional
public class PersIdentityCardInfoBiz extends BaseBiz<PersIdentityCardInfo, IPersIdentityCardInfoDao>
        implements IPersIdentityCardInfoBiz {

    @Override
    public void saveIdentityCardInfo(Map<String, String> fieldMap) {
        // Null or empty input stores nothing.
        if (fieldMap == null || fieldMap.isEmpty()) {
            return;
        }
        String physicalNo = fieldMap.get("SN_Num");
        // Without SN_Num no lookup is made, so each such report becomes a new record with no
        // physical number. A repeated SN_Num overwrites the stored record's id number, name,
        // fields and read time.
        PersIdentityCardInfo info = physicalNo == null ? null : dao.findUniqueBy("physicalNo", physicalNo);
        if (info == null) {
            info = new PersIdentityCardInfo();
            info.setPhysicalNo(physicalNo);
        }
        info.setIdNum(fieldMap.get("ID_Num"));
        info.setName(fieldMap.get("Name"));
        info.setFields(new JSONObject(fieldMap).toString());
        info.setReadTime(new Timestamp(System.currentTimeMillis()));
        dao.save(info);
    }
}
