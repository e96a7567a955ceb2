package com.zk.base.biz;

import java.util.List;

import com.zk.base.entity.BaseMapPos;
import com.zk.common.biz.generic.IBaseBiz;

/**
 * Services of the places of entities on the electronic maps.
 */
public interface IBaseMapPosBiz extends IBaseBiz<BaseMapPos> {

    /** Ids of the entities of the type (simple class name) placed on the map. */
    List<Integer> getEntityIdByMapIdAndType(String mapId, String entityType);

    /** Removes from every map the entities of the type whose ids are listed (comma separated). */
    void delMapPosByEntityId(String entityIds, String entityType);
}
