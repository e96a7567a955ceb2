/*
 * Implements the generic data access of IBaseDao over the Hibernate session bound to the current
 * context of the injected SessionFactory. Property lookups build HQL on the alias e, check each
 * property or order path with checkPath, and collect their values in order; createQuery then
 * numbers bare '?' placeholders and bind fills them by position, expanding Collections and arrays
 * into parameter lists. pagedQuery pairs toCountHql with findLimit, taking the start row from
 * Page. Every generated query assumes entityClass was resolved from a concrete subclass.
 */
package com.zk.common.dao.generic;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.apache.log4j.Logger;
import org.hibernate.Criteria;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.criterion.Criterion;
import org.hibernate.criterion.Example;
import org.hibernate.criterion.Restrictions;
import org.hibernate.metadata.ClassMetadata;
import org.hibernate.query.Query;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.GenericTypeResolver;

import com.zk.common.dao.generic.support.Page;

/**
 * Hibernate implementation of {@link IBaseDao} over the current session of the Spring-managed
 * SessionFactory. The entity class is the type argument that the concrete DAO gives its generic
 * superclass. Positional '?' parameters in HQL are numbered ('?1', '?2'...) before the query is
 * built; a Collection or array parameter is bound as a parameter list.
 */
public class BaseDao<T> implements IBaseDao<T> {

    private static final Logger log = Logger.getLogger(BaseDao.class);

    /**
     * Injected by Spring; getSession asks it for the current session, so each call needs a session
     * already bound to the caller's context.
     */
    @Autowired
    protected SessionFactory sessionFactory;

    protected Class<T> entityClass;

    @SuppressWarnings("unchecked")
    public BaseDao() {
        // Resolves T from the subclass declaration, e.g. UserDao extends BaseDao<User> gives
        // User.class; a class that names no concrete argument leaves entityClass null.
        this.entityClass = (Class<T>) GenericTypeResolver.resolveTypeArgument(getClass(), BaseDao.class);
    }

    @Override
    public Class<T> getEntityClass() {
        return entityClass;
    }

    public SessionFactory getSessionFactory() {
        return sessionFactory;
    }

    public void setSessionFactory(SessionFactory sessionFactory) {
        this.sessionFactory = sessionFactory;
    }

    @Override
    public Session getSession() {
        return sessionFactory.getCurrentSession();
    }

    /** Entity name used in generated HQL. */
    protected String getEntityName() {
        return entityClass.getName();
    }

    /** Name of the identifier property of the entity. */
    protected String getIdName() {
        ClassMetadata meta = sessionFactory.getClassMetadata(entityClass);
        // Falls back to "id" when the class has no Hibernate metadata.
        return meta == null ? "id" : meta.getIdentifierPropertyName();
    }

    @Override
    public T get(Serializable id) {
        // A null id returns null without touching the session, so deleteById(null) ends in
        // delete(null) and removes nothing.
        if (id == null) {
            return null;
        }
        return getSession().get(entityClass, toIdType(id));
    }

    /** A textual id converted to the numeric type of the entity's identifier. */
    private Serializable toIdType(Serializable id) {
        if (!(id instanceof String)) {
            return id;
        }
        ClassMetadata meta = sessionFactory.getClassMetadata(entityClass);
        // Without metadata the identifier is assumed to be Integer; for any other identifier type
        // a String id is passed on unchanged.
        Class<?> idType = meta == null ? Integer.class : meta.getIdentifierType().getReturnedClass();
        // Example: " 42 " with a Long identifier becomes 42L; a non-numeric text throws
        // NumberFormatException.
        if (Long.class.equals(idType)) {
            return Long.valueOf(((String) id).trim());
        }
        if (Integer.class.equals(idType)) {
            return Integer.valueOf(((String) id).trim());
        }
        return id;
    }

    @Override
    public List<T> getAll() {
        return findEntity("from " + getEntityName() + " e");
    }

    @Override
    public List<T> getAll(String orderBy, boolean isAsc) {
        // Example: getAll("name", false) runs "from <entity> e order by e.name desc"; an orderBy
        // failing checkPath throws IllegalArgumentException before any query runs.
        return findEntity("from " + getEntityName() + " e order by e." + checkPath(orderBy) + (isAsc ? " asc" : " desc"));
    }

