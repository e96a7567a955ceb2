/*
 * Backs the live map page for doors and video channels. getMap loads a map, resolves the door or
 * channel behind each position, and keeps a position only when its entity is found; this keeps the
 * position list and entity list index-aligned for the view. getDevStateData is then polled with
 * the bound doorIds and clientId and returns the door states as JSON.
 */
package com.zk.acc.web;

import com.zk.acc.biz.IAccMapBiz;
import com.zk.acc.entity.AccDoor;
import com.zk.base.entity.BaseMap;
import com.zk.base.entity.BaseMapPos;
import com.zk.common.web.CrudAction;
import com.zk.vid.entity.VidChannel;

import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

/**
 * 门禁电子地图相关 Web Action
 *
 */
@Controller
@Scope("prototype")
public class AccMapAction extends CrudAction<BaseMap, IAccMapBiz> {

    private static Logger logger = Logger.getLogger(AccMapAction.class);

    /**
     * Bound from the request and passed with doorIds to the door-state query.
     */
    private String clientId;
    /**
     * 当前界面需要监控的所有门的 ID 字符串，用 , 隔开
     */
    private String doorIds;

    public String getMap() {
        BaseMap tempMap = biz.get(Integer.parseInt(request.getParameter("id")));
        // 加载电子地图，先获取门和通道对象，再获取在电子地图中的坐标
        List<Object> entityList = new ArrayList<Object>();
        List<?> tempObject = null;
        List<BaseMapPos> posList = new ArrayList<BaseMapPos>();
        for (BaseMapPos pos : tempMap.getMapPosList()) {
            // 获取门对象
            if (pos.getEntityType().equals(AccDoor.class.getSimpleName())) {
                tempObject = biz.getEntiyByNameAndId(AccDoor.class, pos);
            } else if (pos.getEntityType().equals(VidChannel.class.getSimpleName())) {
                tempObject = biz.getEntiyByNameAndId(VidChannel.class, pos);
            }
            // Doors whose device has a non-null getWgReaderId are left out; channels only need to
            // be found.
            if (tempObject.size() > 0 && (!pos.getEntityType().equals(AccDoor.class.getSimpleName()) || ((AccDoor) tempObject.get(0)).getDevice().getWgReaderId() == null)) {
                entityList.add(tempObject.get(0));
                posList.add(pos);
            }
        }
        // The map's position list is replaced with the kept positions only, matching entityList
        // entry for entry.
        tempMap.setMapPosList(posList);
        request.setAttribute("tempMap", tempMap);
        request.setAttribute("entityList", entityList);
        return "accMapRtMonitor";
    }

    /**
     * 刷新门状态数据
     */
    public String getDevStateData() {
        try {
            JSONObject devMonitorJson = new JSONObject();
            // Any exception is logged and nothing is printed, so the poll gets an empty response.
            devMonitorJson.put("doorStates", biz.getDoorState(doorIds, clientId));
            printWriter(devMonitorJson);
        } catch (Exception e) {
            logger.error("exception", e);
        }
        return null;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public String getDoorIds() {
        return doorIds;
    }

    public void setDoorIds(String doorIds) {
        this.doorIds = doorIds;
    }
}
