package com.zk.vid.biz;

import java.util.List;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.vid.entity.VidChannel;
import com.zk.vid.entity.VidChannel2Entity;

/**
 * Services of the bindings of video channels to entities of other modules (doors, readers, aux
 * inputs...).
 */
public interface IVidChannel2EntityBiz extends IBaseBiz<VidChannel2Entity> {

    /** Removes the bindings of the entities of the class (simple name) whose ids are listed. */
    void delByEntityId(String entityIds, String entityClassName);

    /** The enabled channels bound to the entities of the class whose ids are listed, each once. */
    List<VidChannel> getChannelsByEntity(String entityIds, String entityClassName);
}
