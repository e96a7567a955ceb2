/*
 * Builds the rule summary shown for one access device, as a list of rows where each row is a list
 * of strings. queryAccessRules collects device-level rules (interlock, linkage, anti-passback) and
 * door-level rules (first-card open, combination open, door sensor, active and passage-mode time
 * zones) from other services. It formats each rule through AccDeviceUtil. queryAdvancedRules
 * appends background verification, global anti-passback, global interlock, global linkage, person
 * limit and occupancy rows to the list it is given, and returns that same list. Row labels come
 * from PageUtil.i18n keys.
 */
package com.zk.acc.biz.impl;

import com.zk.acc.biz.IAccAntiPassbackBiz;
import com.zk.acc.biz.IAccAuxInBiz;
import com.zk.acc.biz.IAccCombOpenDoorBiz;
import com.zk.acc.biz.IAccDeviceBiz;
import com.zk.acc.biz.IAccDeviceOptionBiz;
import com.zk.acc.biz.IAccDmrBiz;
import com.zk.acc.biz.IAccDoorBiz;
import com.zk.acc.biz.IAccFirstOpenBiz;
import com.zk.acc.biz.IAccGlobalApbBiz;
import com.zk.acc.biz.IAccGlobalInterlockBiz;
import com.zk.acc.biz.IAccGlobalLinkageBiz;
import com.zk.acc.biz.IAccInterlockBiz;
import com.zk.acc.biz.IAccLinkageBiz;
import com.zk.acc.biz.IAccOccupancyBiz;
import com.zk.acc.biz.IAccPersonLimitBiz;
import com.zk.acc.biz.IAccQueryDevRuleBiz;
import com.zk.acc.biz.IAccRouteBiz;
import com.zk.acc.biz.IAccTimeSegBiz;
import com.zk.acc.dao.IAccDeviceDao;
import com.zk.acc.entity.AccAntiPassback;
import com.zk.acc.entity.AccAuxIn;
import com.zk.acc.entity.AccDevice;
import com.zk.acc.entity.AccDoor;
import com.zk.acc.entity.AccInterlock;
import com.zk.acc.entity.AccLinkage;
import com.zk.acc.entity.AccTimeSeg;
import com.zk.acc.util.AccDeviceUtil;
import com.zk.acc.util.AccQueryRulesUtil;
import com.zk.common.biz.generic.BaseBiz;
import com.zk.common.util.PageUtil;
import com.zk.common.util.Validator;

