/*
 * Builds and runs HQL for person last-position records. One method assembles a filtered, sorted
 * query string from request-style params and the user's permission filter. The other lists a
 * field's values inside a time window ending now.
 */
package com.zk.acc.dao.impl;

import com.zk.acc.dao.IAccPersonLastAddrDao;
import com.zk.acc.entity.AccPersonLastAddr;
import com.zk.auth.util.AuthPermUtil;
import com.zk.common.dao.generic.BaseDao;
import com.zk.common.util.EnvironmentUtil;
import com.zk.common.util.ExportUtil;
import com.zk.common.util.SQLUtil;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.springframework.stereotype.Repository;

/**
 * 门禁人员位置Dao层实现类
 *
 */
@Repository
public class AccPersonLastAddrDao extends BaseDao<AccPersonLastAddr> implements IAccPersonLastAddrDao {

	@Override
	public String getTransDataByParam(String params) {
		String hql = SQLUtil.getHQL("acc.personLastAddrAction.getTransDataByParam");

		// 获取权限过滤条件
		hql += AuthPermUtil.getFilterHqlByUser(AccPersonLastAddr.class, "e");
		List<String> treeConds = new ArrayList<String>();
		treeConds.add("accPersonLastAddr.eventNo");

		// 按事件编号范围过滤
		if (params.contains("transType=1")) {
			// transType=1 keeps event numbers up to 255 and transType=2 keeps those above; without
			// either, no range is added.
			hql += " and e.eventNo <= 255";
		} else if (params.contains("transType=2")) {
			hql += " and e.eventNo > 255";
		}
		if (!params.contains("sort")) {
			params += "&sortName=eventTime&sortOrder=desc";
		}

		// 添加查询条件
		params = params.replaceAll("&transType=\\d\\b", "");
		hql = ExportUtil.packageHQL(params, treeConds, hql);
		return hql;
	}

	@Override
	public List<?> getTransactionTreeData(String filterField, String connectHql) {
		String hql = String.format(SQLUtil.getHQL("acc.personLastAddr.getTransactionTreeData"), filterField, connectHql);
		Timestamp endTime = new Timestamp(new Date().getTime());
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(endTime);
		// Shifts now by eventTimeScope months; a scope of -3 gives a window from three months ago
		// to now.
		calendar.add(Calendar.MONTH, EnvironmentUtil.eventTimeScope());
		hql += " and e.eventTime>=? and e.eventTime<=? order by " + filterField;
		List<?> fieldList = find(hql, new Timestamp(calendar.getTime().getTime()), endTime);
		return fieldList;
	}
}