    @Override
    public List find(String hql, Object... params) {
        return createQuery(hql, params).list();
    }

    @Override
    @SuppressWarnings("unchecked")
    public List<T> findEntity(String hql, Object... params) {
        return (List<T>) createQuery(hql, params).list();
    }

    @Override
    public List findLimit(String hql, int firstResult, int maxResults, Object... params) {
        Query<?> query = createQuery(hql, params);
        query.setFirstResult(firstResult);
        // A maxResults of zero or less leaves the row count unlimited, while firstResult is still
        // applied.
        if (maxResults > 0) {
            query.setMaxResults(maxResults);
        }
        return query.list();
    }

    @Override
    public List findBySQL(String sql, Object... params) {
        return createSQLQuery(sql, params).list();
    }

    @Override
    public List findByNamedParams(String hql, String paramName, Object value) {
        return findByNamedParams(hql, new String[] { paramName }, new Object[] { value });
    }

    @Override
    public List findByNamedParams(String hql, String[] paramNames, Object[] values) {
        // Named parameters are bound as given, without the '?' numbering of createQuery; values
        // needs at least as many entries as paramNames.
        Query<?> query = getSession().createQuery(hql);
        for (int i = 0; i < paramNames.length; i++) {
            Object value = values[i];
            // A Collection or array value is bound as a list, as an "in (:name)" clause needs.
            if (value instanceof Collection) {
                query.setParameterList(paramNames[i], (Collection<?>) value);
            } else if (value instanceof Object[]) {
                query.setParameterList(paramNames[i], (Object[]) value);
            } else {
                query.setParameter(paramNames[i], value);
            }
        }
        return query.list();
    }

    @Override
    public List<T> findBy(String propertyName, Object value) {
        return findBy(new String[] { propertyName }, new Object[] { value });
    }

    @Override
    public List<T> findBy(String propertyName, Object value, String orderBy, boolean isAsc) {
        // propertyCondition adds a value only when it is non-null, so the '?' count matches
        // params; e.g. a null value with orderBy "id" gives "... where e.name is null order by
        // e.id asc" with no parameters.
        List<Object> params = new ArrayList<Object>();
        String hql = "from " + getEntityName() + " e where " + propertyCondition(propertyName, value, params)
                + " order by e." + checkPath(orderBy) + (isAsc ? " asc" : " desc");
        return findEntity(hql, params.toArray());
    }

    @Override
    public List<T> findBy(String[] propertyNames, Object[] values) {
        List<Object> params = new ArrayList<Object>();
        // "1=1" lets every condition start with " and", so empty arrays match all rows. Example:
        // names {"a","b"}, values {1, null} give "where 1=1 and e.a = ? and e.b is null" with
        // params [1], later numbered ?1.
        StringBuilder hql = new StringBuilder("from ").append(getEntityName()).append(" e where 1=1");
        for (int i = 0; i < propertyNames.length; i++) {
            hql.append(" and ").append(propertyCondition(propertyNames[i], values[i], params));
        }
        return findEntity(hql.toString(), params.toArray());
    }

    @Override
    public T findUniqueBy(String propertyName, Object value) {
        // The three unique lookups return the first match or null, and do not throw when several
        // rows match.
        return first(findBy(propertyName, value));
    }

    @Override
    public T findUniqueByProperty(String propertyName, Object value) {
        return first(findBy(propertyName, value));
    }

    @Override
    public T findUniqueByProperties(String[] propertyNames, Object[] values) {
        return first(findBy(propertyNames, values));
    }

    @Override
    public List<T> findIn(String propertyName, Collection<?> values) {
        if (values == null || values.isEmpty()) {
            return new ArrayList<T>();
        }
        String hql = "from " + getEntityName() + " e where e." + checkPath(propertyName) + " in (:values)";
        List<T> result = new ArrayList<T>();
        // Long lists are split so that one statement never carries too many bind values.
        List<Object> all = new ArrayList<Object>(values);
        // Example: 2500 values run three queries of 1000, 1000 and 500 values, and their rows are
        // appended in that order.
        for (int i = 0; i < all.size(); i += 1000) {
            result.addAll(findByNamedParams(hql, "values", all.subList(i, Math.min(i + 1000, all.size()))));
        }
        return result;
    }

