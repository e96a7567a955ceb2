/*
 * Reads access-control event records (AccTransaction) in two ways: HQL or SQL templates fetched by
 * key from SQLUtil and filled with String.format, and Hibernate Criteria queries built on the
 * entity's properties. Some methods return query text for callers to run, and two others run keyed
 * HQL through excuteHql. Day-range conditions come from a connectHql pattern whose first two %s
 * slots are both filled with the current date from EnvironmentUtil. Several Criteria methods page
 * with Page.getStartOfPage and return the newest eventTime first.
 */
package com.zk.acc.dao.impl;

import com.zk.acc.dao.IAccTransactionDao;
import com.zk.acc.entity.AccTransaction;
import com.zk.acc.util.AccConstUtil;
import com.zk.auth.util.AuthPermUtil;
import com.zk.base.util.BaseTimeUtil;
import com.zk.bll.dao.impl.TransactionDao;
import com.zk.common.dao.generic.support.Page;
import com.zk.common.util.EnvironmentUtil;
import com.zk.common.util.ExportUtil;
import com.zk.common.util.PropertiesUtil;
import com.zk.common.util.SQLUtil;
import com.zk.common.util.Validator;

import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Properties;

import org.hibernate.Criteria;
import org.hibernate.criterion.MatchMode;
import org.hibernate.criterion.Order;
import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

/**
 * <p>
 * Description :门禁事件DAO实现<br />
 * </p>
 *
 */
@Repository
public class AccTransactionDao extends TransactionDao<AccTransaction> implements IAccTransactionDao
{
    /**
     * Read once when the class loads; getTransaction only checks whether it contains "oracle", so
     * any other driver gets the plain text date comparison.
     */
    private static String driverClassName = PropertiesUtil.getValue("datasource.driverClassName");
    
    @Override
    public List<AccTransaction> getAccTransactionByLimit(int count)
    {
        // Returns at most count rows, starting from offset 0 of the keyed HQL.
        return this.findLimit(SQLUtil.getHQL("acc.rtMonitorBiz.getAccTransaction"), 0, count);
    }
    
    @Override
    public List<String> getPinByCardNoAndState(short personState, short cardState, String cardNo)
    {
        // Single quotes in cardNo are doubled before it is spliced into the HQL text, so O'1
        // becomes O''1; a null cardNo is formatted as the text null.
        return this.find(String.format(SQLUtil.getHQL("acc.transactionBiz.getPinByCardNo"), personState, cardState,
                cardNo == null ? null : cardNo.replace("'", "''")));
    }
    
    @Override
    public List<String> getUniqueBySnAndLogId(String sns, String logId)
    {
        // Both arguments go into the SQL text unchanged.
        return this.findBySQL(String.format(SQLUtil.getSQL("acc.transactionBiz.getUniqueBySnAndLogId"), sns, logId));
    }
    
    @Override
    public List<String> getUniqueBySnAndEventTime(String sn, String eventTime)
    {
        // The text is cut before its first ".0", so "12:30:45.0" becomes "12:30:45"; without ".0"
        // indexOf gives -1 and substring throws StringIndexOutOfBoundsException.
        return this.findBySQL(String.format(SQLUtil.getSQL("acc.transactionBiz.getUniqueBySnAndEventTime"), sn,
                eventTime.substring(0, eventTime.indexOf(".0"))));
    }
    
    @Override
    public List<AccTransaction> getTransationData(String timeNow, String id)
    {
        return this.find(String.format(SQLUtil.getHQL("acc.wgFmtCheckAction.getTransDataByTime"), timeNow, id));
    }
    
    @Override
    public void delTransDataByParam(String connectHql)
    {
        // connectHql fills the template as given; unlike the two-argument overload, no date is
        // formatted into it first.
        this.excuteHql(String.format(SQLUtil.getHQL("acc.alarmTransactionAction.delTransDataByParam"), connectHql));
    }
    
    @Override
    public List<Object[]> getCurrIssueCardNoByReader(String timeNow, String readerIds)
    {
        String sql = "";
        sql = String.format(SQLUtil.getSQL("acc.transactionAction.getCurrIssueCardNoByReader"), timeNow, readerIds);
        List<Object[]> issuedCardList = findBySQL(sql);
        return issuedCardList;
    }
    
