package com.zk.acc.dao;

import com.zk.acc.entity.AccPerson;
import com.zk.common.dao.generic.IBaseDao;

import java.util.List;

/**
 * Data access of the access-control data of persons. Id and pin lists are passed as ready
 * comma-separated text.
 */
public interface IAccPersonDao extends IBaseDao<AccPerson> {

    short getPrivilegeById(Integer id);

    List<AccPerson> getAccPersonByPin(String pinStr);

    /** Ids among the given persons that have a level on a door of the device. */
    List<Object> getPersonIdByLevel(String personIds, int devId);

    List<Integer> getIdByPersPersonId(String personStr);

    List<String> getPersonPwd();

    List<?> getLevelPersonByDoorId(String filterHideId);

    List<?> getValidCardPersonInfoByParam();

    /** Rows [person id, pin] of the persons whose property {@code param} is one of the values. */
    List<Object[]> getPersonPinAndPersonIdByParam(String param, List<Object> objectList);

    List<Object[]> getPersonPinAndPersonIdByParam(String param, String pinStrings);

    /** Rows [card number, card state, pin] of the cards in the given state of the given pins. */
    List<Object[]> getPersonCardNo(String pins);

    /** Rows [card number, pin] of the given card numbers (quoted, separated by commas). */
    List<Object[]> getCardPinByCardNo(String cardNos);

    List<Integer> getAccLevelIdByAccPersonId(String personId);

    /** Gives every person of the personnel module its access-control data with default values. */
    void copyPersPersonToAcc();
}
