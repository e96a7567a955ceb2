/*
 * Reads and writes per-device option name/value rows, keyed by device serial number.
 * getDevOptValueBySnAndName is the lookup the other methods build on. getMasterSlave folds the
 * PC485AsInbio485 and MasterInbio485 options into a code "0", "1" or "2". setMasterSlaveOption
 * writes those options back, and sets RS232BaudRateValue for codes "1" and "2", before merging
 * them. isExistsSecondIp checks for a clashing IPAddress1 value with native SQL.
 */
package com.zk.acc.dao.impl;

import com.zk.acc.dao.IAccDeviceOptionDao;
import com.zk.acc.entity.AccDeviceOption;
import com.zk.acc.util.AccConstUtil;
import com.zk.bll.dao.impl.DeviceOptionDao;
import com.zk.common.util.Validator;

import java.util.List;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Repository;

@Repository
public class AccDeviceOptionDao extends DeviceOptionDao<AccDeviceOption> implements IAccDeviceOptionDao {
    private static Logger logger = Logger.getLogger(AccDeviceOptionDao.class);

    /**
     * Matches on device.sn and option name. If several rows match, the first one returned wins;
     * null means the device has no such option.
     */
    @Override
    public AccDeviceOption getDevOptValueBySnAndName(String sn, String name) {
        List<AccDeviceOption> accDeviceOptions = this.findBy(new String[]{"device.sn", "name"}, new String[]{sn, name});
        return accDeviceOptions.size() > 0 ? (AccDeviceOption)accDeviceOptions.get(0) : null;
    }

    /**
     * The result is "0" unless PC485AsInbio485 is "1". In that case a MasterInbio485 of "1" gives
     * "1", and a value equal to AccConstUtil.DISABLE gives "2". A missing MasterInbio485, or any
     * other value, leaves "0". Example: PC485 "1" and Master "1" give "1".
     */
    @Override
    public String getMasterSlave(String sn) {
        String masterSlave = "0";
        AccDeviceOption PC485AsInbioOption = this.getDevOptValueBySnAndName(sn, "PC485AsInbio485");
        AccDeviceOption MasterInbioOption = this.getDevOptValueBySnAndName(sn, "MasterInbio485");
        if (Validator.isNotNull(PC485AsInbioOption) && String.valueOf('1').equals(PC485AsInbioOption.getValue())) {
            if (Validator.isNotNull(MasterInbioOption) && String.valueOf('1').equals(MasterInbioOption.getValue())) {
                masterSlave = "1";
            } else if (Validator.isNotNull(MasterInbioOption) && String.valueOf(AccConstUtil.DISABLE).equals(MasterInbioOption.getValue())) {
                masterSlave = "2";
            }
        }

        return masterSlave;
    }

    /**
     * An option is changed only if it exists for the device; missing ones are skipped. Any
     * masterSlave other than "0", "1" or "2" changes no values, but the two options that were
     * found are still merged unchanged.
     */
    @Override
    public void setMasterSlaveOption(String sn, String masterSlave) {
        try {
            AccDeviceOption PC485AsInbioOption = this.getDevOptValueBySnAndName(sn, "PC485AsInbio485");
            AccDeviceOption MasterInbioOption = this.getDevOptValueBySnAndName(sn, "MasterInbio485");
            AccDeviceOption rs232BaudRate = null;
            if ("0".equals(masterSlave)) {
                if (Validator.isNotNull(PC485AsInbioOption)) {
                    PC485AsInbioOption.setValue(String.valueOf(AccConstUtil.DISABLE));
                }

                if (Validator.isNotNull(MasterInbioOption)) {
                    MasterInbioOption.setValue(String.valueOf(AccConstUtil.DISABLE));
                }
            } else if ("1".equals(masterSlave)) {
                // The baud rate option is loaded only for codes "1" and "2", so for "0" it stays
                // null and is never merged.
                rs232BaudRate = this.getDevOptValueBySnAndName(sn, "RS232BaudRateValue");
                if (Validator.isNotNull(PC485AsInbioOption)) {
                    PC485AsInbioOption.setValue(String.valueOf(AccConstUtil.ENABLE));
                }

                if (Validator.isNotNull(MasterInbioOption)) {
                    MasterInbioOption.setValue(String.valueOf(AccConstUtil.ENABLE));
                }

                if (Validator.isNotNull(rs232BaudRate)) {
                    rs232BaudRate.setValue("115200");
                }
            } else if ("2".equals(masterSlave)) {
                rs232BaudRate = this.getDevOptValueBySnAndName(sn, "RS232BaudRateValue");
                if (Validator.isNotNull(PC485AsInbioOption)) {
                    PC485AsInbioOption.setValue(String.valueOf(AccConstUtil.ENABLE));
                }

                if (Validator.isNotNull(MasterInbioOption)) {
                    MasterInbioOption.setValue(String.valueOf(AccConstUtil.DISABLE));
                }

                if (Validator.isNotNull(rs232BaudRate)) {
                    rs232BaudRate.setValue("115200");
                }
            }

            // Merging happens only after every value is set, once for each option that was found.
            if (Validator.isNotNull(PC485AsInbioOption)) {
                this.merge(PC485AsInbioOption);
            }

            if (Validator.isNotNull(MasterInbioOption)) {
                this.merge(MasterInbioOption);
            }

            if (Validator.isNotNull(rs232BaudRate)) {
                this.merge(rs232BaudRate);
            }
        } catch (Exception e) {
            logger.error("exception", e);
            throw new RuntimeException(e);
        }

    }

    /**
     * Returns true when an IPAddress1 option already holds newIp on a device with no parent or on
     * a child of parentDevId. Because of the left join, an option with no matching device row also
     * counts, since its parent_id reads as null.
     */
    @Override
    public boolean isExistsSecondIp(int parentDevId, String newIp) {
        return this.countBySql("select count(ado.id) from acc_device_option ado left join acc_device ad on ado.dev_id=ad.id where ado.option_name='IPAddress1' and ado.option_value=? and (ad.parent_id is null or ad.parent_id=?)", new Object[]{newIp, parentDevId}).intValue() > 0;
    }
}
