/*
 * Serves alarm-type access transactions (listing, clearing, exporting and a query-field tree), all
 * restricted by one fixed HQL fragment that keeps event numbers in [20, 200) or at 500 and above.
 * getAll sets a default order, appends that fragment and an optional event-name filter to the
 * inherited pager, then delegates to the inherited getAll. export does not use the pager: it
 * builds its own HQL from a named query, the user's permission filter, the same fragment and an
 * event-name clause taken out of queryConditions, then hands it to ExportUtil.packageHQL and
 * exportNew.
 */
package com.zk.acc.web;

import com.zk.acc.biz.IAccTransactionBiz;
import com.zk.acc.entity.AccTransaction;
import com.zk.auth.util.AuthPermUtil;
import com.zk.bll.entity.Transaction;
import com.zk.bll.web.TransactionAction;
import com.zk.common.aop.annotation.LogProp;
import com.zk.common.util.EnvironmentUtil;
import com.zk.common.util.ExportUtil;
import com.zk.common.util.SQLUtil;
import com.zk.common.util.Validator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.context.annotation.Scope;
import org.springframework.stereotype.Controller;

@Controller
@Scope("prototype")
public class AccAlarmTransactionAction extends TransactionAction<AccTransaction, IAccTransactionBiz> {
	private static Logger logger = Logger.getLogger(AccAlarmTransactionAction.class);

	/**
	 * Passed to the inherited getAll as its entity; the getter and setter let it be read or
	 * replaced from outside.
	 */
	private AccTransaction accTransaction = new AccTransaction();
	
	//当前业务对应实体的hql 
	private static final String connectHql = " and (e.eventNo>=20 and e.eventNo<200 OR e.eventNo>=500)";

	/* (non-Javadoc)
	 * @see com.zk.bll.web.TransactionAction#getAll()
	 */
	@Override
	public String getAll() {
		// Only when no sort column was requested does the list default to eventTime, newest first.
		if("".equals(pager.getOrderBy())){
			pager.setOrderBy("eventTime");
			pager.setOrderType("desc");
		}

		pager.putConnectHql(connectHql);
		String eventNames = request.getParameter("eventName");
		if(Validator.isNotNull(eventNames)){
			// Quotes are doubled before commas are replaced; example "A,B'x" becomes "A,B''x",
			// then "A','B''x", then "'A','B''x'" after wrapping.
			eventNames = "'" + eventNames.replace("'", "''").replaceAll(",", "','") + "'";			
			pager.putConnectHql(" and e.eventName in(" + eventNames + ") ");
		}
		long startTime = System.currentTimeMillis();
		// Assigned just before delegating, so the inherited getAll works with this action's
		// entity.
		entity = accTransaction;
		super.getAll();
		// The elapsed time is only logged in dev mode.
		if(EnvironmentUtil.isDevMode()){ 
			logger.info("AccAlarmTransaction---Time Cost: [" + (System.currentTimeMillis() - startTime) + "] Millisecond");
		}
		
		return null;
	}
	
	
	/**
	 * 清空告警事件数据
	 * @return
	 */
	@LogProp
	public String clearData() {
		// Deletes by the same event-number fragment, so only rows in that window are targeted; the
		// reply is always "ok" once the call returns.
		biz.delTransDataByParam(connectHql);
		retStr = "ok";
		writerRetResult(retStr, msgStr);
		return null;
	}
	
	@LogProp
	public String export()
	{
		try
		{
			new AccTransactionAction();
			String queryConditions = request.getParameter("queryConditions");
						
			//如果为普通用户则拼接用户所担当的区域条件
			String hql = SQLUtil.getHQL("acc.transactionAction.getTransDataByParam");
			// Adds the current user's filter against the alias "e" used by the named query.
			hql += AuthPermUtil.getFilterHqlByUser(AccTransaction.class, "e");
			
			hql += connectHql;
			
			//把默认的排序字段设置为sort的prop属性（默认为时间）
			if(!queryConditions.contains("sort"))
			{			
				queryConditions += "&sortName=eventTime&sortOrder=desc";
			}
			
			//对于一些属性多于字段的；也需要对这些属性进行字段匹配
			List<String> params = new ArrayList<String>();
			
			// 由于Event Type不是数据库字段，需要提前把那个组装成where条件
			int index = queryConditions.indexOf("eventName=");
			if(index != -1) {
				int end = queryConditions.indexOf("&", index);
				// When eventName is the last condition there is no following "&", so the value
				// runs to the end, and Math.min keeps end + 1 in range.
				if(end == -1) {
					end = queryConditions.length();
				}
				String eventNames = queryConditions.substring(index, end);
				queryConditions = queryConditions.substring(0, index) + queryConditions.substring(Math.min(end + 1, queryConditions.length()));
				String eventNamesArr[] = eventNames.split("=");
				// "eventName=" with nothing after it splits into one element, giving an empty
				// array and no IN clause.
				String eventNamesVal[] = eventNamesArr.length > 1 ? eventNamesArr[1].split(",") : new String[0];
				if(eventNamesVal.length > 0) {
					hql += " and e.eventName in (";
					for(int i = 0; i < eventNamesVal.length; i++) {
						hql += "'" + eventNamesVal[i].replace("'", "''") + "',";
					}
					// Drops the trailing comma left by the loop before closing the list.
					hql = hql.substring(0, hql.length() - 1) + ")";
				}
			}
			// The extra property name goes to ExportUtil.packageHQL together with the remaining
			// conditions, which returns the final query.
			params.add("accTransaction.logId");
			hql = ExportUtil.packageHQL(queryConditions, params, hql);
			
			List<?> accTransactionList = this.getDataSource(hql);
			List<Transaction> accListForReport = this.analiz(accTransactionList, request);
			
			Map<String, String> map = new HashMap<String, String>();
			// eventTime is given the "dateLong" format key for exportNew.
			map.put("eventTime", "dateLong");
			
			Map<String, List<String>> converContent = new HashMap<String	, List<String>>();
			List<String> value = new ArrayList<String>();
			// readerState codes 0, 1 and 2 are shown with the labels stored in the session under
			// common_in, common_out and common_other.
			value.add("0=" + (String) request.getSession().getAttribute("common_in"));
			value.add("1=" + (String) request.getSession().getAttribute("common_out"));
			value.add("2=" + (String) request.getSession().getAttribute("common_other"));
			value.add(" = ");
			converContent.put("readerState", value);
			
			return exportNew( accListForReport, map, converContent, null);
		}
		catch (Exception e)
		{
			// Any failure sets exportResult to 2 before rethrowing as an unchecked exception.
			exportResult = 2;
			throw new RuntimeException(e) ;
		}
	}
	
	/**
	 * 功能说明：获取查询条件树JSON串
	 * @return
	 */
	public String getFieldTreeJson() {
		try {
			String filterField = request.getParameter("filterField");
			// The field tree is limited by the same event-number fragment; failures are only
			// logged and nothing is written back.
			printWriter(biz.createFieldJsonTree(connectHql, filterField, null));
		} catch (Exception e) {
			logger.error("exception", e);
		}
		return null;
	}
	
	/**
	 * @return the accTransaction
	 */
	public AccTransaction getAccTransaction() {
		return accTransaction;
	}

	/**
	 * @param accTransaction the accTransaction to set
	 */
	public void setAccTransaction(AccTransaction accTransaction) {
		this.accTransaction = accTransaction;
	}
}
