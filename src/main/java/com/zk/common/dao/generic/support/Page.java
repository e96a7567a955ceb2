package com.zk.common.dao.generic.support;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * One page of a query: page number and size, total row count, the rows of the page, and the
 * extra HQL (join and where parts, order) that a grid listing adds to its base query.
 */
public class Page implements Serializable {

    private static final long serialVersionUID = 1L;

    public static final int DEFAULT_PAGE_SIZE = 20;

    private int pageNo = 1;

    private int pageSize = DEFAULT_PAGE_SIZE;

    private long totalCount;

    private List<?> result = new ArrayList<Object>();

    private String orderBy = "";

    private String orderType = "asc";

    private StringBuilder connectHql = new StringBuilder();

    private StringBuilder joinTableHql = new StringBuilder();

    public Page() {
    }

    public Page(int pageNo, int pageSize, long totalCount, List<?> result) {
        setPageNo(pageNo);
        setPageSize(pageSize);
        this.totalCount = totalCount;
        this.result = result;
    }

    /**
     * Index of the first row of a page (pages count from 1).
     */
    public static int getStartOfPage(int pageNo, int pageSize) {
        return (Math.max(pageNo, 1) - 1) * pageSize;
    }

    public int getStart() {
        return getStartOfPage(pageNo, pageSize);
    }

    public long getTotalPageCount() {
        if (pageSize <= 0) {
            return 0;
        }
        return (totalCount + pageSize - 1) / pageSize;
    }

    public boolean hasNextPage() {
        return pageNo < getTotalPageCount();
    }

    public boolean hasPreviousPage() {
        return pageNo > 1;
    }

    /**
     * Adds a condition (starting with " and" / " or") to the where part of the listing query.
     */
    public void putConnectHql(String hql) {
        if (hql != null) {
            connectHql.append(hql);
        }
    }

    /**
     * Adds a join (" join e.xxx x ...") to the from part of the listing query.
     */
    public void putJoinTableHql(String hql) {
        if (hql != null) {
            joinTableHql.append(hql);
        }
    }

    public String getConnectHql() {
        return connectHql.toString();
    }

    public String getJoinTableHql() {
        return joinTableHql.toString();
    }

    public int getPageNo() {
        return pageNo;
    }

    public void setPageNo(int pageNo) {
        this.pageNo = pageNo < 1 ? 1 : pageNo;
    }

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize < 1 ? DEFAULT_PAGE_SIZE : pageSize;
    }

    public long getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(long totalCount) {
        this.totalCount = totalCount;
    }

    public List<?> getResult() {
        return result;
    }

    public void setResult(List<?> result) {
        this.result = result;
    }

    public String getOrderBy() {
        return orderBy;
    }

    public void setOrderBy(String orderBy) {
        this.orderBy = orderBy == null ? "" : orderBy;
    }

    public String getOrderType() {
        return orderType;
    }

    public void setOrderType(String orderType) {
        this.orderType = "desc".equalsIgnoreCase(orderType) ? "desc" : "asc";
    }
}
