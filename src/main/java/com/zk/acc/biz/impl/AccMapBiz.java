package com.zk.acc.biz.impl;

import com.zk.acc.biz.IAccMapBiz;
import com.zk.acc.dao.IAccMapDao;
import com.zk.acc.entity.AccDoor;
import com.zk.base.entity.BaseMap;
import com.zk.base.entity.BaseMapPos;
import com.zk.base.util.BaseStringUtil;
import com.zk.common.biz.generic.BaseBiz;

import java.util.ArrayList;
import java.util.List;

import org.codehaus.jettison.json.JSONArray;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Maps of the access-control monitor: the entities placed on them (by simple class name and id)
 * and the live states of the doors shown, as the live monitor computes them.
 */
@Service
@Transactional(readOnly = true)
public class AccMapBiz extends BaseBiz<BaseMap, IAccMapDao> implements IAccMapBiz {

    @Autowired
    private AccRTMonitorBiz accRTMonitorBiz;

    @Override
    public List<?> getEntiyByNameAndId(Class<?> entityClass, BaseMapPos pos) {
        if (pos == null || pos.getEntityId() == null) {
            return new ArrayList<Object>();
        }
        return dao.find("from " + entityClass.getName() + " e where e.id = ?", pos.getEntityId());
    }

    @SuppressWarnings("unchecked")
    @Override
    public JSONArray getDoorState(String doorIds, String clientId) {
        List<Integer> ids = BaseStringUtil.stringToList(doorIds);
        if (ids.isEmpty()) {
            return new JSONArray();
        }
        List<AccDoor> doors = dao.find("from AccDoor d where d.id in (?) order by d.id", ids);
        return accRTMonitorBiz.getDoorStates(doors);
    }
}
