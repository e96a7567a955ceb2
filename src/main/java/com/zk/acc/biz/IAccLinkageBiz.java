package com.zk.acc.biz;

import com.zk.acc.bean.AccLinkageBean;
import com.zk.acc.entity.AccDeviceEvent;
import com.zk.acc.entity.AccLinkage;
import com.zk.acc.entity.AccTransaction;
import com.zk.common.biz.generic.IBaseBiz;

import java.util.List;
import java.util.Map;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;

/**
 * Linkages of a device: events at input points (doors or aux inputs) that drive output points
 * (door locks, aux outputs) on the device and mail and video actions on the server.
 */
public interface IAccLinkageBiz extends IBaseBiz<AccLinkage> {

    /** Stores the linkage with the points and actions of the form and sends it to its device. */
    void edit(AccLinkageBean accLinkageBean, AccLinkage accLinkage);

    /** Deletes the linkages of the ids and their rows on the devices. */
    void delLinkage(String[] ids);

    /** Event types of the device. */
    List<AccDeviceEvent> getDeviceEventByDevId(Integer devId);

    /** True when the trigger events are aux input events. */
    boolean isAuxInEvent(List<Integer> triggerNoList);

    /**
     * The trigger events of the form already used by another linkage of the device with one of
     * the input points: [{"triggerCond", "inAddr", "linkageName"}].
     */
    JSONArray checkTriggerOpt(String devId, String[] triggerCondArray, String[] inAddrArray, String linkageId);

    /** The input type of the trigger events and the output points of the device. */
    JSONObject getInOutInfo(String devId, String[] triggerOpt, AccLinkage accLinkage);

    /** Event types of the device that can trigger a linkage: [{"id", "name", "type"}]. */
    JSONArray getLinkTriggerOpt(String devId, AccLinkage accLinkage);

    /** Ids of the devices that cannot take a linkage, "-1" when none. */
    String getAllFilterId();

    /** Trigger event numbers of the linkage. */
    List<?> getTriggerCondByLinkId(Object linkageId);

    /** Id of the linkage the device holds under the index, null when none. */
    Integer getLinkageIdByIndexAndDevId(int linkIndex, int devId);

    /** Runs the server actions (mail, video) of the linkage for the linkage event; "vidLinkageHandle" when a capture or record ran. */
    Map<String, String> executeExtendLinkage(Integer linkageId, AccTransaction lastRtlog, AccTransaction accTransaction);

    /** What the linkage the device holds under the index does: "description". */
    Map<String, String> getLinkageAction(String linkIndex, int devId);
}
