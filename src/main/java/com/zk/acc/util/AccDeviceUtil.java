/*
 * Static helpers for an access-control module: they decode hex status strings into bit arrays or
 * comma-separated fields, and normalize IPv4 text. They also build a device-and-door tree as JSON,
 * format rule summaries as string lists, read cached device state from Redis through AccRedisUtil,
 * compare firmware versions and classify devices. Apart from the logger the class holds no state,
 * and each method is static and works on its arguments alone. setRuleContent is the common end
 * point for buildRuleInfo and buildRuleName. getDevConnectState feeds the online filter in
 * buildDevAndDoorTree.
 */
package com.zk.acc.util;

import com.zk.acc.entity.AccDevice;
import com.zk.acc.entity.AccLinkage;
import com.zk.bll.bean.DevRTStateBean;
import com.zk.common.util.PageUtil;
import com.zk.common.util.Validator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONObject;
import org.testng.internal.annotations.Sets;

public class AccDeviceUtil {
    private static Logger logger = Logger.getLogger(AccDeviceUtil.class);
    /**
     * Folder suffixes returned by getIconFolderName, chosen by the device's icon type.
     */
    private final static String doorType = "/door"; // 门
    private final static String carGateType = "/carGate"; // 停车闸机
    private final static String channelGateType = "/channelGate";

    /**
     * Expands a hex string into one char per bit, with each byte written least significant bit
     * first, so index 8*k+b holds bit b of byte k. For example "0A" (10) gives "00001010"
     * reversed, which is "01010000". The array is sized length*4 but only whole two-char pairs are
     * read, so an odd trailing hex digit leaves the last four slots as '\0'.
     */
    public static char[] getBinary(String hexStr) {

        char[] binaryArray = new char[hexStr.length() * 4];

        int length = 2;
        int count = hexStr.length() / length;
        int index = 0;
        for (int i = 0; i < count; i++) {
            String tempHexStr = hexStr.substring(i * length, (i + 1) * length); // 获取字节
            // Long.parseLong throws NumberFormatException on any non-hex pair; nothing here
            // catches it.
            String ret = toFullBinaryString(Long.parseLong(tempHexStr, 16)); // 将十进制数转换成二进制
            char[] tempCharArray = ret.toCharArray();
            for (int j = tempCharArray.length - 1; j >= 0; j--) {
                binaryArray[index] = tempCharArray[j]; // 将二进制数组前后颠倒位置
                index++;
            }
        }

        return binaryArray;
    }

    /**
     * 功能:将long型的低8位转成二进制.
     * 
     * @param num
     *            要转换的数
     * @return
     */
    public static String toFullBinaryString(long num) {
        char[] chs = new char[8];// 创建一个数组8个元素，每个元素保存一个二进制位
        for (int i = 0; i < 8; i++) {// 把num右移i位
            // Adding 48 turns bit value 0 or 1 into the character '0' or '1'. Bits above the
            // eighth are ignored, so 0x1FF gives "11111111".
            chs[7 - i] = (char) (((num >> i) & 1) + 48);// 取最低位，最后得到的chs就是这个数的二进制形式
        }
        return new String(chs);
    }