    @Override
    public List<?> getIssuedCardNo(Object[] obj)
    {
        // Only obj[0] is used; the second slot always gets the fixed list "3,1,7".
        String sql = String.format(SQLUtil.getSQL("acc.transactionAction.getIssuedCardNo"), obj[0], "3,1,7");
        List<?> cardList = findBySQL(sql);
        return cardList;
    }
    
    @Override
    public List<?> getTransaction(String eventPointId, String eventPointType)
    {
        String connectHql = "";
        // Oracle compares eventTime through to_date, and other databases compare it with the
        // literal text; both patterns cover the current day from 00:00:00 to 23:59:59.
        if (driverClassName.contains("oracle"))
        {
            connectHql = " and e.eventTime >= to_date('%s 00:00:00','yyyy-mm-dd hh24:mi:ss')"
                    + " and e.eventTime <= to_date('%s 23:59:59','yyyy-mm-dd hh24:mi:ss')";
        }
        else
        {
            connectHql = " and e.eventTime >='%s 00:00:00' and e.eventTime <='%s 23:59:59'";
        }
        String currentDate = EnvironmentUtil.getCurrentDate();
        String timeCondition = String.format(connectHql, currentDate, currentDate);
        // eventPointType and eventPointId are parsed to numbers before being appended, so
        // non-numeric input throws NumberFormatException and a null one throws
        // NullPointerException at trim.
        String hql = String.format(SQLUtil.getHQL("acc.transactionAction.getTransaction"),
                " and e.eventPointType=" + Short.parseShort(eventPointType.trim()) + " and e.eventPointId= "
                        + Integer.parseInt(eventPointId.trim()) + timeCondition
                        + " order by eventTime desc");
        
        Properties appConfig = PropertiesUtil.getProperties();
        // The row limit comes from acc.queryDoorEventLastLimit, with a default of 5; a non-numeric
        // setting throws NumberFormatException.
        String queryDoorEventLastLimitStr = appConfig.getProperty("acc.queryDoorEventLastLimit", "5");
        int queryDoorEventLastLimit = Integer.parseInt(queryDoorEventLastLimitStr);
        List<?> transactionsLastList = findLimit(hql, 0, queryDoorEventLastLimit);
        
        return transactionsLastList;
    }
    
    @Override
    public String getPersonHqlByDoorId(int doorId)
    {
        // Returns HQL text only; the caller runs it.
        String hql = String.format(SQLUtil.getHQL("acc.transactionByDoorAction.getPersonByDoorId"), doorId);
        return hql;
    }
    
    @Override
    public void delTransDataByParam(String connectHql, String currentDate)
    {
        // connectHql is formatted with currentDate in its first two %s slots before it fills the
        // template; a third slot would throw MissingFormatArgumentException.
        this.excuteHql(
                String.format(SQLUtil.getHQL("acc.alarmTransactionAction.delTransDataByParam"), String.format(connectHql, currentDate, currentDate)));
    }
    
