/*
 * Builds device command data from the stored door settings, Wiegand formats and linkages, and
 * passes it to the command layer. Each public method first checks the device's capabilities
 * through IAccDeviceOptionBiz, using support-function list entries 6 and 21 or switch options such
 * as "~CardFormatFunOn", and picks the matching command. Door maps come from buildDoorOpt, which
 * the door-option, custom-format and test-format paths all use. setLinkageToDev keeps the
 * AccLinkageIndex rows in step with what it sends: it removes the linkage's old rows before
 * numbering the new ones after the device's highest stored index.
 */
package com.zk.acc.biz.impl;

import com.zk.acc.bean.AccSendLinkageOptBean;
import com.zk.acc.biz.IAccDevCmdBiz;
import com.zk.acc.biz.IAccDevLogicBiz;
import com.zk.acc.biz.IAccDeviceOptionBiz;
import com.zk.acc.dao.IAccDoorDao;
import com.zk.acc.dao.IAccLinkageDao;
import com.zk.acc.entity.AccAuxIn;
import com.zk.acc.entity.AccAuxOut;
import com.zk.acc.entity.AccDevice;
import com.zk.acc.entity.AccDoor;
import com.zk.acc.entity.AccLinkage;
import com.zk.acc.entity.AccLinkageIndex;
import com.zk.acc.entity.AccLinkageInOut;
import com.zk.acc.entity.AccLinkageTrigger;
import com.zk.acc.entity.AccTimeSeg;
import com.zk.pers.biz.IPersWiegandFmtBiz;
import com.zk.pers.entity.PersWiegandFmt;
import com.zk.pers.util.PersConstUtil;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Turns the stored door settings, Wiegand formats and linkages into device commands through the
 * command layer (IAccDevCmdBiz).
 * <p>
 * Door settings go as DoorParameters rows to devices with support function 21 and as options
 * otherwise. A linkage becomes one inoutfun row per trigger event, input point and output point;
 * each row gets an index of its own on the device, recorded as an AccLinkageIndex so that the
 * linkage events the device reports (by index) lead back to the linkage.
 */
@Service
@Transactional
public class AccDevLogicBiz implements IAccDevLogicBiz {

    /** inoutfun output type of a door's lock. */
    public static final short OUT_TYPE_DOOR = 0;
    /** inoutfun output type of an auxiliary output. */
    public static final short OUT_TYPE_AUXOUT = 1;

    /**
     * Command layer that turns the prepared maps and beans into commands for the device.
     */
    @Autowired
    private IAccDevCmdBiz accDevCmdBiz;
    /**
     * Answers which functions the device reports: support-function list entries and switch
     * options.
     */
    @Autowired
    private IAccDeviceOptionBiz accDeviceOptionBiz;
    @Autowired
    private IPersWiegandFmtBiz persWiegandFmtBiz;
    @Autowired
    private IAccDoorDao accDoorDao;
    /**
     * Also queries and stores AccLinkageIndex rows and aux numbers through its session.
     */
    @Autowired
    private IAccLinkageDao accLinkageDao;

    @Override
    public void setDoorOptToDev(AccDevice dev, Collection<AccDoor> doors) {
        // Null means all stored doors of the device, ordered by door number. When no doors are
        // found, nothing is sent.
        Collection<AccDoor> doorList = doors == null ? accDoorDao.findBy("device.id", dev.getId(), "doorNo", true) : doors;
        if (doorList.isEmpty()) {
            return;
        }
        List<Map<String, Object>> doorOptList = new ArrayList<Map<String, Object>>();
        for (AccDoor door : doorList) {
            doorOptList.add(buildDoorOpt(dev, door, null));
        }
        // Support function 21 chooses between the DoorParameters table and per-door options; both
        // commands take the same maps.
        if (accDeviceOptionBiz.getAccSupportFunListVal(dev.getId(), 21)) {
            accDevCmdBiz.setDoorParametersToDev(dev, doorOptList);
        } else {
            accDevCmdBiz.setDoorOptToDev(dev, doorOptList);
        }
    }

