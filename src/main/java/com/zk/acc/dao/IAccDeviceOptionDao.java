/*
 * Adds device-option lookups keyed by device serial number, a master/slave option read and write,
 * and a second-IP existence check.
 */
package com.zk.acc.dao;

import com.zk.acc.entity.AccDeviceOption;
import com.zk.bll.dao.IDeviceOptionDao;

public interface IAccDeviceOptionDao extends IDeviceOptionDao<AccDeviceOption> {

    public AccDeviceOption getDevOptValueBySnAndName(String sn, String name);

    String getMasterSlave(String sn);

    void setMasterSlaveOption(String sn, String addr);

    boolean isExistsSecondIp(int devId , String ip);

}