    @Override
    public String getTransDataHqlByParam(String queryConditions, String connectHql)
    {
        
        // Builds the transaction list HQL without running it: the base template, the user's
        // permission filter on alias e, an eventNo range from transType, today's range from
        // connectHql, and an eventName IN list, with the rest of queryConditions applied by
        // ExportUtil.packageHQL.
        String hql = SQLUtil.getHQL("acc.transactionAction.getTransDataByParam");
        // 加上权限部分的过滤条件
        hql += AuthPermUtil.getFilterHqlByUser(AccTransaction.class, "e");
        // 默认按时间倒序排序
        if (!queryConditions.contains("sort"))
        {
            // Any text containing "sort" counts as a sort already given; otherwise the order is
            // newest eventTime first.
            queryConditions = queryConditions + "&sortName=eventTime&sortOrder=desc";
            
        }
        List<String> params = new ArrayList<>();
        params.add("accTransaction.logId");
        
        // 按事件类型过滤
        if (queryConditions.contains("transType=1"))
        {
            // transType=1 keeps eventNo up to 255 and transType=2 keeps values above it; these are
            // substring tests, so transType=12 also takes the first branch.
            hql += " and e.eventNo <= 255";
        }
        else if (queryConditions.contains("transType=2"))
        {
            hql += " and e.eventNo > 255";
        }

        if (!queryConditions.contains("sort"))
        {
            queryConditions = queryConditions + "&sortName=eventTime&sortOrder=desc";
            
        }

        // A null connectHql passes the equals test and is then stopped by the null test; a
        // non-empty pattern gets today's date in its first two %s slots.
        if (!"".equals(connectHql) && null != connectHql)
        {
            String currentDate = EnvironmentUtil.getCurrentDate();
            hql += String.format(connectHql, currentDate, currentDate);
        }
        // 将transType参数去除，代之以eventNo
        queryConditions = queryConditions.replaceAll("&transType=\\d\\b", "");
        // 事件条件单独处理
        int index = queryConditions.indexOf("eventName=");
        // eventName is cut out of queryConditions here and turned into an IN list, so packageHQL
        // never sees it. For example, "a=1&eventName=x,y&b=2" gives eventNames "eventName=x,y",
        // leaves "a=1&b=2" (the +1 drops the following &), and adds e.eventName in ('x','y').
        if (index != -1)
        {
            int endIndex = queryConditions.indexOf("&", index);
            String eventNames = queryConditions
                    .substring(index, endIndex == -1 ? queryConditions.length() : endIndex);
            queryConditions = queryConditions.substring(0, index)
                    + queryConditions.substring(Math.min(index + eventNames.length() + 1, queryConditions.length()));
            String[] eventNamesArr = eventNames.split("=");
            // "eventName=" with no value splits into a single entry, so no IN clause is added.
            String[] eventNamesVal = eventNamesArr.length > 1 ? eventNamesArr[1].split(",") : new String[0];
            if (eventNamesVal.length > 0)
            {
                hql += " and e.eventName in (";
                for (int i = 0; i < eventNamesVal.length; i++) {
                    // Single quotes in each name are doubled before the name is wrapped in quotes.
                    hql += "'" + eventNamesVal[i].replace("'", "''") + "',";
                }
                // Removes the trailing comma left by the loop and closes the list.
                hql = hql.substring(0, hql.length() - 1) + ")";
            }

        }
        hql = ExportUtil.packageHQL(queryConditions, params, hql);
        
        return hql;
    }

    @Override
    public List<?> getTransactionTree(String filterField, String connectHql)
    {
        // filterField and connectHql go into the template text unchanged, and the user's
        // permission filter is appended after them.
        String hql = String.format(
                SQLUtil.getHQL("acc.transactionAction.getTransactionTreeData"),
                filterField, connectHql);
        hql += AuthPermUtil.getFilterHqlByUser(AccTransaction.class, "e");

        List<?> fieldList = this.find(hql);
        return fieldList;
    }

    @Override
    public List<Integer> getAllLogIds(String sn) {
        // Ascending logIds for one device serial, with negative logIds left out.
        @SuppressWarnings("unchecked")
        List<Integer> list =
                createCriteria()
                        .add(Restrictions.eq("devSn", sn))
                        .add(Restrictions.ge("logId", 0))
                        .setProjection(Projections.property("logId"))
                        .addOrder(Order.asc("logId"))
                        .list();
        return list;
    }

    @Override
    public List<Object> findByEventTime(Date beginTime, Date endTime) {
        // Only eventTime is projected, so each element is a single value, not an entity; between
        // includes both ends.
        Criteria criteria = createCriteria().setProjection(Projections.projectionList()
                .add(Projections.property("eventTime").as("eventTime")))
                .add(Restrictions.between("eventTime", beginTime, endTime)).addOrder(Order.asc("eventTime"));
        return criteria.list();
    }

    @Override
    public List<Object[]> findByAreaName(Date beginTime, Date endTime) {
        // Groups by areaName and returns up to 5 rows of [areaName, count, areaName], with the
        // largest count first.
        Criteria criteria = createCriteria().setProjection(Projections.projectionList()
                .add(Projections.property("areaName").as("areaName"))
                .add(Projections.count("areaName").as("areaNameCount"))
                .add(Projections.groupProperty("areaName")))
                .add(Restrictions.between("eventTime", beginTime, endTime)).addOrder(Order.desc("areaNameCount"))
                .setMaxResults(5);
        return criteria.list();
    }

    @Override
    public List<Object[]> findByEventType(Date beginTime, Date endTime) {
        // Same shape as findByAreaName, but grouped on eventName and capped at 10 rows.
        Criteria criteria = createCriteria().setProjection(Projections.projectionList()
                .add(Projections.property("eventName").as("eventName"))
                .add(Projections.count("eventName").as("eventNameCount"))
                .add(Projections.groupProperty("eventName")))
                .add(Restrictions.between("eventTime", beginTime, endTime)).addOrder(Order.desc("eventNameCount"))
                .setMaxResults(10);
        return criteria.list();
    }

