/*
 * Turns an access event into the parameters a video linkage uses to find the camera channels bound
 * to the event's point. getVidLinkageParam maps the event point type to the simple class name of
 * the door, auxiliary input or auxiliary output entity. It pairs that name with the point id as
 * "entityClassName" and "entityIds".
 */
package com.zk.acc.biz.impl;

import com.zk.acc.biz.IAccLinkageVidBiz;
import com.zk.acc.dao.IAccLinkageVidDao;
import com.zk.acc.entity.AccAuxIn;
import com.zk.acc.entity.AccAuxOut;
import com.zk.acc.entity.AccDoor;
import com.zk.acc.entity.AccLinkageVid;
import com.zk.acc.entity.AccTransaction;
import com.zk.acc.util.AccConstUtil;
import com.zk.common.biz.generic.BaseBiz;

import java.util.HashMap;
import java.util.Map;

import org.springframework.stereotype.Service;

/**
 * Video actions of linkages (type 1 pop-up, 2 record, 3 capture, for actionTime seconds), and the
 * point of an event whose bound camera channels they use.
 */
@Service
public class AccLinkageVidBiz extends BaseBiz<AccLinkageVid, IAccLinkageVidDao> implements IAccLinkageVidBiz {

    @Override
    public Map<String, String> getVidLinkageParam(AccTransaction accTransaction) {
        Map<String, String> paramMap = new HashMap<String, String>();
        // A missing point type counts as a door, so an event without one looks up its cameras on
        // AccDoor.
        int pointType = accTransaction.getEventPointType() == null ? AccConstUtil.EVENT_POINT_TYPE_DOOR
                : accTransaction.getEventPointType().intValue();
        String entityClassName = AccDoor.class.getSimpleName();
        // Any point type other than aux in or aux out keeps the door class name set just above.
        if (pointType == AccConstUtil.EVENT_POINT_TYPE_AUX_IN.intValue()) {
            entityClassName = AccAuxIn.class.getSimpleName();
        } else if (pointType == AccConstUtil.EVENT_POINT_TYPE_AUX_OUT.intValue()) {
            entityClassName = AccAuxOut.class.getSimpleName();
        }
        // A missing point id gives an empty entityIds string rather than the text "null", so the
        // lookup finds no channels instead of failing on a bad id.
        paramMap.put("entityIds", accTransaction.getEventPointId() == null ? "" : accTransaction.getEventPointId().toString());
        paramMap.put("entityClassName", entityClassName);
        return paramMap;
    }
}
