/*
 * Declares AccTransaction event-record queries over the generic transaction DAO. They look events
 * up by serial number, log id, card state, door, area, event type and time range. Paged methods
 * take a first-result offset and a page size. Several methods take query text as a string, and
 * getTransDataHqlByParam and getPersonHqlByDoorId build such text for the other calls to use.
 */
package com.zk.acc.dao;

import com.zk.acc.entity.AccTransaction;
import com.zk.bll.dao.ITransactionDao;

import java.sql.Timestamp;
import java.util.Date;
import java.util.List;

public interface IAccTransactionDao extends ITransactionDao<AccTransaction> {

    public List<AccTransaction> getAccTransactionByLimit(int max);

    public List<String> getPinByCardNoAndState(short cardState, short cardLostWithoutEmergency, String datetime);

    public List<String> getUniqueBySnAndLogId(String value, String sn);


	 List<String> getUniqueBySnAndEventTime(String pin,String startDateStr);

    List<AccTransaction> getTransationData(String hql,String sn);


    /**
     * This single-argument form takes one parameter string. The overload below takes query text
     * together with a device serial number.
     */
    public void delTransDataByParam(String str);
    
    public String getTransDataHqlByParam(String level, String sn);

    List<Object[]> getCurrIssueCardNoByReader(String hql, String sn);

    List<?> getIssuedCardNo(Object[] confTransaction);

    public List<?> getTransaction(String hql, String sn);

    public String getPersonHqlByDoorId(int doorId);

    public void delTransDataByParam(String hql, String sn);
    
    List<?> getTransactionTree(String hql, String transactionTypeName);

    List<Integer> getAllLogIds(String sn);

    public List<Object> findByEventTime(Date startDate, Date endDate);

    List<AccTransaction> getDoorEventByDoorId(int doorId, Timestamp eventTime, int firstResult, int pageSize);

    /**
     * Filters by a time window plus caller-supplied query text and returns one page, starting at
     * firstResult and holding at most max records.
     */
    List<AccTransaction> getReportByfilterParams(Timestamp startTime, Timestamp endTime, String hql, int firstResult, int max);

    public List<Object[]> findByAreaName(Date startDate, Date endDate);

    public List<Object[]> findByEventType(Date startDate, Date endDate);

    List<Object[]> getAlarmEvent(Integer integer);

    List<AccTransaction> getReportByDoorNoAndSn(Timestamp startTime, Timestamp endTime, String hql, Short doorNo, int firstResult, int pageSize);


    public List<AccTransaction> getTopEvent();

    /**
     * Count that matches the paged getReportByDoorNoAndSn, for working out page totals.
     */
    public Long getReportCountByDoorNoAndSn(Timestamp startTime, Timestamp endTime, String key, Short doorNo);
    
    public Integer getBetweenEventCount(Date recentlyDate,Date lastDate);

    List<AccTransaction> getDoorDataByDoorIdAndFilters(int doorId, String where, Timestamp startTime, int firstResult, int max);

}
