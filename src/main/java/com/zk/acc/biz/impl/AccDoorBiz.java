/*
 * Keeps access-control door records and pushes their settings to devices. `edit` saves one door
 * and can copy its settings to other doors and devices. `addDoorAndReader` builds door and reader
 * entities for a newly added device from its reported parameters. `enableDoor` and `disableDoor`
 * switch doors on and off within the licensed door count, and the remaining methods mostly build
 * JSON trees or lookups for the UI. Writes go through `dao.merge`, and the edited doors are then
 * sent to hardware through `accDevCmdBiz` and `accDevLogicBiz`. Whether a field is copied or a
 * command is sent often depends on a device capability. That capability is read from
 * `accDeviceOptionBiz`, either by option name and serial number or by an index into the device's
 * supported-function list.
 */
package com.zk.acc.biz.impl;

import com.zk.acc.bean.AccDoorAndReaderBean;
import com.zk.acc.biz.IAccAntiPassbackBiz;
import com.zk.acc.biz.IAccDevCmdBiz;
import com.zk.acc.biz.IAccDevLogicBiz;
import com.zk.acc.biz.IAccDeviceBiz;
import com.zk.acc.biz.IAccDeviceOptionBiz;
import com.zk.acc.biz.IAccDeviceVerifyModeBiz;
import com.zk.acc.biz.IAccDoorBiz;
import com.zk.acc.biz.IAccFilterBiz;
import com.zk.acc.biz.IAccGlobalApbBiz;
import com.zk.acc.biz.IAccLevelBiz;
import com.zk.acc.biz.IAccPersonBiz;
import com.zk.acc.biz.IAccTransactionBiz;
import com.zk.acc.dao.IAccDoorDao;
import com.zk.acc.entity.AccDevice;
import com.zk.acc.entity.AccDeviceVerifyMode;
import com.zk.acc.entity.AccDoor;
import com.zk.acc.entity.AccPerson;
import com.zk.acc.entity.AccReader;
import com.zk.acc.entity.AccTimeSeg;
import com.zk.acc.entity.AccTransaction;
import com.zk.acc.util.AccConstUtil;
import com.zk.acc.util.AccDeviceUtil;
import com.zk.acc.util.AccRedisUtil;
import com.zk.base.biz.IBaseMapPosBiz;
import com.zk.base.util.BaseStringUtil;
import com.zk.base.util.JSONObjectUtil;
import com.zk.bll.bean.BllCmdDigest;
import com.zk.cmd.door.CmdDoorGenerator;
import com.zk.cmd.protocol.CmdCommType;
import com.zk.cmd.protocol.CmdDigest;
import com.zk.cmd.protocol.CmdEgg;
import com.zk.common.biz.generic.BaseBiz;
import com.zk.common.exception.ZKBusinessException;
import com.zk.common.guard.LicenseCheckUtil;
import com.zk.common.guard.license.bean.ModuleBean;
import com.zk.common.util.PageUtil;
import com.zk.common.util.SQLUtil;
import com.zk.common.util.StringUtil;
import com.zk.common.util.Validator;
import com.zk.pers.entity.PersWiegandFmt;
import com.zk.pers.util.PersConstUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.apache.commons.lang.StringUtils;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * Spring service for doors; `dao` is not declared here and comes from `BaseBiz`, typed by its
 * `IAccDoorDao` parameter.
 */
@Service
public class AccDoorBiz extends BaseBiz<AccDoor, IAccDoorDao> implements IAccDoorBiz {

    /**
     * Sends per-device commands: custom Wiegand format tables, reader Wiegand format set/delete,
     * lock parameters and generic command eggs.
     */
    @Autowired
    private IAccDevCmdBiz accDevCmdBiz;
    @Autowired
    private IAccGlobalApbBiz accGlobalApbBiz;
    /**
     * Pushes a collection of door options to one device and runs the Wiegand format test; `edit`
     * calls it with `null` instead of a door set for devices other than the edited door's own.
     */
    @Autowired
    private IAccDevLogicBiz accDevLogicBiz;
    @Autowired
    private IAccFilterBiz accFilterBiz;
    @Autowired
    private IAccDeviceBiz accDeviceBiz;
    /**
     * Capability lookups, either by option name with a serial number or by an integer index into a
     * device's supported-function list, plus raw option values.
     */
    @Autowired
    private IAccDeviceOptionBiz accDeviceOptionBiz;
    @Autowired
    private IBaseMapPosBiz baseMapPosBiz;
    @Autowired
    private IAccDeviceVerifyModeBiz accDeviceVerifyModeBiz;
    @Autowired
    private IAccPersonBiz accPersonBiz;
    @Autowired
    private IAccAntiPassbackBiz accAntiPassbackBiz;
    @Autowired
    private IAccTransactionBiz accTransactionBiz;
    @Autowired
    private IAccLevelBiz accLevelBiz;
    /**
     * Codes for the `applyTo` argument of `edit`: "1" copies the edited settings to the other
     * enabled doors of the same device, "2" to matching doors on all user-visible devices of the
     * same machine type, "3" to the other doors of that machine type.
     */
    private final String ALL_DOOR_OF_CUR_DEV = "1";
    private final String ALL_DOOR_OF_ALL_DEV = "2";
    private final String ALL_WIRELESSLOCK_DEV = "3";

    @Override
    public List<Object> getDoorOrAuxInOutByDevId(Class<?> entityClass, String devIds) {
        return dao.getDoorOrAuxInOutByDevId(entityClass, devIds);
    }

    @Override
    public List<Object> getDoorOrAuxInOutByAreaId(Class<?> entityClass, String areaIds) {
        return dao.getDoorOrAuxInOutByAreaId(entityClass, areaIds);
    }

    @Override
    public List<Object[]> getSensorInfoByDoorId(List<Integer> doorIdList) {
        return dao.getSensorInfoByDoorId(doorIdList);
    }

    @Override
    public List<String> getGapbIdByReaderZoneId(List<Integer> readerIdList) {
        return accGlobalApbBiz.getGapbIdByReaderZoneId(readerIdList);
    }

    @Override
    public List<Integer> getIdByDoorId(String doorIds) {
        return dao.getIdByDoorId(doorIds);
    }

    @Override
    public List<AccDoor> getDoorByParam() {
        return dao.getDoorByParam();
    }

