package com.zk.common.biz.generic;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.hibernate.Criteria;
import org.hibernate.criterion.Criterion;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.transaction.annotation.Transactional;

import com.zk.common.dao.generic.IBaseDao;
import com.zk.common.dao.generic.support.Page;

/**
 * Transactional service over one entity DAO. Every public method of a service that extends it
 * runs in a transaction (the class-level annotation is inherited).
 */
@Transactional
public class BaseBiz<T, D extends IBaseDao<T>> implements IBaseBiz<T> {

    @Autowired
    protected D dao;

    public D getDao() {
        return dao;
    }

    @Override
    @Transactional(readOnly = true)
    public T get(Serializable id) {
        return dao.get(id);
    }

    @Override
    @Transactional(readOnly = true)
    public List<T> getAll() {
        return dao.getAll();
    }

    @Override
    @Transactional(readOnly = true)
    public List<T> getAll(String orderBy, boolean isAsc) {
        return dao.getAll(orderBy, isAsc);
    }

    @Override
    @Transactional(readOnly = true)
    public List find(String hql, Object... params) {
        return dao.find(hql, params);
    }

    @Override
    @Transactional(readOnly = true)
    public List<T> findEntity(String hql, Object... params) {
        return dao.findEntity(hql, params);
    }

    /** Rows of an HQL query from the given row index on, at most maxResults of them. */
    @Transactional(readOnly = true)
    protected List findLimit(String hql, int firstResult, int maxResults, Object... params) {
        return dao.findLimit(hql, firstResult, maxResults, params);
    }

    /** Criteria query over the entity (used within the service's transaction). */
    protected Criteria createCriteria(Criterion... criterions) {
        return dao.createCriteria(criterions);
    }

    @Override
    @Transactional(readOnly = true)
    public List findBySQL(String sql, Object... params) {
        return dao.findBySQL(sql, params);
    }

    @Override
    @Transactional(readOnly = true)
    public List<T> findBy(String propertyName, Object value) {
        return dao.findBy(propertyName, value);
    }

    @Override
    @Transactional(readOnly = true)
    public List<T> findBy(String propertyName, Object value, String orderBy, boolean isAsc) {
        return dao.findBy(propertyName, value, orderBy, isAsc);
    }

    @Override
    @Transactional(readOnly = true)
    public List<T> findBy(String[] propertyNames, Object[] values) {
        return dao.findBy(propertyNames, values);
    }

    @Override
    @Transactional(readOnly = true)
    public T findUniqueBy(String propertyName, Object value) {
        return dao.findUniqueBy(propertyName, value);
    }

    @Override
    @Transactional(readOnly = true)
    public T findUniqueByProperty(String propertyName, Object value) {
        return dao.findUniqueByProperty(propertyName, value);
    }

    @Override
    @Transactional(readOnly = true)
    public T findUniqueByProperties(String[] propertyNames, Object[] values) {
        return dao.findUniqueByProperties(propertyNames, values);
    }

    @Override
    @Transactional(readOnly = true)
    public List<T> findIn(String propertyName, Collection<?> values) {
        return dao.findIn(propertyName, values);
    }

    @Override
    @Transactional(readOnly = true)
    public List<T> findIn(String propertyName, Object[] values) {
        return dao.findIn(propertyName, values);
    }

    @Override
    @Transactional(readOnly = true)
    public Page pagedQuery(String hql, int pageNo, int pageSize, Object... params) {
        return dao.pagedQuery(hql, pageNo, pageSize, params);
    }

    /**
     * True when another row has the same values as the non-null simple properties of the
     * given entity (its own row, when it has an id, does not count).
     */
    @Override
    @Transactional(readOnly = true)
    public boolean isExist(T entity) {
        return dao.isExist(entity);
    }

    /**
     * Stores the entity posted by an edit form: a new row without id, the row's new values
     * otherwise.
     */
    @Override
    public void edit(T entity) {
        dao.merge(entity);
    }

    @Override
    public void save(T entity) {
        dao.save(entity);
    }

    @Override
    public void save(Collection<T> entities) {
        dao.save(entities);
    }

    @Override
    public T merge(T entity) {
        return dao.merge(entity);
    }

    @Override
    public void delete(T entity) {
        dao.delete(entity);
    }

    @Override
    public void delete(Collection<T> entities) {
        dao.delete(entities);
    }

    /** Deletes the rows of the given ids. */
    public void deleteByIds(Serializable... ids) {
        if (ids != null) {
            for (Serializable id : ids) {
                dao.deleteById(id);
            }
        }
    }

    /** Writes the pending changes of the session to the database. */
    public void flush() {
        dao.flush();
    }

    /**
     * Deletes the rows whose ids are listed, comma separated.
     */
    @Override
    public void del(String ids) {
        if (StringUtils.isBlank(ids)) {
            return;
        }
        for (String id : ids.split(",")) {
            if (StringUtils.isNotBlank(id)) {
                dao.deleteById(id.trim());
            }
        }
    }
}
