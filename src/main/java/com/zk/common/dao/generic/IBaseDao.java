/*
 * Declares the data access contract of one entity type T, which BaseDao implements over the
 * Hibernate session. Raw List returns serve queries whose rows may be projections or native SQL
 * rows rather than T, and getSession and createCriteria hand out Hibernate objects for queries the
 * other methods do not cover.
 */
package com.zk.common.dao.generic;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.criterion.Criterion;

import com.zk.common.dao.generic.support.Page;

/**
 * Generic data access interface of one entity type: lookups by id and property, HQL and SQL
 * queries, criteria, paging and the write operations every module DAO inherits.
 */
public interface IBaseDao<T> {

    Class<T> getEntityClass();

    Session getSession();

    T get(Serializable id);

    List<T> getAll();

    List<T> getAll(String orderBy, boolean isAsc);

    List find(String hql, Object... params);

    List<T> findEntity(String hql, Object... params);

    List findLimit(String hql, int firstResult, int maxResults, Object... params);

    List findBySQL(String sql, Object... params);

    List findByNamedParams(String hql, String paramName, Object value);

    List findByNamedParams(String hql, String[] paramNames, Object[] values);

    List<T> findBy(String propertyName, Object value);

    List<T> findBy(String propertyName, Object value, String orderBy, boolean isAsc);

    List<T> findBy(String[] propertyNames, Object[] values);

    T findUniqueBy(String propertyName, Object value);

    T findUniqueByProperty(String propertyName, Object value);

    T findUniqueByProperties(String[] propertyNames, Object[] values);

    List<T> findIn(String propertyName, Collection<?> values);

    List<T> findIn(String propertyName, Object[] values);

    Criteria createCriteria(Criterion... criterions);

    /**
     * In BaseDao both counts return 0 when the count query yields no value, and a query already
     * starting with "select count" is run unchanged.
     */
    Integer countByHql(String hql, Object... params);

    Integer countBySql(String sql, Object... params);

    int excuteHql(String hql, Object... params);

    int excuteSQL(String sql, Object... params);

    Page pagedQuery(String hql, int pageNo, int pageSize, Object... params);

    /**
     * In BaseDao, true when another row matching the entity's property values exists.
     */
    boolean isExist(T entity);

    void save(T entity);

    void save(Collection<T> entities);

    T merge(T entity);

    void delete(T entity);

    void delete(Collection<T> entities);

    /**
     * In BaseDao, a null id or one matching no row deletes nothing.
     */
    void deleteById(Serializable id);

    void flush();

    void clear();
}