    /**
     * 将十六进制的值按位宽拆分输出
     * 
     * @param hexStrValue
     *            需要转化的字串值
     * @param lockCount
     *            个数
     * @param bitConvert
     *            每个值的位数
     * @param reverse
     *            是否高低位翻转
     * @return
     */
    public static String getBinary(String hexStrValue, int lockCount, int bitConvert, boolean reverse) {
        // Splits the value into lockCount fields of bitConvert bits each and returns them lowest
        // field first, comma-separated.
        String setValue = "";
        long intValue = 0;
        if (reverse) // 需要高低位翻转
        {
            // validLetterLen is the number of hex chars that cover all the fields, for example 4
            // fields of 4 bits is 4 chars. Pairs are copied from the end backwards, which reverses
            // the byte order: "1234" becomes "3412". The input must be at least validLetterLen
            // chars long, and an odd leftover char is dropped.
            int validLetterLen = bitConvert * lockCount / 4;
            for (int i = 0; i < validLetterLen / 2; i++) {
                setValue += hexStrValue.substring(validLetterLen - (i + 1) * 2, validLetterLen - i * 2);
            }
            intValue = Long.parseLong(setValue, 16);
        } else {
            intValue = Long.parseLong(hexStrValue, 16);
        }

        String ret = "";

        long sum = 0;
        // Builds a mask of the low bitConvert bits, for example 4 gives 15. The double from
        // Math.pow is narrowed back to long by the compound assignment.
        for (int i = 0; i < bitConvert; i++) {
            sum += Math.pow(2, i);
        }

        // Field i is (intValue >> bitConvert*i) & mask. With intValue 0x3412, bitConvert 4 and
        // lockCount 4, the result is "2,1,4,3". The empty check only keeps a comma off the first
        // field.
        for (int i = 0; i < lockCount; i++) {
            if ("".equals(ret)) {
                ret += intValue & sum;
            } else {
                ret += "," + ((intValue >> (bitConvert * i)) & sum);
            }
        }
        return ret;
    }

    /**
     * 转换IP地址
     * 
     * @param ipAddress
     * @return
     */
    public static String checkIPAddress(String ipAddress) {
        try {
            String[] ip = ipAddress.split("\\.");
            String convertIp = String.format("%s.%s.%s.%s", Integer.parseInt(ip[0]), Integer.parseInt(ip[1]),
                    Integer.parseInt(ip[2]), Integer.parseInt(ip[3]));
            return convertIp;
        } catch (Exception e) {
            return ipAddress;
        }
    }

    /**
     * 构建门和控制器的树结构
     * 
     * @param checkDoorMap
     * @param checkDevState
     * @param devList
     * @param doorList
     * @return
     */
    public static JSONObject buildDevAndDoorTree(Map<String, String> checkDoorMap, boolean checkDevState,
            List<Object[]> devList, List<Object[]> doorList) {
        // Door rows are read as [door id, name, device id, verify mode] and device rows as [device
        // id, name, sn]. Only doors whose verify mode is a key of VERIFY_MODE_CARD enter the tree.
        // Only devices that still have such doors are listed.
        try {
            JSONObject dataJson = new JSONObject();
            Map<String, String> checkDevMap = new HashMap<String, String>();
            Map<String, JSONArray> devDoorMap = new HashMap<String, JSONArray>();
            JSONArray jsonArray = new JSONArray();
            JSONObject jsonObj = null;

            String devId = "";
            for (Object obj[] : doorList) {
                if (AccConstUtil.VERIFY_MODE_CARD.containsKey(Integer.parseInt(obj[3] + ""))) {
                    jsonObj = new JSONObject();
                    jsonObj.put("id", obj[0]);
                    jsonObj.put("text", obj[1]);
                    // Doors are grouped by runs of the same device id, so rows for one device must
                    // be contiguous. If a device id comes back after another device, its later run
                    // replaces the earlier one in devDoorMap.
                    if ("".equals(devId)) {
                        devId = obj[2] + "";
                    }
                    if (devId.equals(obj[2] + "")) {
                        jsonArray.put(jsonObj);
                    } else {
                        devDoorMap.put(devId, jsonArray);
                        jsonArray = new JSONArray();
                        jsonArray.put(jsonObj);
                        devId = obj[2] + "";
                    }

                    // By this point devId is the current door's device, so checkDevMap records
                    // each device that has a pre-checked door.
                    if (checkDoorMap != null && checkDoorMap.containsKey(obj[0] + "")) {
                        jsonObj.put("checked", 1);
                        checkDevMap.put(devId, "");
                    }
                }
            }

            // Stores the last run, which the loop never flushes because no later device change
            // follows it.
            if (jsonArray.length() > 0) {
                devDoorMap.put(devId, jsonArray);
            }

            jsonArray = new JSONArray();
            for (Object obj[] : devList) {
                if (checkDevState) // 是否验证控制器在线状态
                {
                    // A device with no cached state counts as state 1, so it stays in the tree;
                    // only states 0 and 2 drop it.
                    short devState = AccDeviceUtil.getDevConnectState(obj[2].toString());
                    if (devState == 0 || devState == 2) // 连接状态为0或2的控制器忽略
                    {
                        continue;
                    }
                }

                devId = obj[0].toString();
                if (devDoorMap.containsKey(devId)) {
                    jsonObj = new JSONObject();
                    // The "_" prefix keeps device node ids apart from the numeric door ids in the
                    // same tree.
                    jsonObj.put("id", "_" + obj[0]);
                    jsonObj.put("text", obj[1]);
                    jsonObj.put("open", 1);

                    devId = String.valueOf(obj[0]);
                    if (checkDevMap.containsKey(devId)) {
                        // A device with at least one pre-checked door gets checked "-1", unlike
                        // the 1 set on the door nodes themselves.
                        jsonObj.put("checked", "-1");
                    }

                    jsonObj.put("item", devDoorMap.get(devId));
                    jsonArray.put(jsonObj);
                }
            }

            dataJson.put("data", jsonArray); // 数据
            // checkAll is true as soon as any door in the tree was pre-checked.
            dataJson.put("checkAll", checkDevMap.size() > 0);
            return dataJson;
        } catch (Exception e) {
            // JSON errors are rethrown unchecked, so callers get no partial tree.
            throw new RuntimeException(e);
        }
    }