    @Override
    public void edit(AccDoor accDoor, String applyTo) {
        // A form can bind an empty time segment object with no id; it is cleared so the door is
        // saved with no pass-mode segment rather than an id-less one.
        if (accDoor.getPassModeTimeSeg() != null && accDoor.getPassModeTimeSeg().getId() == null) {
            accDoor.setPassModeTimeSeg(null);
        }
        // Defaults for fields the form may leave `null`, so the merged door and later copies in
        // `updateDoorEntitys` carry `false` or `0` instead of `null`.
        if (accDoor.getBackLock() == null) {
            accDoor.setBackLock(false);
        }
        if (accDoor.getWgReversed() == null) {
            accDoor.setWgReversed((short) 0);
        }
        if (Validator.isNull(accDoor.getIsDisableAudio())) {
            accDoor.setIsDisableAudio(false);
        }

        //旧门实体
        AccDoor oldDoor = dao.get(accDoor.getId());
        //机型301保留原门号、门磁类型和动作间隔
        if (oldDoor.getDevice().getMachineType().shortValue() == 301) {
            accDoor.setDoorNo(oldDoor.getDoorNo());
            accDoor.setDoorSensorStatus(oldDoor.getDoorSensorStatus());
            accDoor.setActionInterval(oldDoor.getActionInterval());
        }
        // The incoming object holds only form fields, so level, first-open, combination-open,
        // interlock and verify-rule sets and the enabled flag are taken from the stored row;
        // otherwise the merge would overwrite them with whatever the submitted object holds.
        accDoor.setAccLevelSet(oldDoor.getAccLevelSet());
        accDoor.setAccFirstOpenSet(oldDoor.getAccFirstOpenSet());
        accDoor.setAccCombOpenDoorSet(oldDoor.getAccCombOpenDoorSet());
        accDoor.setAccGlobalInterlockGroupSet(oldDoor.getAccGlobalInterlockGroupSet());
        accDoor.setAccVerifyModeRuleSet(oldDoor.getAccVerifyModeRuleSet());
        accDoor.setEnabled(oldDoor.getEnabled());

        // `merge` returns the managed instance; everything after this uses that result, including
        // its device.
        accDoor = dao.merge(accDoor);
        //wg读卡器
        boolean isWithSiteCodeWG = accDeviceOptionBiz.getAccSupportFunListVal(accDoor.getDevice().getId(), 6);
        if (Validator.isNotNull(accDoor.getWgInputFmt()) && isWithSiteCodeWG) {
            PersWiegandFmt persWiegandFmt = accDoor.getWgInputFmt();
            // A concrete (non-automatic) format first has its table uploaded; in both cases the
            // reader format for this door number is then deleted and set again with the chosen
            // format id and reversal flag.
            if (persWiegandFmt.getId() != PersConstUtil.AUTO_WG_FORMAT) {
                accDevCmdBiz.setCusWGFmtTableToDev(oldDoor.getDevice(), persWiegandFmt);
            }
            accDevCmdBiz.delReaderWGFormat(oldDoor.getDevice(), accDoor.getDoorNo());
            accDevCmdBiz.setDoorReaderWGFormatToDev(oldDoor.getDevice(), accDoor.getDoorNo(), persWiegandFmt.getId(), accDoor.getWgReversed());
        }

        //只为当前门更新参数
        Set<AccDoor> accDoorSet = new HashSet<AccDoor>();
        accDoorSet.add(accDoor);
        accDevLogicBiz.setDoorOptToDev(accDoor.getDevice(), accDoorSet);

        if (applyTo != null) {
            if (ALL_DOOR_OF_ALL_DEV.equals(applyTo)) {
                // Devices are filtered by the machine type of the stored door's device, and their
                // ids are collected as the device filter for the door query.
                List<AccDevice> filterDevList = accDeviceBiz.getByUserAndMachineType(oldDoor.getDevice().getMachineType());
                List<Object> devIdsList = new ArrayList<>();
                for (AccDevice tempDev : filterDevList) {
                    devIdsList.add(tempDev.getId());
                }
                // Disabled doors are dropped only from this list, so `updateDoorEntitys` leaves
                // them unchanged. The device loop below works from each device's own door list
                // instead. If `Validator.isNotNull` rejects the query result, no other door or
                // device is touched.
                List<AccDoor> doorList = dao.getDoorByIdAndDevId(accDoor.getId(), devIdsList);
                if (Validator.isNotNull(doorList)) {
                    Iterator<AccDoor> iterator = doorList.iterator();
                    while (iterator.hasNext()) {
                        AccDoor itAccDoor = iterator.next();
                        if (!itAccDoor.getEnabled()) {
                            iterator.remove();
                        }
                    }
                    updateDoorEntitys(accDoor, doorList);
                    // Each device's own capability decides whether it receives the Wiegand reader
                    // commands; options are pushed to every device in the filtered list.
                    for (AccDevice dev : filterDevList) {
                        boolean siteCodeWithWG = accDeviceOptionBiz.getAccSupportFunListVal(dev.getId(), 6);

                        // On the edited door's own device that door was already pushed above, so
                        // it is removed from the device's door list and only the remaining doors
                        // receive the Wiegand commands and options; nothing is sent when no other
                        // doors remain.
                        if (dev.getId().equals(accDoor.getDevice().getId())) {
                            List<AccDoor> accDoors = dev.getDoorList();
                            accDoors.remove(accDoor);
                            if (accDoors.size() > 0) {
                                if (Validator.isNotNull(accDoor.getWgInputFmt()) && siteCodeWithWG) {
                                    for (AccDoor curDoor : accDoors) {
                                        accDevCmdBiz.delReaderWGFormat(curDoor.getDevice(), curDoor.getDoorNo());
                                        accDevCmdBiz.setDoorReaderWGFormatToDev(curDoor.getDevice(), curDoor.getDoorNo(), accDoor.getWgInputFmt().getId(), accDoor.getWgReversed());
                                    }
                                }
                                accDevLogicBiz.setDoorOptToDev(dev, accDoors);
                            }
                        } else {
                            // On other devices the custom format table is uploaded when the format
                            // is not automatic, and every door on the device, enabled or not, has
                            // its reader format deleted and reset.
                            if (Validator.isNotNull(accDoor.getWgInputFmt()) && siteCodeWithWG) {
                                PersWiegandFmt persWiegandFmt = accDoor.getWgInputFmt();
                                if (persWiegandFmt.getId() != PersConstUtil.AUTO_WG_FORMAT) {
                                    accDevCmdBiz.setCusWGFmtTableToDev(dev, accDoor.getWgInputFmt());
                                }
                                for (AccDoor curDoor : dev.getDoorList()) {
                                    accDevCmdBiz.delReaderWGFormat(curDoor.getDevice(), curDoor.getDoorNo());
                                    accDevCmdBiz.setDoorReaderWGFormatToDev(curDoor.getDevice(), curDoor.getDoorNo(), accDoor.getWgInputFmt().getId(), accDoor.getWgReversed());
                                }
                            }
                            accDevLogicBiz.setDoorOptToDev(dev, null);
                        }
                    }
                }
            } else if (ALL_DOOR_OF_CUR_DEV.equals(applyTo)) {
                // Other doors of the same device, excluding the edited door by id; disabled ones
                // are then removed before copying and pushing.
                List<AccDoor> doorList = dao.getOtherDoorByDevId(accDoor.getId(), accDoor.getDevice().getId());
                Iterator<AccDoor> iterator = doorList.iterator();
                while (iterator.hasNext()) {
                    AccDoor itAccDoor = iterator.next();
                    if (!itAccDoor.getEnabled()) {
                        iterator.remove();
                    }
                }
                updateDoorEntitys(accDoor, doorList);
                // Uses the capability of the edited door's device, read before the `applyTo`
                // branches, since all these doors share that device.
                if (Validator.isNotNull(accDoor.getWgInputFmt()) && isWithSiteCodeWG) {
                    for (AccDoor curDoor : doorList) {
                        accDevCmdBiz.delReaderWGFormat(curDoor.getDevice(), curDoor.getDoorNo());
                        accDevCmdBiz.setDoorReaderWGFormatToDev(curDoor.getDevice(), curDoor.getDoorNo(), accDoor.getWgInputFmt().getId(), accDoor.getWgReversed());
                    }
                }
                // All remaining enabled doors of the device are pushed in one call.
                accDevLogicBiz.setDoorOptToDev(accDoor.getDevice(), doorList);
            } else if(ALL_WIRELESSLOCK_DEV.equals(applyTo)) {
                // Unlike the other branches, this one filters devices only by user, not by machine
                // type, does not drop disabled doors, and sends no Wiegand commands; each filtered
                // device gets a `null` door set.
                List<AccDevice> filterDevList = accFilterBiz.filterDevsByUser();
                List<AccDoor> doorList =  dao.getOtherDoorByMacType(accDoor.getId(), accDoor.getDevice().getMachineType());
                updateDoorEntitys(accDoor, doorList);
                for (AccDevice dev : filterDevList)
                    accDevLogicBiz.setDoorOptToDev(dev, null);
            }
        }
    }