    @Override
    public List<T> findIn(String propertyName, Object[] values) {
        if (values == null) {
            return new ArrayList<T>();
        }
        return findIn(propertyName, Arrays.asList(values));
    }

    @Override
    public Criteria createCriteria(Criterion... criterions) {
        // With no criterions it covers every row of the entity; isExist adds its own restrictions
        // to such a Criteria.
        Criteria criteria = getSession().createCriteria(entityClass);
        for (Criterion c : criterions) {
            criteria.add(c);
        }
        return criteria;
    }

    @Override
    public Integer countByHql(String hql, Object... params) {
        // A query already starting with "select count" in any case is run as written; otherwise
        // toCountHql derives one. An empty result counts as 0.
        String countHql = hql.trim().toLowerCase().startsWith("select count") ? hql : toCountHql(hql);
        Object result = createQuery(countHql, params).uniqueResult();
        return result == null ? 0 : ((Number) result).intValue();
    }

    @Override
    public Integer countBySql(String sql, Object... params) {
        // Other SQL is wrapped as a derived table aliased count_tmp, so its own select list and
        // joins stay intact.
        String countSql = sql.trim().toLowerCase().startsWith("select count") ? sql
                : "select count(*) from (" + sql + ") count_tmp";
        Object result = createSQLQuery(countSql, params).uniqueResult();
        return result == null ? 0 : ((Number) result).intValue();
    }

    @Override
    public int excuteHql(String hql, Object... params) {
        return createQuery(hql, params).executeUpdate();
    }

    @Override
    public int excuteSQL(String sql, Object... params) {
        return createSQLQuery(sql, params).executeUpdate();
    }

    @Override
    public Page pagedQuery(String hql, int pageNo, int pageSize, Object... params) {
        // The count reuses the listing's params, since toCountHql keeps the where part and its
        // placeholders.
        long total = ((Number) createQuery(toCountHql(hql), params).uniqueResult()).longValue();
        Page page = new Page();
        // Page clamps a page number below 1 to 1 and a size below 1 to 20, and the start row uses
        // these clamped values: pageNo 3, pageSize 20 start at row 40.
        page.setPageNo(pageNo);
        page.setPageSize(pageSize);
        page.setTotalCount(total);
        // With no rows no listing query runs, and the page keeps its initial empty result.
        if (total > 0) {
            page.setResult(findLimit(hql, Page.getStartOfPage(page.getPageNo(), page.getPageSize()), page.getPageSize(), params));
        }
        return page;
    }

    @Override
    public boolean isExist(T entity) {
        // Example.create matches on the entity's property values; a persisted entity's own row is
        // then excluded by id, so editing it does not report itself as a duplicate.
        Criteria criteria = createCriteria().add(Example.create(entity));
        Object id = entity == null ? null : sessionFactory.getPersistenceUnitUtil().getIdentifier(entity);
        if (id != null) {
            criteria.add(Restrictions.ne(getIdName(), id));
        }
        return !criteria.setMaxResults(1).list().isEmpty();
    }

    @Override
    public void save(T entity) {
        getSession().saveOrUpdate(entity);
    }

