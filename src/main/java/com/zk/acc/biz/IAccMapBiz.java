package com.zk.acc.biz;

import com.zk.base.entity.BaseMap;
import com.zk.base.entity.BaseMapPos;
import com.zk.common.biz.generic.IBaseBiz;

import java.util.List;

import org.codehaus.jettison.json.JSONArray;

/**
 * Maps of the access-control monitor: the doors and channels placed on them and their states.
 */
public interface IAccMapBiz extends IBaseBiz<BaseMap> {

    /** The entity (door, channel...) of the class a map position shows, as a list of 0 or 1 rows. */
    List<?> getEntiyByNameAndId(Class<?> entityClass, BaseMapPos pos);

    /** Live states of the comma-separated doors. */
    JSONArray getDoorState(String doorIds, String clientId);
}
