/*
 * Declares the service contract of one entity type T. Its query, lookup and write methods carry
 * the same signatures as the matching methods of IBaseDao, while edit and del(String ids) have no
 * counterpart there, and it exposes neither the session nor criteria.
 */
package com.zk.common.biz.generic;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

import com.zk.common.dao.generic.support.Page;

/**
 * Generic service interface of one entity type: the lookups, queries and writes that every
 * module service offers over its DAO.
 */
public interface IBaseBiz<T> {

    T get(Serializable id);

    List<T> getAll();

    List<T> getAll(String orderBy, boolean isAsc);

    /**
     * find and findBySQL return raw lists because their rows may be projections or native SQL rows
     * rather than instances of T.
     */
    List find(String hql, Object... params);

    List<T> findEntity(String hql, Object... params);

    List findBySQL(String sql, Object... params);

    List<T> findBy(String propertyName, Object value);

    List<T> findBy(String propertyName, Object value, String orderBy, boolean isAsc);

    List<T> findBy(String[] propertyNames, Object[] values);

    T findUniqueBy(String propertyName, Object value);

    T findUniqueByProperty(String propertyName, Object value);

    T findUniqueByProperties(String[] propertyNames, Object[] values);

    List<T> findIn(String propertyName, Collection<?> values);

    List<T> findIn(String propertyName, Object[] values);

    Page pagedQuery(String hql, int pageNo, int pageSize, Object... params);

    boolean isExist(T entity);

    void edit(T entity);

    void save(T entity);

    void save(Collection<T> entities);

    T merge(T entity);

    void delete(T entity);

    void delete(Collection<T> entities);

    void del(String ids);
}