    /**
     * 参数同步,修改门的时候调用
     *
     * @param curDoor
     * @param doorList
     */
    @Override
    public void updateDoorEntitys(AccDoor curDoor, List<AccDoor> doorList) {
        for (AccDoor door : doorList) {
            door.setLockDelay(curDoor.getLockDelay());
            // Back lock is copied only when the source door's device is not a new-style
            // access-control device as judged by `AccDeviceUtil`.
            if (!AccDeviceUtil.isNewAccessControlDevice(curDoor.getDevice()))
                door.setBackLock(curDoor.getBackLock());
            door.setSensorDelay(curDoor.getSensorDelay());
            door.setActionInterval(curDoor.getActionInterval());
            door.setForcePwd(curDoor.getForcePwd());
            door.setSupperPwd(curDoor.getSupperPwd());
            door.setDoorSensorStatus(curDoor.getDoorSensorStatus());
            door.setIsDisableAudio(curDoor.getIsDisableAudio());
            door.setEnabled(curDoor.getEnabled());
            //C3机型只同步验证方式3、4、7、11
            if (AccConstUtil.DEVICE_C3_MACHINE_TYPE.contains(door.getDevice().getMachineType())) {
                if (curDoor.getVerifyMode().shortValue() == 3 ||
                        curDoor.getVerifyMode().shortValue() == 4 ||
                        curDoor.getVerifyMode().shortValue() == 7 ||
                        curDoor.getVerifyMode().shortValue() == 11) {
                    door.setVerifyMode(curDoor.getVerifyMode());
                }
            } else {
                // For non-C3 targets, the verify mode is copied only when the target device's
                // verify numbers include every number of the source device. For example, source
                // [0,1,4] and target [0,1,4,6] copies the mode, while target [0,4] keeps its own.
                List<Short> currDoorVeryList = accDeviceVerifyModeBiz.getVerifyNoBySN(curDoor.getDevice().getSn());
                List<Short> doorVeryList = accDeviceVerifyModeBiz.getVerifyNoBySN(door.getDevice().getSn());
                if (doorVeryList.containsAll(currDoorVeryList)) {
                    door.setVerifyMode(curDoor.getVerifyMode());
                }
            }
            // Each option below is looked up by the target device's serial; when unsupported, the
            // target keeps its existing value for that field.
            if (accDeviceOptionBiz.isSupportFun(door.getDevice().getSn(), "MultiCardInterTimeFunOn"))
                door.setCombOpenInterval(curDoor.getCombOpenInterval());
            door.setActiveTimeSeg(curDoor.getActiveTimeSeg());
            door.setPassModeTimeSeg(curDoor.getPassModeTimeSeg());

            if (accDeviceOptionBiz.isSupportFun(door.getDevice().getSn(), "~CardFormatFunOn"))
                door.setWgInputFmt(curDoor.getWgInputFmt());

            // Only access machine types also take the Wiegand output format, input/output types
            // and host status.
            if (AccConstUtil.DEVICE_ACCESS_MACHINE_TYPE.contains(door.getDevice().getMachineType())) {
                door.setWgOutputFmt(curDoor.getWgOutputFmt());
                door.setWgInputType(curDoor.getWgInputType());
                door.setWgOutputType(curDoor.getWgOutputType());
                door.setHostStatus(curDoor.getHostStatus());
            }

            if (accDeviceOptionBiz.isSupportFun(door.getDevice().getSn(), "~TimeAPBFunOn"))
                door.setInApbDuration(curDoor.getInApbDuration());
            if (accDeviceOptionBiz.isSupportFun(door.getDevice().getSn(), "~REXInputFunOn")) {
                door.setLatchDoorType(curDoor.getLatchDoorType());
                door.setLatchTimeOut(curDoor.getLatchTimeOut());
            }
            if (accDeviceOptionBiz.isSupportFun(door.getDevice().getSn(), "UserOpenDoorDelayFunOn")) {
                door.setExtDelayDrivertime(curDoor.getExtDelayDrivertime());
            }
            if (accDeviceOptionBiz.isSupportFun(door.getDevice().getSn(), "DelayOpenDoorFunOn")) {
                door.setDelayOpenTime(curDoor.getDelayOpenTime());
            }
            // Index 8 of the supported-function list gates the latch time segment.
            if (accDeviceOptionBiz.getAccSupportFunListVal(door.getDevice().getId(), 8)) {
                door.setLatchTimeSeg(curDoor.getLatchTimeSeg());
            }
            //设备是否支持韦根读卡器反转
            if (accDeviceOptionBiz.getAccSupportFunListVal(door.getDevice().getId(), 33)) {
                door.setWgReversed(curDoor.getWgReversed());
            }
            // Each door is merged separately inside the loop, so every door processed before an
            // exception has already been merged.
            this.dao.merge(door);
        }
    }