    /**
     * 设置规则的内容。
     * 
     * @param ruleType
     *            规则类型。
     * @param ruleContent
     *            规则内容。
     * @param messageType
     *            消息类型。
     * @return
     */
    public static List<String> setRuleContent(String ruleType, String ruleContent, int messageType) {
        // Returns [ruleType, status label, content]. Content has its last three characters cut,
        // matching the " | " that getLinkageRuleName appends after each name. For a null
        // ruleContent, or a content shorter than three chars with messageType 2, the exception is
        // logged and the list is returned with only the entries added so far. Any messageType
        // other than 0, 1 or 2 yields just [ruleType].
        List<String> tempList = new ArrayList<String>();
        try {
            tempList.add(ruleType);
            if (messageType == 0) {
                if (!"".equals(ruleContent.trim())) {
                    tempList.add(PageUtil.i18n("${acc_common_hasBeanSet}")); // 已设
                    tempList.add(ruleContent.substring(0, ruleContent.length() - 3));
                } else {
                    tempList.add(PageUtil.i18n("${acc_common_notSet}")); // 未设
                    tempList.add(PageUtil.i18n("${common_none}")); // 无
                }
            } else if (messageType == 1) {
                if (!"".equals(ruleContent.trim())) {
                    tempList.add(PageUtil.i18n("${acc_common_hasBeenOpened}")); // 已开
                    tempList.add(ruleContent.substring(0, ruleContent.length() - 3));
                } else {
                    tempList.add(PageUtil.i18n("${acc_common_notOpened}")); // 未开
                    tempList.add(PageUtil.i18n("${common_none}")); // 无
                }
            } else if (messageType == 2) {
                tempList.add(PageUtil.i18n("${acc_common_partSet}")); // 部分设
                tempList.add(ruleContent.substring(0, ruleContent.length() - 3));
            }
        } catch (Exception e) {
            logger.error("exception", e);
        }

        return tempList;
    }

