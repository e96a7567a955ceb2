/*
 * Declares access-level queries over the generic level DAO. It covers level-person and level-door
 * links, person and biometric template counts per device, and lookups of levels by person id, pin,
 * door or device. Many methods take raw query text or comma-joined id strings instead of typed
 * parameters. They return Object[] rows or untyped lists whose column layout is set by the
 * implementation. Two delete methods act on query text passed in by the caller.
 */
package com.zk.acc.dao;

import com.zk.acc.entity.AccDevice;
import com.zk.acc.entity.AccLevel;
import com.zk.bll.dao.ILevelDao;

import java.util.Collection;
import java.util.List;

public interface IAccLevelDao extends ILevelDao<AccLevel> {

	public Integer getPersonCountBydevId(int param, short param2);

	public Integer getBioTemplateCountByDevIdAndBioType(int devId, short bioType, short templateType);

	public void delLevelPersonByIds(String hql);

	public void delLevelPersonByLevelIds(String hql);

	public void delLevelDoorByParams(String devId, String doorId);

	public List<AccDevice> getDeviceByDoorId(String str);

	List<Object> getEntityFromLevel(String levelId,String hql, String pin);

	List<Object> getPersonIdByLevelId(String levelId);

	List<String> getDevIdByPersonLevel(String pin);
    
	List<Object[]> getLevelIdAndName(String levelId, String hql);

    public List<AccLevel> getLevelByLevelTypeAndId(Integer[] typeKey);

    public Long getLevelPersonCount(Integer levelId);

    public Long getLevelDoorCount(Integer levelId, Boolean property);

    List<?> getPersonCount(short levelType,Object levelId, short deviceType,String devId);

    /**
     * This overload takes a collection of pins, while the one further down takes a single pin
     * string; both are scoped to one device.
     */
    List<Object[]> getPersonLevel(AccDevice dev,Collection<String> pins);

    List<Object[]> getDevLevel(String para);

    List<Object[]> getPersonInfoByParam(String filter);
    
    List<Object[]> getFpInfoByIdScope(String hql);

    List<Integer> getPersonLevelId(List<Object> list);

    List<Object> getPersonIdByDevId(Integer devId);

    List<Object[]> getLossCardPersonByCardNo(List<Object> cardNos);

    void delBatchLevel(String recordHQL, String levelPersonHQL);

    List<AccLevel> getLevelByPersonId(String ids);

    List<AccLevel> getLevelByPersonPin(String pins);

    List<Object[]> getPersonLevel(AccDevice device,String pin);

    List<AccLevel> getLevelByDoorId(Integer doorId);

    List<AccLevel> getLevelByDevId(Integer devId);

    /**
     * 获取指定权限组下，将其他网关作为读头的网关
     * @param doorIds
     * @param levelId
     * @return
     */
    List<Integer> getDoorIdsAsWGReaderByDoorIdAndLevelId(List<Integer> doorIds,Integer levelId);
}