    @Override
    public JSONObject getAccDeviceOpt(String deviceId) {
        try {
            AccDevice dev = accDeviceBiz.get(Integer.parseInt(deviceId));
            String rexInputFunOn = accDeviceOptionBiz.getOptVal(dev.getSn(), "~REXInputFunOn");
            String cardFormatFunOn = accDeviceOptionBiz.getOptVal(dev.getSn(), "~CardFormatFunOn");
            String timeAPBFunOn = accDeviceOptionBiz.getOptVal(dev.getSn(), "~TimeAPBFunOn");

            //返回结果JSONOBJECT
            JSONObject devOptJson = new JSONObject();
            devOptJson.put("REXInputFunOn", rexInputFunOn);
            devOptJson.put("CardFormatFunOn", cardFormatFunOn);
            devOptJson.put("TimeAPBFunOn", timeAPBFunOn);

            if (101 == dev.getMachineType().shortValue())
                devOptJson.put("standaloneDevice", true);
            else
                devOptJson.put("standaloneDevice", false);

            return devOptJson;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 获取门或辅助输入选项
     *
     * @param devIds
     * @param areaIds
     * @return
     */
    @Override
    public List<Object> filterDoorOrAuxInOut(String devIds, String areaIds) {
        List<Object> doorList = new ArrayList<Object>();
        if (devIds != null) {
            doorList = accFilterBiz.filterDoorOrAuxInOutByDevId(devIds, AccDoor.class);
        } else if (areaIds != null) {
            doorList = accFilterBiz.filterDoorOrAuxInOutByAreaId(areaIds, AccDoor.class);
        } else {
            doorList = accFilterBiz.filterDoorOrAuxInOutByUser(AccDoor.class);
        }
        return doorList;
    }

    /**
     * 功能选项支持统一判断
     *
     * @param dev  设备对象
     * @param type 选项名字
     * @return
     */
    @Override
    public boolean isSupportFun(AccDevice dev, String type) {
        // Looks the option up by the device's serial number.
        return accDeviceOptionBiz.isSupportFun(dev.getSn(), type);
    }

    /**
     * 获取门禁主从设备标记
     *
     * @param sn 设备序列号
     * @return
     */
    @Override
    public String getMasterSlave(String sn) {
        return accDeviceOptionBiz.getMasterSlave(sn);
    }

    /**
     * 根据设备id获取验证方式
     *
     * @param devId
     * @return
     */
    @Override
    public List<AccDeviceVerifyMode> getDeviceVerifyMode(String devId) {
        // Parses `devId` as an int, so a non-numeric value throws `NumberFormatException`; rows
        // match on `device.id` and are sorted on `verifyNo` with the flag passed as `true`.
        return accDeviceVerifyModeBiz.findBy("device.id", Integer.parseInt(devId), "verifyNo", true);
    }

    @Override
    public List<Integer> getIdByDevId(Integer devId) {
        return dao.getIdByDevId(devId);
    }

    /**
     * Description：解析设备信息json,生成门和读头实体并返回
     *
     * @param devInfo
     * @param device
     * @return
     */
    @Override
    public AccDoorAndReaderBean addDoorAndReader(JSONObject devInfo, AccDevice device) {
        AccDoorAndReaderBean accDoorAndReaderBean = new AccDoorAndReaderBean();
        try {
            // `getString` throws when `LockCount` is absent; an empty value means zero doors, so
            // no door is built.
            String doorCountStr = devInfo.getString("LockCount");
            int doorCount = 0;
            if (!"".equals(doorCountStr)) {
                doorCount = Integer.parseInt(doorCountStr);
            }
            String machineTypeStr = devInfo.getString("MachineType");
            // An empty or `null` `MachineType` yields 0, which takes the out-reader branch for
            // ordinary types below.
            int machineType = (!"".equals(machineTypeStr) && machineTypeStr != null) ? Integer.parseInt(machineTypeStr) : 0;
            // Mode 4 stays only for devices reporting `~IsOnlyRFMachine`; otherwise the first
            // match among `FvFunOn`, `FaceFunOn` and the new-device check picks the mode, falling
            // back to 6.
            Short verifyModeNo = 4;
            if (!accDeviceOptionBiz.isSupportFun(devInfo, "~IsOnlyRFMachine")) {
                if (accDeviceOptionBiz.isSupportFun(devInfo, "FvFunOn"))
                    verifyModeNo = 21;
                else if (accDeviceOptionBiz.isSupportFun(devInfo, "FaceFunOn"))
                    verifyModeNo = 15;
                else if (AccDeviceUtil.isNewAccessControlDevice(device))
                    verifyModeNo = 0;
                else
                    verifyModeNo = 6;
            }
            // Only the id is set, as a reference to time segment 1; it is not loaded here and is
            // shared by every new door.
            AccTimeSeg accTimeSeg = new AccTimeSeg();
            accTimeSeg.setId(1);
            // A missing `~Ext485ReaderFunOn` key is treated like an empty value, giving 0.
            String ext485ReaderFunOnStr = devInfo.has("~Ext485ReaderFunOn") ? devInfo.getString("~Ext485ReaderFunOn") : "";
            int ext485ReaderFunOn = 0;
            if (!"".equals(ext485ReaderFunOnStr)) {
                ext485ReaderFunOn = Integer.parseInt(ext485ReaderFunOnStr);
            }
            List<AccDoor> accdoorList = new ArrayList<AccDoor>();
            List<AccReader> accReaderList = new ArrayList<AccReader>();
            int readerNo = 0;

            PersWiegandFmt wgInputFmt = new PersWiegandFmt();
            PersWiegandFmt wgOutputFmt = new PersWiegandFmt();
            wgInputFmt.setId(PersConstUtil.AUTO_WG_FORMAT);
            wgOutputFmt.setId(2);

            int noLicensedCount = 0;
            // Skipped when the language pack is 1, leaving every new door enabled. Otherwise the
            // count is the push and pull gate total after adding these doors, minus the licensed
            // PUSH device count; zero or negative means all doors are within the license.
            if (LicenseCheckUtil.getLanguagePack() != 1) {
                Map<String, Integer> countMap = accDeviceBiz.getAfterLicensedCount(1, doorCount, (short) 3);
                noLicensedCount = countMap.get("pushGateCount") + countMap.get("pullGateCount") - LicenseCheckUtil.getDeviceCount(LicenseCheckUtil.LicenseModule.PUSH);
            }
            //是否支持485读头
            boolean isReaderDisable = accDeviceOptionBiz.getAccSupportFunListVal(devInfo, 0);
            //是否支持门禁锁与门锁输入输出和读头接口是否可以设置为自动
            boolean isInoutIOSet = accDeviceOptionBiz.getAccSupportFunListVal(devInfo, 8);
            //是否支持加密功能
            boolean isEncrypt = accDeviceOptionBiz.getAccSupportFunListVal(devInfo, 1);

            boolean isSupportReaderProtity = accDeviceOptionBiz.getAccSupportFunListVal(device.getId(), 18);
            //是否支持韦根或者485连接
            boolean isSupportWgOrRS485 = accDeviceOptionBiz.getAccSupportFunListVal(device.getId(), 32);
            //是否支持ND卡设置设备功能
            boolean isSupportDesfire = accDeviceOptionBiz.getAccSupportFunListVal(device.getId(), 34);
            // A non-`null` card-control module is one of the two conditions, with index-34
            // support, for marking readers as encrypted.
            ModuleBean moduleBean = LicenseCheckUtil.getModuleInfo(LicenseCheckUtil.LicenseModule.CARD_CONTROL);
            // Shared across all doors and advanced as readers are created, so addresses continue
            // from one door to the next.
            short commAddress = 1;
            for (short i = 1; i <= doorCount; i++) {
                AccDoor accDoor = new AccDoor();
                accDoor.setDevice(device);
                accDoor.setDoorNo(i);
                accDoor.setName(device.getAlias() + "-" + String.valueOf(i));
                accDoor.setBackLock(false);
                // Machine type 101 gets action interval 0; all others get 2.
                if (101 == device.getMachineType().shortValue()) {
                    accDoor.setActionInterval((short) 0);
                } else {
                    accDoor.setActionInterval((short) 2);
                }
                accDoor.setLockDelay((short) 5);
                accDoor.setVerifyMode(verifyModeNo);
                accDoor.setDoorSensorStatus((short) 0);
                accDoor.setSensorDelay((short) 15);
                accDoor.setReaderType((short) 22);
                accDoor.setLatchDoorType((short) 1);
                if (isInoutIOSet) {
                    accDoor.setLatchTimeSeg(accTimeSeg);
                }
                accDoor.setInApbDuration((short) 0);
                accDoor.setWgInputFmt(wgInputFmt);//韦根输入卡格式
                accDoor.setWgOutputFmt(wgOutputFmt);//韦根输出卡格式
                accDoor.setDelayOpenTime((short) 0);//普通开门后延时启动报警时间（秒）
                accDoor.setExtDelayDrivertime((short) 15);//用户扩展开门后延时驱动时间间隔时间（秒）
                accDoor.setIsDisableAudio(false);//是否禁用分控板语音
                // The highest-numbered doors beyond the licensed total are disabled. For example,
                // with 4 doors and `noLicensedCount` 2, doors 3 and 4 fail `i > 2` only for 1 and
                // 2, so doors 3 and 4 are disabled.
                if (noLicensedCount > 0 && i > doorCount - noLicensedCount) {
                    accDoor.setEnabled(false);//门禁设备添加时激活门的个数，大于授权个数的值，状态【禁用】，反之【正常】
                } else {
                    accDoor.setEnabled(true);
                }
                accDoor.setCombOpenInterval((short) 10);                // 连续开门时间间隔
                // `accTimeSeg` is assigned above, so every door gets segment 1 as its active time
                // segment.
                if (accTimeSeg != null)
                    accDoor.setActiveTimeSeg(accTimeSeg);            //门有效时间段
                accDoor.setWgReversed((short) 0);
                List<AccReader> accReaderSet;
                accReaderSet = new ArrayList<AccReader>();
                // `ReaderCount` is read again for each door; when it is zero or empty, no reader
                // is built and the door's reader list is not set.
                String readerCountStr = devInfo.getString("ReaderCount");
                int readerCount = "".equals(readerCountStr) ? 0 : Integer.parseInt(readerCountStr);
                if (readerCount > 0) {
                    AccReader accReaderIn = new AccReader();
                    accReaderIn.setDoor(accDoor);
                    // Pre-increment across doors numbers readers 1 and 2 for door 1, 3 and 4 for
                    // door 2, and so on when out readers exist; without out readers, in readers
                    // take 1, 2, 3 in door order.
                    accReaderIn.setReaderNo((short) ++readerNo);
                    accReaderIn.setName(accDoor.getName() + "-" + AccConstUtil.READER_IN_NAME);
                    accReaderIn.setReaderState(AccConstUtil.STATE_IN);
                    // This comm type can be overwritten just below when the reader-protocol
                    // capability at index 18 is present.
                    if (isReaderDisable) {
                        if (ext485ReaderFunOn != 0) {
                            accReaderIn.setCommType((short) 3);
                        } else {
                            accReaderIn.setCommType((short) 2);
                        }
                    }
                    if (isSupportReaderProtity) {
                        if (isSupportWgOrRS485) {
                            accReaderIn.setCommType((short) 3);
                            accReaderIn.setCommAddress(commAddress);
                        } else {
                            accReaderIn.setCommType((short) 2);
                            accReaderIn.setCommAddress(commAddress);
                        }
                        //少于4个门时入读头地址递增，4门时地址不变
                        if (doorCount < 4) {
                            commAddress++;
                        }
                        accReaderIn.setIp("");
                        accReaderIn.setMac("");
                        accReaderIn.setMulticast("");
                        // Network fields are set empty with a fixed port whenever the
                        // reader-protocol capability is present.
                        accReaderIn.setPort((short) 4376);
                    }
                    if (isEncrypt) {
                        // Set only for encryption-capable devices: `true` when the card-control
                        // module exists and index 34 is supported, otherwise `false`.
                        accReaderIn.setReaderEncrypt(moduleBean != null && isSupportDesfire ? true : false);
                    }
                    accReaderSet.add(accReaderIn);
                    accReaderList.add(accReaderIn);

                    // 机型2(无扩展485读头)和机型301不创建出读头
                    if (((machineType != 2) && (machineType != 301)) ||
                            ((machineType == 2) && (ext485ReaderFunOn != 0))) {
                        // Reached for every machine type other than 2 and 301, and for type 2 only
                        // when `~Ext485ReaderFunOn` is nonzero; type 301 never gets an out reader.
                        AccReader accReaderOut = new AccReader();
                        accReaderOut.setDoor(accDoor);
                        accReaderOut.setReaderNo((short) ++readerNo);
                        accReaderOut.setName(accDoor.getName() + "-" + AccConstUtil.READER_OUT_NAME);
                        accReaderOut.setReaderState(AccConstUtil.STATE_OUT);
                        if (isReaderDisable) {
                            if (ext485ReaderFunOn != 0) {
                                accReaderOut.setCommType((short) 3);
                            } else {
                                accReaderOut.setCommType((short) 2);
                            }
                        }
                        if (isSupportReaderProtity) {
                            if (isSupportWgOrRS485) {
                                if (doorCount < 4) {
                                    accReaderOut.setCommType((short) 3);
                                    accReaderOut.setCommAddress(commAddress);
                                } else {//4门时出读头地址为4 + commAddress
                                    // On 4-door devices the out reader uses comm type 1 and
                                    // address `4 + commAddress`, which keeps out addresses clear
                                    // of in addresses 1 to 4.
                                    accReaderOut.setCommType((short) 1);
                                    accReaderOut.setCommAddress((short) (4 + commAddress));
                                }
                                commAddress++;
                            } else {
                                // Without WG/485 support, 4-door devices take comm type 1 and
                                // others type 2. The address is post-incremented, so for 4 doors
                                // each door's in and out readers share one address (1/1, 2/2, and
                                // so on).
                                if (doorCount < 4) {
                                    accReaderOut.setCommType((short) 2);
                                } else {
                                    accReaderOut.setCommType((short) 1);
                                }
                                accReaderOut.setCommAddress(commAddress++);
                            }
                            accReaderOut.setIp("");
                            accReaderOut.setMac("");
                            accReaderOut.setMulticast("");
                            accReaderOut.setPort((short) 4376);
                        }
                        if (isEncrypt) {
                            accReaderOut.setReaderEncrypt(moduleBean != null && isSupportDesfire ? true : false);
                        }
                        accReaderSet.add(accReaderOut);
                        accReaderList.add(accReaderOut);
                    }
                }
                // A door whose device reports no readers keeps no reader list.
                if (accReaderSet.size() > 0) {
                    accDoor.setAccReaderList(accReaderSet);
                }
                accdoorList.add(accDoor);
            }
            // Replaces the device's door list with the newly built doors, so callers saving the
            // device see them through it.
            device.setDoorList(accdoorList);
            accDoorAndReaderBean.setAccdoorList(accdoorList);
            accDoorAndReaderBean.setAccReaderList(accReaderList);
            return accDoorAndReaderBean;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 验证设置的胁迫密码是否符合人员密码不能相同要求
     *
     * @param forcePwd
     * @return 密码可用true,不可用false
     */
    @Override
    public boolean checkPwd(String forcePwd) {
        boolean ret = true;
        List<String> pwdList = accPersonBiz.getPersonPwd();
        if (pwdList != null && pwdList.size() > 0) {
            for (int i = 0; i < pwdList.size(); i++) {
                if (forcePwd.equals(pwdList.get(i))) {
                    ret = false;
                }
            }
        }
        return ret;
    }

    /**
     * 根据地图id获取地图上的门id,以逗号分隔,无则返回-1
     *
     * @return
     */
    @Override
    public String getDoorIdByMapId(Integer mapId) {
        String filterDoorIds = "";
        List<Integer> mapPosIdList = new ArrayList<>();
        if (Validator.isNotNull(mapId))
            mapPosIdList = baseMapPosBiz.getEntityIdByMapIdAndType(mapId.toString(), AccDoor.class.getSimpleName());
        for (int mapPosId : mapPosIdList) {
            filterDoorIds += mapPosId + ",";
        }
        filterDoorIds = Validator.isNull(filterDoorIds) ? "-1" : filterDoorIds.substring(0, filterDoorIds.length() - 1);
        return filterDoorIds;
    }

    @Override
    public boolean validGlobalApb(Integer doorId) {
        boolean setGlobalApb = true;
        AccDoor accDoor = dao.get(doorId);
        if (Validator.isNotNull(accDoor)) {
            int devId = accDoor.getDevice().getId();
            setGlobalApb = accAntiPassbackBiz.validGlobalApb(devId);
        }
        return setGlobalApb;
    }

    @Override
    public JSONObject createDoorTree(String areaIds, String devIds, String type) {
        JSONObject doorsJson = new JSONObject();
        try {
            doorsJson.put("id", 0);

            JSONArray doorJsonArray = new JSONArray();

            List<Object> doorList = this.filterDoorOrAuxInOut(devIds, areaIds);

            JSONObject doorInfoJson = null;

            AccDoor door = null;
            for (Object tempDoor : doorList) {
                door = (AccDoor) tempDoor;
                doorInfoJson = new JSONObject();

                doorInfoJson.put("id", door.getId());
                doorInfoJson.put("text", door.getName());
                doorInfoJson.put("open", 1);

                doorJsonArray.put(doorInfoJson);
            }

            if (type != null && type.equals("all")) {
                if (doorJsonArray.length() > 0) {
                    JSONObject childJson = new JSONObject();
                    childJson.put("id", "-1");
                    childJson.put("open", "1");
                    childJson.put("text", "${common_all}");
                    childJson.put("item", doorJsonArray);

                    doorsJson.put("item", new JSONArray().put(childJson));
                } else {
                    doorsJson.put("item", new JSONArray());
                }
            } else {
                doorsJson.put("item", doorJsonArray);
            }

            return doorsJson;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public JSONObject getDevDoorTreeLists(String checkedDoorIds) {
        JSONObject mainJson = new JSONObject();

        try {
            String[] checkedDoorIdsArr = new String[]{};
            if (checkedDoorIds != null && !checkedDoorIds.equals("") && !checkedDoorIds.equals("undefined")) {
                checkedDoorIdsArr = checkedDoorIds.split(",");
            }

            JSONObject devJson = new JSONObject();
            JSONObject doorJson = new JSONObject();
            JSONArray devArray = new JSONArray();
            JSONArray doorArray = new JSONArray();

            List<AccDevice> deviceList = accDeviceBiz.getAll();
            for (AccDevice dev : deviceList) {
                devJson = new JSONObject();
                devJson.put("id", "dev_" + dev.getId());
                devJson.put("text", dev.getAlias());

                // The id comparator orders each device's doors by ascending id; two doors with the
                // same id collapse into one entry.
                Set<AccDoor> doorTreeSet = new TreeSet<>(new Comparator<AccDoor>() {
                    @Override
                    public int compare(AccDoor o1, AccDoor o2) {
                        return o1.getId() - o2.getId();
                    }
                });
                for (AccDoor door : dev.getDoorList()) {
                    doorTreeSet.add(door);
                }

                if (doorTreeSet != null && doorTreeSet.size() > 0) {
                    for (AccDoor door : doorTreeSet) {
                        doorJson = new JSONObject();

                        doorJson.put("id", "door_" + door.getId());
                        doorJson.put("text", door.getName());
                        doorJson.put("open", "1");

                        if (checkedDoorIdsArr != null && checkedDoorIdsArr.length != 0) {
                            for (int i = 0; i < checkedDoorIdsArr.length; i++) {
                                // Ids are compared as strings, so a checked id with spaces or
                                // leading zeros does not match.
                                if (checkedDoorIdsArr[i].equals(door.getId().toString())) {
                                    doorJson.put("checked", "1");
                                    doorJson.put("open", "1");
                                }
                            }
                        }
                        doorArray.put(doorJson);
                    }
                }
                devJson.put("item", doorArray);
                // A new array per device is needed because `devJson` holds a reference to
                // `doorArray`; reusing it would pile every device's doors into all device nodes.
                doorArray = new JSONArray();
                devArray.put(devJson);
            }
            mainJson.put("id", 0);
            mainJson.put("item", devArray);
            return mainJson;
        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    //根据checked的id值获取所有选中门的id和选中门中离线门以及异常门名称
    @Override
    public Map<String, String> getDoorIds(Integer[] idsArr, String type) {
        Map<String, String> retMap = new HashMap<String, String>();

        try {
            List<AccDoor> doorList = dao.findIn("id", idsArr);
            StringBuffer doorsName = new StringBuffer();
            StringBuffer disabledDoorsName = new StringBuffer();
            StringBuffer offlineDoorsName = new StringBuffer();
            StringBuffer notSupportDoorsName = new StringBuffer();

            AccDoor accDoor = null;
            StringBuffer retIds = new StringBuffer();
            for (int i = 0; i < doorList.size(); i++) {
                accDoor = doorList.get(i);

                AccDevice dev = accDoor.getDevice();
                // Real-time monitor state is cached per device serial under this key; a missing
                // entry makes `Validator.isNull` true, and the door is skipped.
                JSONObject retJson = AccRedisUtil.getJson("DEV_RTMONITOR_STATE_" + dev.getSn());

                if (accDoor.getEnabled()) {
                    if (!Validator.isNull(retJson)) {
                        if (retJson.getInt("connect") == 1) {
                            if ("lockDoor".equals(type) || "unLockDoor".equals(type)) {
                                // 判断是否支持远程控制锁
                                if (accDeviceOptionBiz.getAccSupportFunListVal(accDoor.getDevice().getId(), 2)) {
                                    retIds.append(accDoor.getId()).append(",");
                                    doorsName.append(accDoor.getName()).append(",");
                                } else {
                                    notSupportDoorsName.append(accDoor.getName()).append(",");
                                }
                            } else {
                                retIds.append(accDoor.getId()).append(",");
                                doorsName.append(accDoor.getName()).append(",");
                            }
                        } else if (retJson.getInt("connect") == 2) {
                            disabledDoorsName.append(accDoor.getName()).append(",");
                        } else {
                            offlineDoorsName.append(accDoor.getName()).append(",");
                        }
                    }
                } else {
                    disabledDoorsName.append(accDoor.getName()).append(",");
                }
            }
            // The `,$` regex strips only the single trailing comma added after the last entry,
            // e.g. "3,7," becomes "3,7".
            retMap.put("retIds", retIds.toString().replaceAll(",$", ""));
            retMap.put("doorsName", doorsName.toString().replaceAll(",$", ""));
            retMap.put("disabledDoorsName", disabledDoorsName.toString().replaceAll(",$", ""));
            retMap.put("offlineDoorsName", offlineDoorsName.toString().replaceAll(",$", ""));
            retMap.put("notSupportDoorsName", notSupportDoorsName.toString().replaceAll(",$", ""));

            return retMap;

        } catch (JSONException e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * 发送韦根格式到设备
     */
    @Override
    public JSONObject sendWgFmtToDev(String id, String wgFmt) {
        try {
            JSONObject retJson = new JSONObject();
            Set<AccDoor> accDoorSet = new HashSet<AccDoor>();
            if (StringUtils.isNotBlank(id)) {
                AccDoor tempAccDoor = (AccDoor) dao.get(Integer.parseInt(id));
                accDoorSet.add(tempAccDoor);
                accDevLogicBiz.wgFmtTest(tempAccDoor.getDevice(), accDoorSet, wgFmt);
                retJson.put("ret", "success");
            }
            return retJson;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public JSONObject reSetWgFmtToDev(String id) {
        try {
            JSONObject retJson = new JSONObject();
            Set<AccDoor> accDoorSet = new HashSet<AccDoor>();
            if (StringUtils.isNotBlank(id)) {
                AccDoor tempAccDoor = (AccDoor) dao.get(Integer.parseInt(id));
                accDoorSet.add(tempAccDoor);
                accDevLogicBiz.setDoorOptToDev(tempAccDoor.getDevice(), accDoorSet);
                retJson.put("ret", "success");
            }
            return retJson;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    //根据时间和checked的键值获取最新记录
    @Override
    public List<AccTransaction> getTransationData(String timeNow, String id) {
        List<AccTransaction> accTransList = accTransactionBiz.getTransationData(timeNow, id);
        return accTransList;
    }

    /**
     * 启用门：启用后门的总数未超过授权时启用，否则抛出对应的授权提示
     *
     * @param idsArr
     */
    @Override
    public void enableDoor(Integer[] idsArr) {
        int enabledDoorCount = 0;
        List<AccDoor> doorList = new ArrayList<AccDoor>();
        for (Integer id : idsArr) {
            AccDoor door = dao.get(id);
            if (!door.getEnabled()) {
                ++enabledDoorCount;
                doorList.add(door);
            }
        }

        Map<String, Integer> countMap = accDeviceBiz.getAfterLicensedCount(1, enabledDoorCount, (short) 3);

        //判断是否满足门禁设备授权
        LicenseCheckUtil.ResultCode resultCode = LicenseCheckUtil.isCountOutRangeAcc(LicenseCheckUtil.LicenseModule.PUSH, countMap);

        if (LicenseCheckUtil.ResultCode.SUCCESS == resultCode) {
            for (AccDoor door : doorList) {
                door.setEnabled(true);
                dao.merge(door);
            }
            return;
        }

        String msgStr = "";
        if (LicenseCheckUtil.ResultCode.OVER == resultCode) {
            Map<String, Integer> beforeCountMap = accDeviceBiz.getBeforeLicensedCount();
            // Message for `OVER`: with 10 licensed and 8 current doors, `acc_door_outNumber`
            // reports 2 more allowed; with 10 licensed and 10 current, `acc_door_pushMaxCount`
            // reports 10.
            int currentDoorNum = beforeCountMap.get("pullGateCount") + beforeCountMap.get("pushGateCount");
            if (LicenseCheckUtil.getDeviceCount(LicenseCheckUtil.LicenseModule.PUSH) - currentDoorNum > 0) {
                msgStr = String.format(PageUtil.i18n("${acc_door_outNumber}"), ((LicenseCheckUtil.getDeviceCount(LicenseCheckUtil.LicenseModule.PUSH) - currentDoorNum)));
            } else {
                msgStr = String.format(PageUtil.i18n("${acc_door_pushMaxCount}"), currentDoorNum);
            }
        } else if (LicenseCheckUtil.ResultCode.TRIALEXPIRED == resultCode) {
            msgStr = PageUtil.i18n("${common_license_trialExpired}");
        } else if (LicenseCheckUtil.ResultCode.EXPIRED == resultCode) {
            msgStr = PageUtil.i18n("${common_license_expired}");
        } else if (LicenseCheckUtil.ResultCode.UNAUTH == resultCode) {
            msgStr = PageUtil.i18n("${auth_license_noLicense}");
        } else {
            msgStr = PageUtil.i18n("${auth_license_checkError}");
        }

        throw new ZKBusinessException(msgStr);
    }

    @Override
    public void disableDoor(Integer[] idsArr) {
        for (Integer id : idsArr) {
            AccDoor door = dao.get(id);
            if (door.getEnabled()) {
                door.setEnabled(false);
                dao.merge(door);
            }
        }
    }

    /**
     * 根据人员姓名获取其权限组关联的所有门
     *
     * @param personName 人员姓名
     * @return List<AccDoor> 关联人员的所有门
     */
    @Override
    public List<AccDoor> getDoorListByPersonName(String personName) {
        List<AccDoor> accDoorList = null;
        AccPerson accPerson = accPersonBiz.findUniqueBy("person.name", personName);
        String personId = String.valueOf(accPerson.getId());//转为String类型，为了Sql语句需要

        List<Integer> levelIdList = accLevelBiz.getPersonLevelId(personId);

        Set<AccDoor> accDoorSet = new HashSet<AccDoor>();

        for (int levelId : levelIdList) {
            String hql = SQLUtil.getHQL("acc.doorBiz.getDoorByLevelId");
            hql = String.format(hql, levelId);
            accDoorSet.addAll(find(hql));
        }
        accDoorList = new ArrayList<AccDoor>(accDoorSet);//Set转List

        return accDoorList;
    }

    @Override
    public List<Integer> getDevIdByDoorId(Collection<Integer> doorIds) {
        return dao.getDevIdByDoorId(doorIds);
    }

    /**
     * 根据门名称获取门实体
     *
     * @param doorName 门名称
     * @return AccDoor 门实体
     */
    @Override
    public AccDoor getDoorByName(String doorName) {
        return dao.findUniqueBy("name", doorName);
    }

    /**
     * 根据设备序列号或门Id获取门列表
     *
     * @param deviceSn 设备序列号
     * @param doorId   门Id
     * @return List<AccDoor> 门实体列表
     */
    @Override
    public List<AccDoor> getDoorsLinkSnOrId(String deviceSn, Integer doorId) {
        // Both filters are optional; with neither, every door is returned. Single quotes in the
        // serial are doubled, which keeps the value inside its quoted HQL literal.
        String hql = "from AccDoor where 1=1";
        if (Validator.isNotNull(deviceSn))
            hql += " and device.sn='" + deviceSn.replace("'", "''") + "'";
        if (doorId != null)
            hql += " and id=" + doorId;
        List<AccDoor> accDoorList = dao.findEntity(hql);
        return accDoorList;
    }

    @Override
    public void setDoorMaskFlagClose(AccDevice accDevice, Collection<AccDoor> doors) {
        List<Short> doorNos = new ArrayList<>();
        for (AccDoor door : doors) {
            doorNos.add(door.getDoorNo());
        }
        if (accDeviceOptionBiz.getAccSupportFunListVal(accDevice.getId(), 21)) {
            accDevCmdBiz.setLockParameterToDoor(accDevice, doorNos);
        } else {
            CmdDigest cmdDigest = new BllCmdDigest("acc", accDevice.getSn(), false, CmdCommType.getCommTypeByValue(accDevice.getCommType()),
                    accDevice.getMachineType(), accDeviceOptionBiz);
            CmdDoorGenerator cmdDoorGenerator = new CmdDoorGenerator();
            CmdEgg cmdEgg = cmdDoorGenerator.setDoorMaskFlagClose(cmdDigest, doorNos);
            accDevCmdBiz.sendDevCmd(cmdEgg);
        }
    }

    /**
     * 获取门
     *
     * @return
     */
    @Override
    public List<JSONObject> getAllDoorJsonList() {
        // Each JSON entry carries only id, door number, name and enabled flag, set through
        // `JSONObjectUtil`.
        List<AccDoor> doorList = this.getAll();
        List<JSONObject> jsonObjects = new ArrayList<>();
        JSONObject jsonObject = null;
        for (AccDoor accDoor : doorList) {
            jsonObject = new JSONObject();
            JSONObjectUtil.setToJson(jsonObject, "id", accDoor.getId());
            JSONObjectUtil.setToJson(jsonObject, "doorNo", accDoor.getDoorNo());
            JSONObjectUtil.setToJson(jsonObject, "name", accDoor.getName());
            JSONObjectUtil.setToJson(jsonObject, "enabled", accDoor.getEnabled());
            jsonObjects.add(jsonObject);
        }
        return jsonObjects;
    }

    @Override
    public String getFilterIdByArea(String areaId) {
        // Area ids come in comma-separated; the matching door ids are joined with commas, or ""
        // when `Validator` finds none.
        List<Integer> doorId = dao.getFilterIdByArea(BaseStringUtil.stringToList(areaId));
        return Validator.isNotNull(doorId) ? BaseStringUtil.join(doorId, ",") : "";
    }

    /**
     * 获取门作为韦根读卡器的ID
     *
     * @return 门ID集合
     */
    @Override
    public List<Integer> getDoorIdAsReader() {
        return dao.getDoorIdAsReader();
    }

    @Override
    public List<Integer> getDoorIdsAsWGReaderByDoorId(List<Integer> doorIdList) {
        return dao.getDoorIdsAsWGReaderByDoorId(doorIdList);
    }

    @Override
    public List<AccDoor> getDoorByIds(String doorIds) {
        // Parses the comma-separated id string into integers and loads the doors by an `IN` query
        // on id.
        List<Integer> doorIdList = StringUtil.stringToList(doorIds);
        return dao.findIn("id", doorIdList);
    }

}