    /**
     * 获取规则显示的信息。
     * 
     * @param objList
     *            规则信息。
     * @param ruleType
     *            规则类型。
     * @param ruleContent
     *            规则内容。
     * @param messageType
     *            消息类型。 0: 未设/已设; 1: 未开/已开; 2: 部分设
     * @return
     */
    public static List<String> setRuleContent(List<?> objList, String ruleType, String ruleContent, int messageType) {
        // The status is chosen by whether objList is empty, not by the content, and content is
        // passed through unchanged except for messageType 2. Nothing here is caught, so a null
        // objList or short content throws to the caller.
        List<String> tempList = new ArrayList<String>();
        tempList.add(ruleType);
        if (messageType == 0) {
            if (objList.size() > 0) {
                tempList.add(PageUtil.i18n("${acc_common_hasBeanSet}")); // 已设
                tempList.add(ruleContent);
            } else {
                tempList.add(PageUtil.i18n("${acc_common_notSet}")); // 未设
                tempList.add(PageUtil.i18n("${common_none}")); // 无
            }
        } else if (messageType == 1) {
            if (objList.size() > 0) {
                tempList.add(PageUtil.i18n("${acc_common_hasBeenOpened}")); // 已开
                tempList.add(ruleContent);
            } else {
                tempList.add(PageUtil.i18n("${acc_common_notOpened}")); // 未开
                tempList.add(PageUtil.i18n("${common_none}")); // 无
            }
        } else if (messageType == 2) {
            tempList.add(PageUtil.i18n("${acc_common_partSet}")); // 部分设
            tempList.add(ruleContent.substring(0, ruleContent.length() - 3));
        }

        return tempList;
    }

    /**
     * 设置规则详细信息。
     * 
     * @param tempList
     *            规则信息。
     * @param ruleName
     *            规则名称。
     * @return
     */
    public static List<String> buildRuleInfo(List<String> tempList, String ruleName) {
        // When tempList fails the Validator check the name stays empty. setRuleContent then
        // reports the not-opened label with none, since messageType is always 1 here.
        String tempName = "";
        if (Validator.isNotNull(tempList)) {
            tempName = AccQueryRulesUtil.nameListToString(tempList);
        }
        return setRuleContent(PageUtil.i18n(ruleName), tempName, 1);
    }

    /**
     * 设置某些规则,显示已经设置、部分设置和未设置的信息。
     * 
     * @param ruleName
     *            规则名称
     * @return
     */
    public static List<String> buildRuleName(String ruleName, List<?> objectList, List<Integer> doorIdList,
            List<String> nameList) {
        // With 4 doors, rules on 2 of them give the partial label (type 2). Rules on 0 or on all 4
        // go to type 0, which shows not-set or set according to whether the joined name string is
        // blank. The inner condition is always true once the first branch is skipped.
        List<String> tempList = new ArrayList<String>();
        if (objectList.size() > 0 && objectList.size() < doorIdList.size()) {
            tempList = setRuleContent(PageUtil.i18n(ruleName), AccQueryRulesUtil.nameListToString(nameList), 2);
        } else {
            if (objectList.size() == 0 || objectList.size() >= doorIdList.size()) {
                tempList = setRuleContent(PageUtil.i18n(ruleName), AccQueryRulesUtil.nameListToString(nameList), 0);
            }
        }
        return tempList;
    }

    /**
     * 获取门磁的信息。
     * 
     * @param objectList
     *            Object对象。
     * @return
     */
    public static List<String> getSensorRuleName(List<Object[]> objectList) {
        // Rows are read as [name, sensor type, delay seconds]. Type codes 0, 1 and 2 map to none,
        // normally open and normally closed. Any other code leaves the status part empty. The i18n
        // texts serve as String.format templates.
        List<String> nameList = new ArrayList<String>();
        try {
            String sensorStatus = PageUtil.i18n("${acc_door_sensorStatus}");
            String sensorDelay = PageUtil.i18n("${acc_door_sensorDelaySeconds}");
            for (Object[] obj : objectList) {
                String sensorStatusInfo = "";
                String sensorDelayInfo = "";
                if (obj[1].toString().equals("0")) {
                    sensorStatusInfo = String.format(sensorStatus, PageUtil.i18n("${common_none}"));
                } else if (obj[1].toString().equals("1")) {
                    sensorStatusInfo = String.format(sensorStatus, PageUtil.i18n("${acc_door_normalOpen}"));
                } else if (obj[1].toString().equals("2")) {
                    sensorStatusInfo = String.format(sensorStatus, PageUtil.i18n("${acc_door_normalClose}"));
                }
                sensorDelayInfo = String.format(sensorDelay, obj[2].toString());
                nameList.add(obj[0].toString() + ", " + sensorStatusInfo + ", " + sensorDelayInfo);
            }
        } catch (Exception e) {
            // A bad row stops the loop, and the names built before it are still returned.
            logger.error("exception", e);
        }

        return nameList;
    }