    @Override
    public List<AccTransaction> getDoorEventByDoorId(int doorId, Timestamp eventTime, int pageNo, int pageSize) {

        Criteria criteria = createCriteria();
        // Page.getStartOfPage turns pageNo and pageSize into the row offset; only this door's
        // events at or before eventTime are returned, newest first.
        int startIndex = Page.getStartOfPage(pageNo, pageSize);
        criteria.add(Restrictions.eq("eventPointId", doorId)).add(Restrictions.le("eventTime", eventTime))
                .setFirstResult(startIndex).setMaxResults(pageSize).addOrder(Order.desc("eventTime"));
        return criteria.list();
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<AccTransaction> getReportByDoorNoAndSn(Timestamp startTime, Timestamp endTime, String devSn, Short doorNo, int pageNo, int pageSize) {
        Criteria criteria = createCriteria();
        // The time range applies only when both ends are given, and the door match only when devSn
        // and doorNo are both present; otherwise those restrictions are left out.
        if (Validator.isNotNull(startTime) && Validator.isNotNull(endTime)) {
            criteria.add(Restrictions.between("eventTime", startTime, endTime));
        }
        if (Validator.isNotNull(devSn) && null != doorNo) {
            criteria.add(Restrictions.eq("devSn", devSn));
            criteria.add(Restrictions.eq("eventAddr", doorNo));
            criteria.add(Restrictions.eq("eventPointType", AccConstUtil.EVENT_POINT_TYPE_DOOR.shortValue()));
        }
        // Rows without a pin and rows with eventNo 6 or 300 are excluded;
        // getReportCountByDoorNoAndSn applies the same restrictions, so its total matches these
        // pages.
        criteria.add(Restrictions.isNotNull("pin"));
        criteria.add(Restrictions.and(Restrictions.ne("eventNo", (short) 6), Restrictions.ne("eventNo", (short) 300)));
        int startIndex = Page.getStartOfPage(pageNo, pageSize);
        return criteria.setFirstResult(startIndex).setMaxResults(pageSize).addOrder(Order.desc("eventTime")).list();
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<AccTransaction> getReportByfilterParams(Timestamp startTime, Timestamp endTime, String doorName, int pageNo, int pageSize) {

        Criteria criteria = createCriteria();
        if (Validator.isNotNull(startTime) && Validator.isNotNull(endTime)) {
            criteria.add(Restrictions.between("eventTime", startTime, endTime));
        }
        if (Validator.isNotNull(doorName)) {
            // doorName must equal eventPointName exactly.
            criteria.add(Restrictions.eq("eventPointName", doorName));
        }
        int startIndex = Page.getStartOfPage(pageNo, pageSize);
        return criteria.setFirstResult(startIndex).setMaxResults(pageSize).addOrder(Order.desc("eventTime")).list();
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<Object[]> getAlarmEvent(Integer count) {
        // Counts events per eventName where eventNo is 20 to 199 or 500 and above, with the most
        // frequent first; each row is [eventName, count], and count caps the number of rows.
        Criteria criteria = createCriteria().setProjection(Projections.projectionList()
                        .add(Projections.groupProperty("eventName"))
                        .add(Projections.count("id").as("countEvent")))
                .add(Restrictions.or(
                        Restrictions.and(Restrictions.ge("eventNo", (short) 20),
                                Restrictions.lt("eventNo", (short) 200)),
                        Restrictions.ge("eventNo", (short) 500))).addOrder(Order.desc("countEvent")).setMaxResults(count);
        return criteria.list();
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<AccTransaction> getTopEvent() {
        Criteria criteria = null;
        try {
            // Lower bound is the start of today, parsed from the current date text; a parse
            // failure is rethrown unchecked. Returns up to 3 newest events since then.
            criteria = createCriteria()
                    .add(Restrictions.ge("eventTime", BaseTimeUtil.strToDate(EnvironmentUtil.getCurrentDate())));
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        return criteria.setMaxResults(3).addOrder(Order.desc("eventTime")).list();
    }

    @Override
    public Long getReportCountByDoorNoAndSn(Timestamp startTime, Timestamp endTime, String devSn, Short doorNo) {
        Criteria criteria = createCriteria();
        if (Validator.isNotNull(startTime) && Validator.isNotNull(endTime)) {
            criteria.add(Restrictions.between("eventTime", startTime, endTime));
        }
        if (Validator.isNotNull(devSn) && null != doorNo) {
            criteria.add(Restrictions.eq("devSn", devSn)).add(Restrictions.eq("eventAddr", doorNo)).add(Restrictions.eq("eventPointType", AccConstUtil.EVENT_POINT_TYPE_DOOR.shortValue()));
        }
        criteria.add(Restrictions.isNotNull("pin")).add(Restrictions.and(Restrictions.ne("eventNo", (short) 6), Restrictions.ne("eventNo", (short) 300)));
        // rowCount replaces the projection, and uniqueResult gives one Long.
        long totalCount = (Long) criteria.setProjection(Projections.rowCount()).uniqueResult();
        return totalCount;
    }

    @Override
    public Integer getBetweenEventCount(Date startDate, Date endDate) {
        Criteria criteria = createCriteria();
        criteria.add(Restrictions.between("eventTime", startDate, endDate));
        long totalCount = (Long) criteria.setProjection(Projections.rowCount()).uniqueResult();
        // The Long is converted through its decimal text, so a count above Integer.MAX_VALUE
        // throws NumberFormatException.
        return Integer.valueOf(totalCount + "");
    }

    @SuppressWarnings("unchecked")
    @Override
    public List<AccTransaction> getDoorDataByDoorIdAndFilters(int doorId, String filters, Timestamp eventTime, int pageNo, int pageSize) {

        Criteria criteria = createCriteria();
        criteria.add(Restrictions.eq("eventPointId", doorId)).add(Restrictions.le("eventTime", eventTime));

        // Door and upper time bound are set here, and getTransactionsByFilters adds the level or
        // keyword filter and paging.
        return getTransactionsByFilters(doorId, filters, criteria, pageNo, pageSize);
    }

    /*
     * 按事件级别或关键字过滤，并分页按时间倒序返回
     */
    @SuppressWarnings("unchecked")
    private List<AccTransaction> getTransactionsByFilters(int doorId, String filters, Criteria criteria, int pageNo, int pageSize) {

        // warning is eventNo 20 to 99 except 28, alarm is 28 plus 100 to 199, and normal is below
        // 20 or 200 and up, so the three sets do not overlap; any other text is treated as a
        // keyword.
        if (Validator.isNotNull(filters)) {
            if ("normal".equals(filters)) {
                criteria.add(Restrictions.or(
                        Restrictions.lt("eventNo", (short) 20),
                        Restrictions.ge("eventNo", (short) 200)));
            } else if ("warning".equals(filters)) {
                criteria.add(Restrictions.and(
                        Restrictions.ne("eventNo", (short) 28),
                        Restrictions.and(
                                Restrictions.ge("eventNo", (short) 20),
                                Restrictions.lt("eventNo", (short) 100))));
            } else if ("alarm".equals(filters)) {
                criteria.add(Restrictions.or(Restrictions.eq("eventNo", (short) 28),
                        Restrictions.and(
                                Restrictions.ge("eventNo", (short) 100),
                                Restrictions.lt("eventNo", (short) 200))));
            } else {
                // The keyword matches anywhere in pin, name, lastName, eventName, cardNo,
                // eventPointName or verifyModeName, ignoring case.
                criteria.add(Restrictions.or(Restrictions
                        .like("pin", filters, MatchMode.ANYWHERE).ignoreCase(), Restrictions.or(Restrictions
                        .like("name", filters, MatchMode.ANYWHERE).ignoreCase(), Restrictions.or(Restrictions.like("lastName", filters, MatchMode.ANYWHERE).ignoreCase(), Restrictions.or(
                        Restrictions.like("eventName", filters, MatchMode.ANYWHERE)
                                .ignoreCase(), Restrictions.or(Restrictions.like("cardNo", filters, MatchMode.ANYWHERE).ignoreCase(), Restrictions.or(
                        Restrictions.like("eventPointName", filters, MatchMode.ANYWHERE).ignoreCase(), Restrictions.or(Restrictions.like("verifyModeName", filters, MatchMode.ANYWHERE).ignoreCase(), Restrictions.like("eventPointName", filters, MatchMode.ANYWHERE).ignoreCase()))))))));

            }
        }
        int startIndex = Page.getStartOfPage(pageNo, pageSize);
        // Ordering and paging come after filtering, so the offset counts filtered rows, newest
        // first.
        criteria.addOrder(Order.desc("eventTime"));
        criteria.setFirstResult(startIndex).setMaxResults(pageSize);

        return criteria.list();
    }
}
