/*
 * Reads and deletes the map placements of entities, selected by entity type and entity id, with
 * HQL on BaseMapPos.
 */
package com.zk.base.biz.impl;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.zk.base.biz.IBaseMapPosBiz;
import com.zk.base.dao.IBaseMapPosDao;
import com.zk.base.entity.BaseMapPos;
import com.zk.base.util.BaseStringUtil;
import com.zk.common.biz.generic.BaseBiz;

/**
 * Services of the places of entities on the electronic maps.
 */
@Service
@Transactional
public class BaseMapPosBiz extends BaseBiz<BaseMapPos, IBaseMapPosDao> implements IBaseMapPosBiz {

    @Override
    @Transactional(readOnly = true)
    @SuppressWarnings("unchecked")
    public List<Integer> getEntityIdByMapIdAndType(String mapId, String entityType) {
        // mapId is trimmed and parsed as an Integer, so text that is not a number throws
        // NumberFormatException. The entity ids come back ordered by placement id.
        return dao.find("select e.entityId from BaseMapPos e where e.baseMap.id = ? and e.entityType = ? order by e.id",
                Integer.valueOf(mapId.trim()), entityType);
    }

    @Override
    public void delMapPosByEntityId(String entityIds, String entityType) {
        // The comma-separated ids are turned into integers by BaseStringUtil.stringToList.
        List<Integer> ids = BaseStringUtil.stringToList(entityIds);
        // When no id results, the delete is skipped and no query runs.
        if (!ids.isEmpty()) {
            dao.excuteHql("delete from BaseMapPos e where e.entityType = ? and e.entityId in (?)", entityType,
                    new ArrayList<Integer>(ids));
        }
    }
}