    /**
     * 获取时间段的信息。
     * 
     * @param objectList
     *            Object对象。
     * @return
     */
    public static List<String> getTimeSegRuleName(List<Object[]> objectList) {
        // Rows are read as [name, time segment]. The time segment fills the i18n format template,
        // and as above an error ends the list early.
        List<String> nameList = new ArrayList<String>();
        try {
            String timeSeg = PageUtil.i18n("${acc_door_timeSeg}");
            for (Object[] obj : objectList) {
                String timeSegInfo = String.format(timeSeg, obj[1].toString());
                nameList.add(obj[0] + ", " + timeSegInfo);
            }
        } catch (Exception e) {
            logger.error("exception", e);
        }

        return nameList;
    }

    /**
     * 获取联动的信息。
     * 
     * @param accLinkageList
     * @return
     */
    public static String getLinkageRuleName(List<AccLinkage> accLinkageList) {
        String content = "";
        try {
            for (AccLinkage accLinkage : accLinkageList) {
                // Every name, the last one included, is followed by " | ", so two linkages A and B
                // give "A | B | ". An empty list gives "".
                content += accLinkage.getName() + " | ";
            }
        } catch (Exception e) {
            logger.error("exception", e);
        }

        return content;
    }

    /**
     * 通过设备的sn码从缓存中获取对应的opString，不存在则返回null
     * 
     * @param dev
     * @return
     */
    public static JSONObject getOPofAddPushDev(AccDevice dev) {
        JSONObject json = null;
        // The existence check makes a missing key return null without reading the JSON.
        if (AccRedisUtil.exists("acc_OP_" + dev.getSn())) {
            json = AccRedisUtil.getJson("acc_OP_" + dev.getSn());
        }
        return json;
    }

    /**
     * Returns the "connect" value of the cached real-time state for the serial number. A missing
     * cache entry, or any failure while reading it, yields 1, so callers treat unknown devices as
     * in state 1.
     */
    public static short getDevConnectState(String devSn) {
        try {
            JSONObject retJson = AccRedisUtil
                    .getJson("DEV_RTMONITOR_STATE_" + devSn);
            if (Validator.isNull(retJson)) {
                return 1;
            }

            return (short) retJson.getInt("connect");
        } catch (Exception e) {
            logger.error("exception", e);
        }

        return 1;
    }

    /**
     * 比较设备版本号。
     * 
     * @param curVersion
     *            当前版本号。
     * @param defVersion
     *            需要比较的版本号。
     * @param deviceType
     *            设备类型，0：接入控制单门,1：接入控制双门。
     * @return
     */
    public static int verComparison(String curVersion, String defVersion, int deviceType) {
        // The version is taken from space-separated firmware text. Single-door devices use the
        // third token, cut back to three dot parts when it has more. Double-door devices use the
        // second token, always minus its last dot part. Any other device type compares curVersion
        // as given.
        String[] fullStr = curVersion.split(" ");
        if (deviceType == 0) // 单门
        {
            if (fullStr[2].split("\\.").length > 3) {
                curVersion = fullStr[2].substring(0, fullStr[2].lastIndexOf("."));
            } else {
                curVersion = fullStr[2];
            }
        } else if (deviceType == 1) // 双门
        {
            curVersion = fullStr[1].substring(0, fullStr[1].lastIndexOf("."));
        }

        int result = 0;
        String[] curStr = curVersion.split("\\.");
        String[] defStr = defVersion.split("\\.");

        if (defVersion.equalsIgnoreCase(curVersion)) {
            return result;
        }

        // Parts are compared as strings with compareToIgnoreCase, and the first part that differs
        // decides 1 or -1. defVersion must have at least as many parts as curVersion, or the index
        // runs past defStr.
        for (int i = 0; i < curStr.length; i++) {
            if (curStr[i].compareToIgnoreCase(defStr[i]) > 0) {
                result = 1;
                break;
            } else if (curStr[i].compareToIgnoreCase(defStr[i]) < 0) {
                result = -1;
                break;
            }
        }

        return result;
    }

