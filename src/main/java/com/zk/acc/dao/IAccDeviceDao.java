/*
 * Declares the data-access queries for AccDevice records on top of the generic device DAO. Lookups
 * go by machine type with an authorization parameter, by area ids, by level and by reader ids, and
 * some return plain device ids. There are also counts by communication or machine type, and
 * lookups of gateways linked to other gateways as readers.
 */
package com.zk.acc.dao;

import com.zk.acc.entity.AccDevice;
import com.zk.bll.dao.IDeviceDao;

import java.util.List;

public interface IAccDeviceDao extends IDeviceDao<AccDevice> {

    public List<AccDevice> getDevByTypeAndAuth(Short machineType, String authParam);

    public List<Integer> getDevIdListByReaderIdList(List<Integer> list);

    public List<String> getLossCardByPersonIdScope(short type, String idScope);

    List<AccDevice> getDevByAreaIdsAndAuth(String areaIdList);

    List<AccDevice> getDevByAreaIds(String string);

    public Long getDoorCountByCommType(String param);

    public Long getDevCountByCommType(String param);

    public Long getDevCountByMachineType(short param);

    public List<AccDevice> getDevByLevel(String levelId);

    public Integer getCountByDSTimeId(String dsTimeId);

    public List<Integer> getAccessControlIds();

    public List<Integer> getDevIdsByMachineType(Short machineType);

    public List<Integer> getControlIds();

    /**
     * 获取将其他网关作为读头的网关
     */
    public List<AccDevice> getAsWGReaderDevByDevId(List<Integer> devIds);

    /**
     * 获取将其他网关作为当前网关的读头的网关设备
     */
    public List<AccDevice> getDevAsWGReaderByDevId(Integer devId);
}