    @Override
    public void setAllDefWGFmtToDev(AccDevice dev) {
        // Only the formats marked default are sent here. When none are stored, nothing is sent.
        List<PersWiegandFmt> defFmtList = persWiegandFmtBiz.findBy("isDefaultFmt", true);
        if (defFmtList.isEmpty()) {
            return;
        }
        if (accDeviceOptionBiz.getAccSupportFunListVal(dev.getId(), 6)) {
            accDevCmdBiz.setDefWGFmtTableToDev(dev, defFmtList);
        } else {
            // Without function 6, each default format goes as a count/format pair instead of a
            // table.
            List<Map<String, Object>> wgOptList = new ArrayList<Map<String, Object>>();
            for (PersWiegandFmt fmt : defFmtList) {
                Map<String, Object> wgOpt = new HashMap<String, Object>();
                wgOpt.put("wgCount", fmt.getWiegandCount());
                wgOpt.put("wgFmt", fmt.getCardFmt());
                wgOptList.add(wgOpt);
            }
            accDevCmdBiz.setDefWGFmtToDev(dev, wgOptList);
        }
    }

    /**
     * Devices with support function 6 keep custom formats in a table; the others take the format
     * of each door with its door options.
     */
    @Override
    public void setAllCusWGFmtToDev(AccDevice dev) {
        if (accDeviceOptionBiz.getAccSupportFunListVal(dev.getId(), 6)) {
            // Each custom format is sent as a command of its own.
            for (PersWiegandFmt fmt : persWiegandFmtBiz.findBy("isDefaultFmt", false)) {
                accDevCmdBiz.setCusWGFmtTableToDev(dev, fmt);
            }
        } else if (accDeviceOptionBiz.isSupportFun(dev.getSn(), "~CardFormatFunOn")) {
            List<Map<String, Object>> wgFmtList = new ArrayList<Map<String, Object>>();
            for (AccDoor door : accDoorDao.findBy("device.id", dev.getId(), "doorNo", true)) {
                // Because the device reports "~CardFormatFunOn", buildDoorOpt adds each door's
                // input and output format here.
                wgFmtList.add(buildDoorOpt(dev, door, null));
            }
            if (!wgFmtList.isEmpty()) {
                accDevCmdBiz.setWgFmtToDev(dev, wgFmtList);
            }
        }
    }

    @SuppressWarnings("unchecked")
    @Override
    public void setLinkageToDev(AccLinkage accLinkage) {
        AccDevice dev = accLinkage.getDevice();
        // The rows sent before for this linkage are dropped on the device and their indexes freed.
        List<AccLinkageIndex> oldIndexList = accLinkageDao.find("from AccLinkageIndex li where li.linkage.id = ?",
                accLinkage.getId());
        if (!oldIndexList.isEmpty()) {
            List<Integer> oldIndexes = new ArrayList<Integer>();
            for (AccLinkageIndex linkageIndex : oldIndexList) {
                oldIndexes.add(linkageIndex.getLinkageIndex());
                accLinkageDao.getSession().delete(linkageIndex);
            }
            // The flush runs the deletes before the max query below, so the deleted rows no longer
            // count. If this linkage held 5 and 6 of indexes 1–6, its new rows start at 5 again;
            // if it held 2 and 3, they start at 7.
            accLinkageDao.flush();
            accDevCmdBiz.delLinkageFromDev(dev, oldIndexes);
        }
        // The aggregate query returns one row. Its value is null when the device has no index
        // rows, and index then starts at 0, so the first row gets 1.
        Object maxIndex = accLinkageDao.find("select max(li.linkageIndex) from AccLinkageIndex li where li.device.id = ?",
                dev.getId()).get(0);
        int index = maxIndex == null ? 0 : ((Number) maxIndex).intValue();

        List<AccSendLinkageOptBean> optList = new ArrayList<AccSendLinkageOptBean>();
        // One row per trigger and in/out pair. Two triggers and three pairs give six rows with
        // consecutive indexes, for example 5 to 10.
        for (AccLinkageTrigger trigger : accLinkage.getLinkageTriggerSet()) {
            for (AccLinkageInOut inOut : accLinkage.getLinkageInOutSet()) {
                AccSendLinkageOptBean opt = new AccSendLinkageOptBean();
                opt.setIndex(++index);
                opt.setEventNo(trigger.getTriggerCond());
                opt.setInAddr(pointNo(inOut.getInputType(), inOut.getInputId()));
                // The output type is chosen by simple class name: "AccDoor" means a door lock, and
                // any other value means an auxiliary output.
                boolean toDoor = AccDoor.class.getSimpleName().equals(inOut.getOutputType());
                opt.setOutType(toDoor ? OUT_TYPE_DOOR : OUT_TYPE_AUXOUT);
                opt.setOutAddr(pointNo(inOut.getOutputType(), inOut.getOutputId()));
                // For action type 1 with time 10, the output stays on for 10 seconds.
                opt.setOutTime(outTime(inOut.getActionType(), inOut.getActionTime()));
                opt.setReserved("0");
                optList.add(opt);

                AccLinkageIndex linkageIndex = new AccLinkageIndex();
                linkageIndex.setDevice(dev);
                linkageIndex.setLinkage(accLinkage);
                linkageIndex.setLinkageIndex(opt.getIndex());
                // One index row is saved for each inoutfun row, with the same index, so an event
                // the device reports by index can be traced to this linkage.
                accLinkageDao.getSession().save(linkageIndex);
            }
        }
        // A linkage without triggers or in/out pairs has only its old rows removed.
        if (!optList.isEmpty()) {
            accDevCmdBiz.setLinkageToDev(dev, optList);
        }
    }

