/*
 * Removes and looks up channel bindings by entity class simple name plus a comma separated id
 * list. It turns the list into integers with BaseStringUtil.stringToList and passes HQL to the
 * inherited dao, in a transaction that is read-only for the lookup.
 */
package com.zk.vid.biz.impl;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.zk.base.util.BaseStringUtil;
import com.zk.common.biz.generic.BaseBiz;
import com.zk.vid.biz.IVidChannel2EntityBiz;
import com.zk.vid.dao.IVidChannel2EntityDao;
import com.zk.vid.entity.VidChannel;
import com.zk.vid.entity.VidChannel2Entity;

/**
 * Services of the bindings of video channels to entities of other modules.
 */
@Service
@Transactional
public class VidChannel2EntityBiz extends BaseBiz<VidChannel2Entity, IVidChannel2EntityDao>
        implements IVidChannel2EntityBiz {

    @Override
    public void delByEntityId(String entityIds, String entityClassName) {
        List<Integer> ids = BaseStringUtil.stringToList(entityIds);
        // With no ids the delete does not run. Only rows matching both the class name and a listed
        // id are removed, so an equal id under another class stays.
        if (!ids.isEmpty()) {
            dao.excuteHql("delete from VidChannel2Entity e where e.entityClassName = ? and e.entityId in (?)",
                    entityClassName, new ArrayList<Integer>(ids));
        }
    }

    @Override
    @Transactional(readOnly = true)
    @SuppressWarnings("unchecked")
    public List<VidChannel> getChannelsByEntity(String entityIds, String entityClassName) {
        List<Integer> ids = BaseStringUtil.stringToList(entityIds);
        if (ids.isEmpty()) {
            return new ArrayList<VidChannel>();
        }
        // distinct keeps a channel once when several listed entities share it; for example, ids
        // "3,5" both bound to channel 7 give [7]. Disabled channels are left out, and the rest
        // come in channel id order.
        return dao.find("select distinct c from VidChannel2Entity e join e.vidChannel c"
                + " where e.entityClassName = ? and e.entityId in (?) and c.enabled = true order by c.id",
                entityClassName, new ArrayList<Integer>(ids));
    }
}
