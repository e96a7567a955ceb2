/*
 * Manages access-control readers: it builds a device, door and reader checkbox tree as JSON, saves
 * reader edits, and pushes reader settings to the physical device. edit() is the main write path.
 * It saves or merges the reader and may copy its settings to the other readers of the same device.
 * It then calls setReaderOptToDev, which chooses a command style from the device's
 * support-function flags. edit() also stores the "ReaderModel" and "IdentityCardVerifyMode" reader
 * options, which startReaderIDCard later reads back. The remaining queries pass straight through
 * to the DAO.
 */
package com.zk.acc.biz.impl;

import com.google.common.collect.Lists;
import com.zk.acc.biz.IAccDevCmdBiz;
import com.zk.acc.biz.IAccDeviceBiz;
import com.zk.acc.biz.IAccDeviceOptionBiz;
import com.zk.acc.biz.IAccDoorBiz;
import com.zk.acc.biz.IAccReaderBiz;
import com.zk.acc.biz.IAccReaderOptionBiz;
import com.zk.acc.dao.IAccReaderDao;
import com.zk.acc.entity.AccDevice;
import com.zk.acc.entity.AccDoor;
import com.zk.acc.entity.AccReader;
import com.zk.acc.entity.AccReaderOption;
import com.zk.base.util.BaseStringUtil;
import com.zk.bll.bean.BllCmdDigest;
import com.zk.cmd.protocol.CmdCommType;
import com.zk.cmd.protocol.CmdDigest;
import com.zk.cmd.protocol.CmdEgg;
import com.zk.cmd.reader.CmdReaderGenerator;
import com.zk.common.biz.generic.BaseBiz;
import com.zk.common.exception.ZKBusinessException;
import com.zk.common.util.Validator;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class AccReaderBiz extends BaseBiz<AccReader, IAccReaderDao> implements IAccReaderBiz {

    /**
     * Value of applyTo meaning "every reader of the current device". In edit it decides two
     * things: whether the comm type is copied to sibling readers, and whether setReaderOptToDev
     * gets null, which means the whole device.
     */
    private static final String  ALL_READER_OF_CUR_DEV = "1";

    @Autowired
    private IAccDeviceBiz        accDeviceBiz;

    @Autowired
    private IAccDoorBiz          accDoorBiz;

    @Autowired
    private IAccDevCmdBiz        accDevCmdBiz;

    @Autowired
    private IAccDeviceOptionBiz  accDeviceOptionBiz;

    @Autowired
    private IAccReaderOptionBiz  accReaderOptionBiz;

    @Override
    public List<Integer> getReaderIdByParams(Short inoutStatus, String doorNo, int devId) {
        return dao.getReaderIdByParams(inoutStatus, doorNo, devId);
    }

    @Override
    public JSONObject getTreeLists(String checkedReaderIds) {
        JSONObject mainJson = new JSONObject();
        try {
            String[] checkReaderIdsArr = new String[0];
            if (Validator.isNotNull(checkedReaderIds) && !checkedReaderIds.equals("undefined")) {
                checkReaderIdsArr = checkedReaderIds.split(",");
            }
            JSONObject devJson = null;
            JSONObject doorJson = null;
            JSONObject readerJson = null;
            JSONArray readerArray = new JSONArray();
            JSONArray devArray = new JSONArray();
            JSONArray doorArray = new JSONArray();
            List<AccDevice> deviceList = accDeviceBiz.findBy("commType", (short) 3);
            for (AccDevice dev : deviceList) {
                devJson = new JSONObject();
                devJson.put("id", "dev_" + dev.getId());
                devJson.put("text", dev.getAlias());
                // Orders doors by ascending id; two doors with the same id collapse into one
                // entry.
                Set<AccDoor> doorTreeSet = new TreeSet<AccDoor>(new Comparator<AccDoor>() {

                    @Override
                    public int compare(AccDoor o1, AccDoor o2) {
                        return o1.getId() - o2.getId();
                    }

                });
                for (AccDoor door : dev.getDoorList()) {
                    doorTreeSet.add(door);
                }
                // Doors without readers are left out, so a device with no readers still appears,
                // but with an empty item array.
                if (doorTreeSet != null && doorTreeSet.size() > 0) {
                    for (AccDoor door : doorTreeSet) {
                        doorJson = new JSONObject();
                        doorJson.put("id", "door_" + door.getId());
                        doorJson.put("text", door.getName());
                        doorJson.put("open", "1");
                        List<AccReader> readerList = door.getAccReaderList();
                        if (readerList != null && readerList.size() > 0) {
                            for (AccReader reader : readerList) {
                                readerJson = new JSONObject();
                                readerJson.put("id", "reader_" + reader.getId());
                                readerJson.put("text", reader.getName());
                                if (checkReaderIdsArr != null && checkReaderIdsArr.length != 0) {
                                    for (int i = 0; i < checkReaderIdsArr.length; i++) {
                                        // The match is exact text against the id's string form, so
                                        // the ids must be listed without spaces.
                                        if (checkReaderIdsArr[i].equals(reader.getId().toString())) {
                                            readerJson.put("checked", "1");
                                            readerJson.put("open", "1");
                                        }
                                    }
                                }
                                readerArray.put(readerJson);
                            }
                            doorJson.put("item", readerArray);
                            // A fresh array is needed for each door; without it, later doors would
                            // also carry earlier doors' readers. The same applies to doorArray per
                            // device below.
                            readerArray = new JSONArray();
                            doorArray.put(doorJson);
                        }
                    }
                }
                devJson.put("item", doorArray);
                doorArray = new JSONArray();
                devArray.put(devJson);
            }
            mainJson.put("id", 0);
            mainJson.put("item", devArray);
            return mainJson;
        } catch (JSONException e) {
            // JSONException is checked, so it is rethrown unchecked to keep the interface
            // signature.
            throw new RuntimeException(e);
        }
    }

    @Override
    public List<AccReader> getReaderByDevCommTypeAndAuth(Short commType) {
        return dao.getReaderByDevCommTypeAndAuth(commType);
    }

    @Override
    public int getMaxReaderNo(int devId) {
        return dao.getMaxReaderNo(devId);
    }

    @Override
    public void setReaderOptToDev(AccDevice dev, AccReader reader) {
        List<AccReader> readerList = new ArrayList<AccReader>();
        if (reader == null) {
            readerList = dao.findBy("door.device.id", dev.getId());
        } else {
            readerList.add(reader);
        }
        boolean isEncrypt = accDeviceOptionBiz.getAccSupportFunListVal(dev.getId(), 1);
        if (accDeviceOptionBiz.getAccSupportFunListVal(dev.getId(), 18)) {
            accDevCmdBiz.setReaderPropertyToDev(dev, readerList);
            // 阅读器是否加密，下发 IsSupportReaderEncrypt 参数
            if (isEncrypt) {
                // The encryption setting is device-wide, so the first reader in the list decides
                // it.
                Boolean readerEncrypt = readerList.get(0).getReaderEncrypt();
                Map<String, Object> devOpt = new HashMap<String, Object>();
                devOpt.put("IsSupportReaderEncrypt", readerEncrypt ? 1 : 0);
                accDevCmdBiz.setDevParametersToDev(dev, devOpt);
            }
        } else {
            List<Short> allReaderNo = new ArrayList<Short>();
            Short disableType = null;
            Boolean readerEncrypt = null;
            boolean isReaderDisable = accDeviceOptionBiz.getAccSupportFunListVal(dev.getId(), 0);
            for (AccReader accReader : readerList) {
                if (isReaderDisable) {
                    allReaderNo.add(accReader.getReaderNo());
                    // 同一个设备阅读器的类型一致
                    if (disableType == null) {
                        disableType = accReader.getCommType();
                    }
                }
                // Takes the encryption flag from the first reader whose value is non-null.
                if (isEncrypt && readerEncrypt == null) {
                    readerEncrypt = accReader.getReaderEncrypt();
                }
            }
            // The digest carries the device serial, comm type and machine type, and the generator
            // uses it to address the command to this device.
            CmdDigest cmdDigest = new BllCmdDigest("acc", dev.getSn(), false,
                    CmdCommType.getCommTypeByValue(dev.getCommType().shortValue()), dev.getMachineType().shortValue(),
                    accDeviceOptionBiz);
            CmdReaderGenerator cmdReaderGenerator = new CmdReaderGenerator();
            CmdEgg cmdEgg = cmdReaderGenerator.setReaderOpt(cmdDigest, allReaderNo, disableType, readerEncrypt);
            accDevCmdBiz.sendDevCmd(cmdEgg);
        }
    }

    @Override
    public void edit(AccReader reader, String applyTo, String readerModel, String readMode) {
        AccReader newAccReader = null;
        if (reader.getId() == null) {
            // 新增状态
            AccDoor accDoor = getDoorById(reader.getDoor().getId());
            if (accDoor == null) {
                throw new ZKBusinessException("${acc_door_notExist}");// "门不存在"
            }
            reader.setDoor(accDoor);
            dao.save(reader);
            newAccReader = reader;
        } else {
            newAccReader = dao.merge(reader);
            if (newAccReader.getCommType() != null) {
                Boolean isEncrypt = newAccReader.getReaderEncrypt();
                List<AccReader> readerList = dao.getOtherReaderByDevId(newAccReader.getDoor().getDevice().getId(),
                        newAccReader.getId());
                for (AccReader accReader : readerList) {
                    if (applyTo.equals(ALL_READER_OF_CUR_DEV)) {
                        accReader.setCommType(newAccReader.getCommType());
                    }
                    accReader.setReaderEncrypt(isEncrypt);
                    dao.merge(accReader);
                }
            }
        }
        // Settings are sent after the database changes, for the whole device when applyTo is "1"
        // and otherwise for this reader alone.
        setReaderOptToDev(newAccReader.getDoor().getDevice(), applyTo.equals(ALL_READER_OF_CUR_DEV) ? null : newAccReader);
        // Checks the caller's reader, not the merged one. Comm type 4 readers keep their model in
        // a "ReaderModel" option, created with type 0 the first time.
        if (reader.getCommType() != null && reader.getCommType().shortValue() == 4) {
            AccReaderOption readerModelOpt = accReaderOptionBiz.getByOptName(newAccReader.getId(),
                    "ReaderModel");
            if (readerModelOpt == null) {
                readerModelOpt = new AccReaderOption();
                readerModelOpt.setReader(newAccReader);
                readerModelOpt.setName("ReaderModel");
                readerModelOpt.setType((short) 0);
                newAccReader.getAccReaderOptionSet().add(readerModelOpt);
            }
            readerModelOpt.setValue(readerModel);
            accReaderOptionBiz.merge(readerModelOpt);

            // The FR5200 model also gets an "IdentityCardVerifyMode" option of type 1, and only
            // that option is sent to the device.
            if ("FR5200".equals(readerModel)) {
                AccReaderOption accReaderOpt = accReaderOptionBiz.getByOptName(newAccReader.getId(),
                        "IdentityCardVerifyMode");
                if (accReaderOpt == null) {
                    accReaderOpt = new AccReaderOption();
                    accReaderOpt.setReader(newAccReader);
                    accReaderOpt.setName("IdentityCardVerifyMode");
                    accReaderOpt.setType((short) 1);
                    newAccReader.getAccReaderOptionSet().add(accReaderOpt);
                }
                // A non-numeric readMode throws NumberFormatException here. Modes other than 0 and
                // 1 leave the stored value unchanged, or null on a new option.
                int mode = Integer.parseInt(readMode);
                if (0 == mode) {
                    accReaderOpt.setValue(String.valueOf(0));
                } else if (1 == mode) {
                    accReaderOpt.setValue(String.valueOf(1));
                }
                accReaderOptionBiz.merge(accReaderOpt);
                accDevCmdBiz.setReaderParametersToDev(newAccReader.getDoor().getDevice(), Lists.newArrayList(accReaderOpt));
            }
        }
    }

    @Override
    public int startReaderIDCard(int readerId) {
        AccReaderOption readerOpt = accReaderOptionBiz.getByOptName(readerId, "ReaderModel");
        if ("FR5200".equals(readerOpt.getValue())) {
            AccReaderOption accReaderOpt = accReaderOptionBiz.getByOptName(readerId,
                    "IdentityCardVerifyMode");
            if (0 == Integer.valueOf(accReaderOpt.getValue())) {
                AccReader accReader = dao.get(readerId);
                return accDevCmdBiz.setIdCardRegistrationMode(accReader.getDoor().getDevice(),
                        1, accReader.getDoor().getDoorNo().shortValue(), 60);
            }
        }
        return -1;
    }

    @Override
    public List<Integer> getDoorIdWith485Reader() {
        return dao.getDoorIdWith485Reader();
    }

    @Override
    public AccDoor getDoorById(int doorId) {
        return accDoorBiz.get(doorId);
    }

    /**
     * 根据通讯地址判断阅读器是否存在
     *
     */
    @Override
    public boolean isCommAddressExist(AccReader accReader, int devId) {
        List<AccReader> readers = dao.getReaderByCommTye(accReader, devId);
        return readers.size() > 0 ? true : false;
    }

    @Override
    public String getStandaloneDevReaderId() {
        List<Integer> readerIds = dao.getStandaloneDevReaderId();
        return Validator.isNotNull(readerIds) ? BaseStringUtil.join(readerIds, ",") : "-1";
    }

    @Override
    public String getNotTcpReaderId() {
        List<Integer> readerIds = dao.getNotTcpReaderId();
        return Validator.isNotNull(readerIds) ? BaseStringUtil.join(readerIds, ",") : "-1";
    }
}
