/*
 * Reads and writes access-control person data, mostly by filling a named SQL or HQL template from
 * SQLUtil with String.format and running it through the inherited find, findBySQL or excuteSQL
 * helpers. One lookup uses Hibernate criteria instead, and one method seeds acc_person rows from
 * pers_person. Id and pin lists arrive as ready-joined strings and go into the query text as
 * given.
 */
package com.zk.acc.dao.impl;

import com.zk.acc.dao.IAccPersonDao;
import com.zk.acc.entity.AccPerson;
import com.zk.bll.dao.impl.PersonDao;
import com.zk.common.util.ConverterUtil;
import com.zk.common.util.SQLUtil;

import java.util.List;

import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

/**
 * 门禁人员Dao层接口实现类
 *
 */
@Repository
public class AccPersonDao extends PersonDao<AccPerson> implements IAccPersonDao {
	@Override
	public short getPrivilegeById(Integer id) {
		// Projects only the privilege column for the given id; a null result, from no matching row
		// or a null column, becomes 0, otherwise the value is parsed from its string form, e.g. 2
		// gives "2" then 2.
		Object obj = this.createCriteria()
				.add(Restrictions.eq("id", id))
				.setProjection(Projections.property("privilege"))
				.uniqueResult();
		return obj == null ? 0 : Short.parseShort(obj + "");
	}

	@Override
	public List<AccPerson> getAccPersonByPin(String pinStr) {
		return this.find("from AccPerson where person.pin in(?)", pinStr);
	}

	@Override
	public List<Object> getPersonIdByLevel(String personIds, int devId) {
		// devId is passed twice because the template takes it in two places.
		return this.findBySQL(String.format(SQLUtil.getSQL("acc.levelBiz.getPersonIdByLevel"),
				personIds, devId, devId));
	}

	@Override
	public List<Integer> getIdByPersPersonId(String personStr) {
		return find(String.format(SQLUtil.getHQL("acc.personBiz.getIdByPersPersonId"), personStr));
	}

	@Override
	public List<String> getPersonPwd() {
		return find(SQLUtil.getHQL("acc.personDao.getPersonPwd"));
	}

	@Override
	public List<?> getLevelPersonByDoorId(String filterHideId) {
		String sql = String.format(SQLUtil.getSQL("acc.personAction.getLevelPersonByDoorId"), filterHideId);
		List<?> list = findBySQL(sql);
		return list;
	}

	@Override
	public List<?> getValidCardPersonInfoByParam() {
		List<?> personIdList = find(String.format(SQLUtil.getHQL("acc.levelBiz.getValidCardPersonInfoByParam"), (short) 0, (short) 1));
		return personIdList;
	}

	@Override
	public List<Object[]> getPersonPinAndPersonIdByParam(String param, List<Object> objectList) {
		// Joins objectList with commas before formatting; the String overload below takes an
		// already-joined list for the same template.
		return find(String.format(SQLUtil.getHQL("acc.levelBiz.getPersonPinAndPersonIdByParam"), param, ConverterUtil.getSqlParamFromList(objectList, ",")));
	}

	@Override
	public List<Object[]> getPersonPinAndPersonIdByParam(String param, String pinStrings) {
		return find(String.format(SQLUtil.getHQL("acc.levelBiz.getPersonPinAndPersonIdByParam"), param, pinStrings));
	}

	@Override
	public List<Object[]> getPersonCardNo(String pins) {
		String cardState = String.valueOf(1);
		List<Object[]> cardList = find(String.format(SQLUtil.getHQL("acc.personDao.getCardNoByPinAndCardState"), pins, cardState));
		return cardList;
	}

	@Override
	public List<Integer> getAccLevelIdByAccPersonId(String personId) {
		return find(String.format(SQLUtil.getHQL("acc.personDao.getAccLevelIdByAccPersonId"), personId));
	}

	@Override
	public void copyPersPersonToAcc() {
		// Copies every pers_person row into acc_person under the same id, with privilege and the
		// other flags at 0 and is_obey_gapb at 1.
		excuteSQL("insert into acc_person (id, is_set_valid_time, disabled, super_auth, privilege, delay_passage, is_obey_gapb) " +
				"select id, 0, 0, 0, 0, 0, 1 from pers_person");
	}
}