    @Override
    public void wgFmtTest(AccDevice dev, Collection<AccDoor> doors, String wgFmt) {
        List<Map<String, Object>> wgFmtList = new ArrayList<Map<String, Object>>();
        // Unlike setDoorOptToDev, doors must not be null here.
        for (AccDoor door : doors) {
            wgFmtList.add(buildDoorOpt(dev, door, wgFmt));
        }
        // An empty door collection sends nothing.
        if (!wgFmtList.isEmpty()) {
            accDevCmdBiz.setWgFmtToDev(dev, wgFmtList);
        }
    }

    /**
     * Settings of one door as the command layer reads them. testWgFmt, when given, replaces the
     * door's Wiegand input format (and turns auto-matching off).
     */
    private Map<String, Object> buildDoorOpt(AccDevice dev, AccDoor door, String testWgFmt) {
        Map<String, Object> opt = new HashMap<String, Object>();
        opt.put("doorNo", door.getDoorNo());
        opt.put("lockDelay", door.getLockDelay());
        opt.put("passModeTimeSeg", timeSegId(door.getPassModeTimeSeg()));
        opt.put("activeTimeSeg", timeSegId(door.getActiveTimeSeg()));
        // Null passwords are sent as empty strings.
        opt.put("supperPwd", door.getSupperPwd() == null ? "" : door.getSupperPwd());
        opt.put("forcePwd", door.getForcePwd() == null ? "" : door.getForcePwd());
        opt.put("actionInterval", door.getActionInterval());
        opt.put("verifyType", door.getVerifyMode());
        opt.put("doorSensorStatus", door.getDoorSensorStatus());
        opt.put("sensorDelay", door.getSensorDelay());
        // A null backLock counts as off and is sent as 0.
        opt.put("backLock", Boolean.TRUE.equals(door.getBackLock()) ? 1 : 0);
        String sn = dev.getSn();
        // The time-APB and REX values are added only when the device reports the matching switch;
        // the flag key tells the command layer they are present.
        if (accDeviceOptionBiz.isSupportFun(sn, "~TimeAPBFunOn")) {
            opt.put("timeApbFunOn", 1);
            opt.put("inApbDuration", door.getInApbDuration());
        }
        if (accDeviceOptionBiz.isSupportFun(sn, "~REXInputFunOn")) {
            opt.put("rexInputFunOn", 1);
            opt.put("latchDoorType", door.getLatchDoorType());
            opt.put("latchTimeOut", door.getLatchTimeOut());
        }
        if (door.getHostStatus() != null) {
            opt.put("hostStatus", door.getHostStatus());
        }
        if (door.getWgInputType() != null) {
            opt.put("wgInputType", door.getWgInputType());
        }
        if (door.getWgOutputType() != null) {
            opt.put("wgOutputType", door.getWgOutputType());
        }
        // These three values are sent only when they are set on the door and the device reports
        // the matching switch.
        if (door.getDelayOpenTime() != null && accDeviceOptionBiz.isSupportFun(sn, "DelayOpenDoorFunOn")) {
            opt.put("delayOpenTime", door.getDelayOpenTime());
        }
        if (door.getExtDelayDrivertime() != null && accDeviceOptionBiz.isSupportFun(sn, "UserOpenDoorDelayFunOn")) {
            opt.put("extDelayDrivertime", door.getExtDelayDrivertime());
        }
        if (door.getCombOpenInterval() != null && accDeviceOptionBiz.isSupportFun(sn, "MultiCardInterTimeFunOn")) {
            // combOpenInterval is sent under the key "timeInterval" as an int.
            opt.put("timeInterval", door.getCombOpenInterval().intValue());
        }
        if (door.getLatchTimeSeg() != null && door.getLatchTimeSeg().getId() != null) {
            opt.put("latchTimeSeg", door.getLatchTimeSeg().getId());
        }
        // A test format forces the card-format block even when the device does not report the
        // switch.
        if (testWgFmt != null || accDeviceOptionBiz.isSupportFun(sn, "~CardFormatFunOn")) {
            opt.put("~CardFormatFunOn", 1);
            // oneWay is true for a door with zero or one reader.
            opt.put("oneWay", door.getAccReaderList().size() <= 1);
            if (testWgFmt != null) {
                opt.put("wgType", "0");
                opt.put("wgInputFmt", testWgFmt);
            } else {
                PersWiegandFmt inFmt = door.getWgInputFmt();
                // Auto matching (wgType "1") applies when there is no input format or its id
                // equals PersConstUtil.AUTO_WG_FORMAT; in the latter case the id is still sent in
                // wgInputFmt.
                boolean auto = inFmt == null || inFmt.getId() == null || inFmt.getId().intValue() == PersConstUtil.AUTO_WG_FORMAT;
                opt.put("wgType", auto ? "1" : "0");
                opt.put("wgInputFmt", inFmt == null || inFmt.getId() == null ? "" : inFmt.getId());
                if (door.getWgOutputFmt() != null && door.getWgOutputFmt().getId() != null) {
                    opt.put("wgOutputFmt", door.getWgOutputFmt().getId());
                }
            }
        }
        return opt;
    }

