package com.zk.acc.biz.impl;

import com.zk.acc.biz.IAccDeviceOptionBiz;
import com.zk.acc.dao.IAccDeviceOptionDao;
import com.zk.acc.entity.AccDevice;
import com.zk.acc.entity.AccDeviceOption;
import com.zk.acc.util.AccConstUtil;
import com.zk.common.biz.generic.BaseBiz;

import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Options (parameters) the access devices reported or were given: look-ups by serial number and
 * option name, function switches, the support-function list and the writing of reported options.
 */
@Service
@Transactional
public class AccDeviceOptionBiz extends BaseBiz<AccDeviceOption, IAccDeviceOptionDao> implements IAccDeviceOptionBiz {

    private static Logger logger = Logger.getLogger(AccDeviceOptionBiz.class);

    /** Option holding one '0'/'1' character per support function, indexed by function number. */
    public static final String SUPPORT_FUN_LIST = "AccSupportFunList";

    @Override
    @Transactional(readOnly = true)
    public AccDeviceOption getDevOptValueBySnAndName(String sn, String optName) {
        return dao.getDevOptValueBySnAndName(sn, optName);
    }

    @Override
    @Transactional(readOnly = true)
    public String getMasterSlave(String sn) {
        return dao.getMasterSlave(sn);
    }

    @Override
    public void setMasterSlaveOption(String sn, String masterSlave) {
        dao.setMasterSlaveOption(sn, masterSlave);
    }

    @Override
    @Transactional(readOnly = true)
    public String getOptVal(String sn, String optName) {
        AccDeviceOption option = dao.getDevOptValueBySnAndName(sn, optName);
        return option == null ? null : option.getValue();
    }

    @Override
    @Transactional(readOnly = true)
    public boolean isSupportFun(String sn, String optName) {
        return "1".equals(StringUtils.trim(getOptVal(sn, optName)));
    }

    @Override
    @Transactional(readOnly = true)
    public boolean isSupportDevParam(String sn, String optName) {
        String value = StringUtils.trim(getOptVal(sn, optName));
        return StringUtils.isNotEmpty(value) && !"0".equals(value);
    }

    @Override
    @Transactional(readOnly = true)
    public JSONObject getDevExtendOption(String sn) {
        JSONObject options = new JSONObject();
        try {
            for (AccDeviceOption option : dao.findBy("device.sn", sn)) {
                options.put(option.getName(), StringUtils.defaultString(option.getValue()));
            }
        } catch (JSONException e) {
            logger.error("options of device " + sn, e);
        }
        return options;
    }

    /** True when the reported device info (option name to value) has the switch set to "1". */
    @Override
    public boolean isSupportFun(JSONObject devObj, String par) {
        return devObj != null && devObj.has(par) && "1".equals(StringUtils.trim(devObj.optString(par)));
    }

    /** Stores every option of a newly added device's report as a new option row. */
    @Override
    public Set<AccDeviceOption> addDevOpt(JSONObject devObj, AccDevice dev) {
        Set<AccDeviceOption> options = new LinkedHashSet<AccDeviceOption>();
        Iterator<?> keys = devObj.keys();
        while (keys.hasNext()) {
            String name = keys.next().toString();
            AccDeviceOption option = newOption(dev, name, devObj.optString(name));
            dao.save(option);
            options.add(option);
        }
        return options;
    }

    /** Writes every option of the report onto the device's stored options (new ones are added). */
    @Override
    public void updateDevOpt(JSONObject devObj, AccDevice dev) {
        Iterator<?> keys = devObj.keys();
        while (keys.hasNext()) {
            String name = keys.next().toString();
            setDevOptValByName(dev, name, devObj.optString(name));
        }
    }

    /** Sets the value of the device's option, adding the option when the device has none of that name. */
    @Override
    public void setDevOptValByName(AccDevice dev, String opName, String opValue) {
        AccDeviceOption option = dao.getDevOptValueBySnAndName(dev.getSn(), opName);
        if (option == null) {
            dao.save(newOption(dev, opName, opValue));
        } else if (!StringUtils.equals(option.getValue(), opValue)) {
            option.setValue(opValue);
            dao.merge(option);
        }
    }

    /** True when the support-function list of the device of this id has function fun on. */
    @Override
    @Transactional(readOnly = true)
    public boolean getAccSupportFunListVal(int devId, int fun) {
        List<AccDeviceOption> options = dao.findBy(new String[] { "device.id", "name" },
                new Object[] { Integer.valueOf(devId), SUPPORT_FUN_LIST });
        return !options.isEmpty() && isFunOn(options.get(0).getValue(), fun);
    }

    /** True when the support-function list in the device info (option name to value) has function fun on. */
    @Override
    public boolean getAccSupportFunListVal(JSONObject devObj, int fun) {
        return devObj != null && isFunOn(devObj.optString(SUPPORT_FUN_LIST), fun);
    }

    @Override
    @Transactional(readOnly = true)
    public boolean isExistsSecondIp(int parentDevId, String ip) {
        return dao.isExistsSecondIp(parentDevId, ip);
    }

    @SuppressWarnings("unchecked")
    @Override
    @Transactional(readOnly = true)
    public List<Integer> getDevByNameAndVal(String optName, String optValue) {
        return dao.find("select distinct o.device.id from AccDeviceOption o where o.name = ? and o.value = ? order by o.device.id",
                optName, optValue);
    }

    /** The character at index fun of a support-function list is '1'. */
    private boolean isFunOn(String funList, int fun) {
        return funList != null && fun >= 0 && fun < funList.length() && funList.charAt(fun) == '1';
    }

    /** New option row; communication keys get type 1, function keys type 2. */
    private AccDeviceOption newOption(AccDevice dev, String name, String value) {
        AccDeviceOption option = new AccDeviceOption();
        option.setDevice(dev);
        option.setName(name);
        option.setValue(value);
        if (AccConstUtil.DEV_COMM_KEY_PARAM_LIST.contains(name)) {
            option.setType((short) 1);
        } else if (AccConstUtil.DEV_FUN_KEY_PARAM_LIST.contains(name)) {
            option.setType((short) 2);
        }
        return option;
    }
}