import java.util.ArrayList;
import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AccQueryDevRuleBiz extends BaseBiz<AccDevice, IAccDeviceDao> implements IAccQueryDevRuleBiz {
    /**
     * Services that supply the rule data, injected by Spring.
     */
    @Autowired
    private IAccDeviceBiz accDeviceBiz;
    @Autowired
    private IAccDoorBiz accDoorBiz;
    @Autowired
    private IAccLinkageBiz accLinkageBiz;
    @Autowired
    private IAccAuxInBiz accAuxInBiz;
    @Autowired
    private IAccInterlockBiz accInterlockBiz;
    @Autowired
    private IAccAntiPassbackBiz accAntiPassbackBiz;
    @Autowired
    private IAccDeviceOptionBiz accDeviceOptionBiz;
    @Autowired
    private IAccTimeSegBiz accTimeSegBiz;
    @Autowired
    private IAccOccupancyBiz accOccupancyBiz;
    @Autowired
    private IAccPersonLimitBiz accPersonLimitBiz;
    @Autowired
    private IAccDmrBiz accDmrbiz;
    @Autowired
    private IAccRouteBiz accRouteBiz;
    @Autowired
    private IAccGlobalInterlockBiz accGlobalInterlockBiz;
    @Autowired
    private IAccGlobalApbBiz accGlobalApbBiz;
    @Autowired
    private IAccGlobalLinkageBiz accGlobalLinkageBiz;
    @Autowired
    private IAccFirstOpenBiz accFirstOpenBiz;
    @Autowired
    private IAccCombOpenDoorBiz accCombOpenDoorBiz;

    /**
     * Always returns eight rows in this order: interlock, linkage, anti-passback, first-card open,
     * combination open, door sensor, active time zone, passage-mode time zone. The inline
     * comments' rule numbers do not match these positions; the last two rows sit at indexes 6 and
     * 7.
     */
    @Override
    public List<List<String>> queryAccessRules(int devId, List<Integer> doorIdList) {
        List<String> tempList = null;
        List<List<String>> ruleList = new ArrayList<List<String>>();
        //Rule 0 :联锁
        List<AccInterlock> accInterlockList = accInterlockBiz.findBy("device.id", devId);
        String content = "";
        // Only the first interlock found for the device is turned into text. With none found, the
        // content stays empty, but setRuleContent still receives the whole list.
        if (Validator.isNotNull(accInterlockList)) {
            content = accInterlockBiz.convertInterlockRule(accInterlockList.get(0).getId());
        }
        tempList = AccDeviceUtil.setRuleContent(accInterlockList, PageUtil.i18n("${acc_leftMenu_interlock}"), content, 0);
        ruleList.add(tempList);

        // Rule 1:Linkage
        List<AccLinkage> accLinkageList = accLinkageBiz.findBy("device.id", devId);
        String linkageContent = AccDeviceUtil.getLinkageRuleName(accLinkageList);
        // Linkage uses the setRuleContent form without the entity list, passing only the joined
        // rule names.
        tempList = AccDeviceUtil.setRuleContent(PageUtil.i18n("${common_leftMenu_linkage}"), linkageContent, 0);
        ruleList.add(tempList);

        // Rule 2:Anti-passback rules
        List<AccAntiPassback> accApbList = accAntiPassbackBiz.findBy("accDevice.id", devId);
        String apbContent = "";
        if (Validator.isNotNull(accApbList)) {
            apbContent = accAntiPassbackBiz.convertAntiPassbackRule(accApbList.get(0).getId());
        }
        tempList = AccDeviceUtil.setRuleContent(accApbList, PageUtil.i18n("${acc_leftMenu_antiPassback}"), apbContent, 0);
        ruleList.add(tempList);

        // Rule 3:First card to  open
        List<Object[]> idObjList = accFirstOpenBiz.getFirstOpenIdByDoorId(doorIdList);
        List<String> nameList = new ArrayList<String>();
        // Each row holds a door id at index 0 and a time-segment id at index 1. The door and time
        // segment are each loaded by id, and the entry becomes the door name, a comma and space,
        // and the time-segment name formatted through the acc_door_timeSeg label.
        for (Object[] idObj : idObjList) {
            int doorId = Integer.parseInt(idObj[0].toString());
            int timeSegId = Integer.parseInt(idObj[1].toString());
            String doorName = accDoorBiz.get(doorId).getName();
            String timeSegName = accTimeSegBiz.get(timeSegId).getName();
            timeSegName = String.format(PageUtil.i18n("${acc_door_timeSeg}"), timeSegName);
            nameList.add(doorName + ", " + timeSegName);
        }
        tempList = AccDeviceUtil.buildRuleName("${acc_leftMenu_firstOpen}", idObjList, doorIdList, nameList);
        ruleList.add(tempList);

        // Rule 4:Comb open door
        nameList = new ArrayList<String>();
        List<Object[]> objectList = accCombOpenDoorBiz.getCombOpenNameByDoorId(doorIdList);
        List<Integer> objectIdList = new ArrayList<Integer>();
        // Each row holds a name at index 0 and an id at index 1. Names are kept for every row,
        // duplicates included, while ids are de-duplicated, so two rows with the same id give two
        // names but one id.
        for (Object[] obj : objectList) {
            nameList.add(obj[0].toString());
            if (!objectIdList.contains(Integer.parseInt(obj[1].toString()))) {
                objectIdList.add(Integer.parseInt(obj[1].toString()));
            }
        }
        tempList = AccDeviceUtil.buildRuleName("${acc_leftMenu_combOpen}", objectIdList, doorIdList, nameList);
        ruleList.add(tempList);

        // Rule 5:Door sensor
        objectList = accDoorBiz.getSensorInfoByDoorId(doorIdList);
        nameList = AccDeviceUtil.getSensorRuleName(objectList);
        tempList = AccDeviceUtil.buildRuleName("${acc_door_sensor}", objectList, doorIdList, nameList);
        ruleList.add(tempList);

        //Rule9: Door time zone
        objectList = accTimeSegBiz.getActiveTimeSegByDoorId(doorIdList);
        nameList = AccDeviceUtil.getTimeSegRuleName(objectList);
        tempList = AccDeviceUtil.buildRuleName("${acc_door_activeTimeZone}", objectList, doorIdList, nameList);
        ruleList.add(tempList);

        //Rule10: Always open door time zone
        objectList = accTimeSegBiz.getPassmodeTimeSegByDoorId(doorIdList);
        nameList = AccDeviceUtil.getTimeSegRuleName(objectList);
        tempList = AccDeviceUtil.buildRuleName("${acc_door_passageModeTimeZone}", objectList, doorIdList, nameList);
        ruleList.add(tempList);
        return ruleList;
    }

    /**
     * Appends rows in a fixed order. The background-verification row is added only when the device
     * has a serial number, and the global anti-passback row only when readerIdList passes
     * Validator.isNotNull. The global interlock, global linkage, person limit and occupancy rows
     * are always added.
     */
    @SuppressWarnings({"unused", "unchecked"})
    @Override
    public List<List<String>> queryAdvancedRules(List<List<String>> ruleList, int devId, List<Integer> doorIdList, List<Integer> auxInIdList, List<Integer> readerIdList) {
        String tempName = "";
        // This first list is used only for the background-verification row. Every later row is a
        // new list returned by a service or by AccDeviceUtil, so rows already in ruleList are not
        // changed.
        List<String> tempList = new ArrayList<String>();

        // Rule 11:Background verification
        AccDevice dev = accDeviceBiz.get(devId);
        String sn = dev.getSn();
        if (Validator.isNotNull(sn)) {
            // The status is "opened" when the device reports support for the "AutoServerMode"
            // parameter. The label is followed by the same status string twice, which gives the
            // row three entries.
            if (accDeviceOptionBiz.isSupportDevParam(sn, "AutoServerMode")) {
                tempList.add(PageUtil.i18n("${acc_dev_backgroundVerify}"));
                tempList.add(PageUtil.i18n("${acc_common_hasBeenOpened}"));    //Open background verification
                tempList.add(PageUtil.i18n("${acc_common_hasBeenOpened}"));    //Open background verification
            } else {
                tempList.add(PageUtil.i18n("${acc_dev_backgroundVerify}"));
                tempList.add(PageUtil.i18n("${acc_common_notOpened}"));    //Background verification not opened
                tempList.add(PageUtil.i18n("${acc_common_notOpened}"));    //Background verification not opened
            }
            ruleList.add(tempList);
        }

        // Rule 12: Global anti-passback
        if (Validator.isNotNull(readerIdList)) {
            tempList = accGlobalApbBiz.getGapbNameByReaderZoneId(readerIdList);
            tempList = AccDeviceUtil.buildRuleInfo(tempList, "${acc_leftMenu_gapbSet}");
            ruleList.add(tempList);
        }

        //规则13：Global interlock
        tempList = accGlobalInterlockBiz.getGInterlockNameByDoorId(doorIdList);
        tempList = AccDeviceUtil.buildRuleInfo(tempList, "${acc_leftMenu_globalInterlock}");
        ruleList.add(tempList);

        //Rule 14: Global linkage
        tempList = accGlobalLinkageBiz.getGLinkageNameByParam(doorIdList, AccDoor.class.getSimpleName());
        List<String> linkageNameList = null;
        // auxInIdList is dereferenced directly and must not be null. Aux-input linkage names are
        // looked up only when it has entries, otherwise linkageNameList stays null.
        if (auxInIdList.size() > 0)
            linkageNameList = accGlobalLinkageBiz.getGLinkageNameByParam(auxInIdList, AccAuxIn.class.getSimpleName());

        // Door and aux-input linkage names are joined by nameListToString and concatenated into
        // one string. With neither present, the row content is the empty string. This row passes 1
        // as the last argument, where queryAccessRules passes 0.
        if (Validator.isNotNull(tempList))
            tempName += AccQueryRulesUtil.nameListToString(tempList);
        if (Validator.isNotNull(linkageNameList))
            tempName += AccQueryRulesUtil.nameListToString(linkageNameList);

        tempList = AccDeviceUtil.setRuleContent(PageUtil.i18n("${acc_leftMenu_globalLinkage}"), tempName, 1);
        ruleList.add(tempList);

        //Rule 15: Personnel limit
        tempList = accPersonLimitBiz.getPersonLimitZoneNameByReaderId(readerIdList);
        tempList = AccDeviceUtil.buildRuleInfo(tempList, "${acc_leftMenu_personLimit}");
        ruleList.add(tempList);

        // Rule 16: Occupancy
        tempList = accOccupancyBiz.getOccupancyNameByReaderId(readerIdList);
        tempList = AccDeviceUtil.buildRuleInfo(tempList, "${acc_leftMenu_occupancy}");
        ruleList.add(tempList);


        return ruleList;
    }

}