    /**
     * inoutfun output time of a linkage action: type 0 closes (0), type 2 keeps open (255), type 1
     * opens for the action time in seconds.
     */
    static short outTime(Short actionType, Short actionTime) {
        // A null action type counts as 1. So (null, 5) gives 5, (1, null) gives 0, (0, 5) gives 0
        // and (2, 5) gives 255.
        short type = actionType == null ? 1 : actionType.shortValue();
        if (type == 0) {
            return 0;
        }
        if (type == 2) {
            return 255;
        }
        return actionTime == null ? 0 : actionTime.shortValue();
    }

    private static int timeSegId(AccTimeSeg timeSeg) {
        // A missing segment, or one without an id, is sent as 0.
        return timeSeg == null || timeSeg.getId() == null ? 0 : timeSeg.getId();
    }

    /** Door or aux number of a linkage point (0: any point). */
    private short pointNo(String type, Integer id) {
        // A null or 0 id maps to 0 without a lookup. A door id with no stored door also gives 0.
        if (id == null || id.intValue() == 0) {
            return 0;
        }
        if (AccDoor.class.getSimpleName().equals(type)) {
            AccDoor door = accDoorDao.get(id);
            return door == null ? 0 : door.getDoorNo();
        }
        // Any type other than AccDoor or AccAuxIn is looked up as an AccAuxOut; the query names
        // the entity by its full class name.
        Class<?> cls = AccAuxIn.class.getSimpleName().equals(type) ? AccAuxIn.class : AccAuxOut.class;
        List<?> nos = accLinkageDao.find("select a.auxNo from " + cls.getName() + " a where a.id = ?", id);
        // The stored auxNo is returned, and an id with no row gives 0. An aux row with auxNo 2,
        // for example, gives point 2.
        return nos.isEmpty() ? 0 : ((Number) nos.get(0)).shortValue();
    }
}