    @Override
    public void save(Collection<T> entities) {
        if (entities != null) {
            for (T entity : entities) {
                getSession().saveOrUpdate(entity);
            }
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public T merge(T entity) {
        // merge copies the state onto a managed instance and returns it; the argument stays
        // detached, so callers continue with the returned object.
        return (T) getSession().merge(entity);
    }

    @Override
    public void delete(T entity) {
        if (entity != null) {
            getSession().delete(entity);
        }
    }

    @Override
    public void delete(Collection<T> entities) {
        if (entities != null) {
            for (T entity : entities) {
                delete(entity);
            }
        }
    }

    @Override
    public void deleteById(Serializable id) {
        // An id that matches no row makes get return null, and delete then does nothing.
        delete(get(id));
    }

    @Override
    public void flush() {
        getSession().flush();
    }

    @Override
    public void clear() {
        // clear detaches every entity and drops changes not yet flushed, so flush must come first
        // to keep them.
        getSession().clear();
    }

    /** Builds an HQL query, numbering its '?' parameters and binding the values in order. */
    protected Query<?> createQuery(String hql, Object... params) {
        // Hibernate binds '?n' ordinals, so bare '?' are numbered first to match the 1-based
        // positions bind uses.
        Query<?> query = getSession().createQuery(numberParams(hql));
        bind(query, params);
        return query;
    }

    /** Builds a native SQL query, binding the values to its '?' parameters in order. */
    protected Query<?> createSQLQuery(String sql, Object... params) {
        Query<?> query = getSession().createNativeQuery(sql);
        bind(query, params);
        return query;
    }

    private static void bind(Query<?> query, Object[] params) {
        if (params == null) {
            return;
        }
        for (int i = 0; i < params.length; i++) {
            Object value = params[i];
            if (value instanceof Collection) {
                // Value i goes to placeholder i+1; a Collection or array expands into a list for
                // an in clause.
                query.setParameterList(i + 1, (Collection<?>) value);
            } else if (value instanceof Object[]) {
                query.setParameterList(i + 1, (Object[]) value);
            } else {
                query.setParameter(i + 1, value);
            }
        }
    }

    /** Turns legacy '?' placeholders (outside quoted literals) into numbered ones ('?1', '?2'...). */
    static String numberParams(String hql) {
        if (hql.indexOf('?') < 0) {
            return hql;
        }
        StringBuilder sb = new StringBuilder(hql.length() + 8);
        boolean inQuote = false;
        int n = 0;
        for (int i = 0; i < hql.length(); i++) {
            char c = hql.charAt(i);
            sb.append(c);
            // A doubled quote inside a literal toggles twice, so the state after it is unchanged.
            if (c == '\'') {
                inQuote = !inQuote;
            } else if (c == '?' && !inQuote) {
                // If any placeholder outside a literal is already numbered, the query is returned
                // as written rather than mixing the two forms.
                boolean numbered = i + 1 < hql.length() && Character.isDigit(hql.charAt(i + 1));
                if (numbered) {
                    return hql;
                }
                // Example: "where e.a = ? and e.b = 'x?'" becomes "where e.a = ?1 and e.b = 'x?'".
                sb.append(++n);
            }
        }
        return sb.toString();
    }

    /** Count query of a listing query: its select part replaced by count, its order part dropped. */
    static String toCountHql(String hql) {
        String q = hql.trim();
        // The last " order by " is cut only when no ')' follows it, so one inside a subquery, or
        // an ordering by a function call, is kept. Example: "select e from U e where e.x = ?1
        // order by e.id" gives "select count(*) from U e where e.x = ?1".
        int order = q.toLowerCase().lastIndexOf(" order by ");
        if (order > 0 && q.indexOf(')', order) < 0) {
            q = q.substring(0, order);
        }
        String lower = q.toLowerCase();
        if (lower.startsWith("from ")) {
            return "select count(*) " + q;
        }
        // The query must start with "from " or contain " from "; the first occurrence ends the
        // select list.
        int from = lower.indexOf(" from ");
        String select = q.substring("select".length(), from).trim();
        // Example: "select distinct e.dept from U e" becomes "select count(distinct e.dept) from U
        // e", counting distinct values instead of rows.
        if (select.toLowerCase().startsWith("distinct ")) {
            return "select count(" + select + ")" + q.substring(from);
        }
        return "select count(*)" + q.substring(from);
    }

    /** Condition "e.prop = ?" (or "is null") for a property path; its value goes to params. */
    private static String propertyCondition(String propertyName, Object value, List<Object> params) {
        if (value == null) {
            return "e." + checkPath(propertyName) + " is null";
        }
        params.add(value);
        return "e." + checkPath(propertyName) + " = ?";
    }

    /** Only plain property paths may be written into generated HQL. */
    private static String checkPath(String path) {
        // Letters, digits, underscores and dots only, starting with a letter or underscore:
        // "dept.name" passes, while "name desc" or "id; x" throw IllegalArgumentException, so only
        // a plain path enters the HQL text.
        if (path == null || !path.matches("[A-Za-z_][A-Za-z0-9_.]*")) {
            throw new IllegalArgumentException("Invalid property name: " + path);
        }
        return path;
    }

    private static <E> E first(List<E> list) {
        // Duplicates are only logged; without an order by, which row comes first is up to the
        // database.
        if (list.size() > 1) {
            log.debug("more than one row matched a unique lookup, the first is used");
        }
        return list.isEmpty() ? null : list.get(0);
    }
}