    /**
     * 字符串转Integer[]
     *
     * @param str
     * @return
     */
    public static Integer[] strToIntegerArray(String str) {
        // "1,2,3" gives [1, 2, 3]. Blanks are not trimmed, so " 2" or an empty string fails to
        // parse and is rethrown unchecked.
        String[] split = str.split(",");
        Integer[] idsArr = new Integer[split.length];

        for (int i = 0, len = idsArr.length; i < len; i++) {
            try {
                idsArr[i] = Integer.valueOf(split[i]);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }

        return idsArr;
    }

    /**
     * 判断设备是否在线
     * 
     * @param dev
     * @return
     */
    public static boolean isDevOnline(AccDevice dev) {
        boolean isOnline = false;
        try {
            // Online means connect equals 1. If no state bean is found, the exception is logged
            // and the device counts as offline.
            DevRTStateBean rtStateBean = AccMonitorUtil.getDevRTStateBeanBySn(dev.getSn());
            if (rtStateBean.getConnect() == 1) {
                isOnline = true;
            }
        } catch (Exception e) {
            logger.error("exception", e);
        }

        return isOnline;
    }

    /**
     * True only for machine type 101, excluding devices whose name equals the one excluded name.
     */
    public static boolean isNewAccessControlDevice(AccDevice accDevice) {
        boolean flag = false;
        if (101 == accDevice.getMachineType() && !"TF1700".equals(accDevice.getDeviceName())) {
            flag = true;
        }
        return flag;
    }

    public static boolean isINBIO5Device(AccDevice accDevice) {
        return isINBIO5Device(accDevice.getMachineType());
    }

    /**
     * The short is boxed to Short before contains, so the constant set must hold Short values for
     * a match.
     */
    public static boolean isINBIO5Device(short machineType) {
        return AccConstUtil.DEVICE_INBIO5_MACHINE_TYPE.contains(machineType);
    }

    /**
     * 根据设备图标类型获取图标目录名
     * 
     * @param accDevice
     * @return
     */
    public static String getIconFolderName(AccDevice accDevice) {
        String iconFolderName = "";
        // A null icon type falls to the door folder like type 1. Types other than 1, 2 or 3 give
        // an empty folder name.
        if (accDevice.getIconType() == null || accDevice.getIconType() == 1) {
            iconFolderName = AccDeviceUtil.doorType;
        } else if (accDevice.getIconType() == 2) {
            iconFolderName = AccDeviceUtil.carGateType;
        } else if (accDevice.getIconType() == 3) {
            iconFolderName = AccDeviceUtil.channelGateType;
        }
        return iconFolderName;

    }

    /**
     * 将设备的父设备插入到列表前面
     * 
     * @param accDeviceList
     * @return
     */
    public static List<AccDevice> moveUpParentDevList(List<AccDevice> accDeviceList) {
        // Parents are collected in a hash set, so a parent shared by several devices is added
        // once, under AccDevice's equals and hashCode. They are inserted at the front in set
        // order.
        Set<AccDevice> parentDevSets = Sets.newHashSet();
        for (AccDevice dev : accDeviceList) {
            AccDevice parent = dev.getParentDevice();
            if (parent != null) {
                parentDevSets.add(parent);
            }
        }
        if (!parentDevSets.isEmpty()) {
            // The given list is changed in place and must be modifiable. A parent already in the
            // list keeps its later position too, so it then appears twice.
            accDeviceList.addAll(0, parentDevSets);
        }
        return accDeviceList;
    }

}
