package com.zk.common.web;

import java.beans.PropertyDescriptor;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.apache.struts2.ServletActionContext;
import org.apache.struts2.interceptor.ServletRequestAware;
import org.apache.struts2.interceptor.ServletResponseAware;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.hibernate.SessionFactory;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.hibernate.metadata.ClassMetadata;
import org.hibernate.type.Type;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.GenericTypeResolver;
import org.springframework.util.ClassUtils;

import com.opensymphony.xwork2.ActionContext;
import com.opensymphony.xwork2.ActionSupport;
import com.zk.common.biz.generic.IBaseBiz;
import com.zk.common.dao.generic.support.Page;
import com.zk.common.util.ApplicationContextUtil;
import com.zk.common.util.EnvironmentUtil;
import com.zk.common.util.ExportUtil;
import com.zk.common.util.PageUtil;
import com.zk.common.util.ProcessUtil;

/**
 * Struts 2 base action of an entity: the paged JSON grid of its rows ({@link #getAll()}), edit,
 * delete and lookup by id, the JSON replies ({"ret", "msg", "data"}) and the file export of
 * listings. Request parameters bind to "id", "ids" (comma separated, also as {@link #idsArr})
 * and "pager.*" (pageNo, pageSize, orderBy, orderType).
 */
public class CrudAction<T, B extends IBaseBiz<T>> extends ActionSupport implements ServletRequestAware, ServletResponseAware {

    private static final long serialVersionUID = 1L;

    protected Logger logger = Logger.getLogger(getClass());

    @Autowired
    protected B biz;

    /** The entity of the current request (the form object a subclass binds, or a query example). */
    protected T entity;

    protected Class<T> entityClass;

    protected HttpServletRequest request;

    protected HttpServletResponse response;

    protected Integer id;

    protected String ids;

    protected Integer[] idsArr = new Integer[0];

    /** Result code of the reply: "ok" unless the action reports a failure. */
    protected String retStr = "ok";

    /** Message of the reply (may hold "${key}" message keys). */
    protected String msgStr = "${common_op_succeed}";

    /** JSON reply that an action fills and writes. */
    protected JSONObject retJson = new JSONObject();

    /** Data of the reply, when an action has any to send. */
    protected Object dataObj;

    /** Answer of the validation actions (true: the value may be used). */
    protected boolean isExist = true;

    protected Page pager = new Page();

    /** State of the last export: 0 not run, 1 written, 2 failed. */
    protected int exportResult;

    @SuppressWarnings("unchecked")
    public CrudAction() {
        Class<?>[] args = GenericTypeResolver.resolveTypeArguments(ClassUtils.getUserClass(getClass()), CrudAction.class);
        this.entityClass = args == null ? null : (Class<T>) args[0];
        if (ActionContext.getContext() != null) {
            this.request = ServletActionContext.getRequest();
            this.response = ServletActionContext.getResponse();
        }
    }

    @Override
    public void setServletRequest(HttpServletRequest request) {
        this.request = request;
    }

    @Override
    public void setServletResponse(HttpServletResponse response) {
        this.response = response;
    }

    /**
     * Writes one page of the entity's rows as JSON: {"totalCount", "pageNo", "pageSize",
     * "rows": [...]}. The rows are those matching the non-empty simple fields of {@link #entity}
     * (text fields contain the value, others equal it) and the joins and conditions the subclass
     * put in the pager, ordered by the pager's order fields.
     */
    public String getAll() {
        List<Object> params = new ArrayList<Object>();
        String joins = pager.getJoinTableHql();
        StringBuilder hql = new StringBuilder("select ").append(StringUtils.isBlank(joins) ? "e" : "distinct e")
                .append(" from ").append(entityClass.getName()).append(" e").append(joins).append(" where 1=1");
        appendExampleConditions(hql, params);
        hql.append(pager.getConnectHql());
        if (StringUtils.isNotBlank(pager.getOrderBy())) {
            hql.append(" order by ");
            String[] fields = pager.getOrderBy().split(",");
            for (int i = 0; i < fields.length; i++) {
                String field = fields[i].trim();
                if (!field.matches("[A-Za-z_][A-Za-z0-9_.]*")) {
                    throw new IllegalArgumentException("Invalid order field: " + field);
                }
                hql.append(i > 0 ? ", " : "").append("e.").append(field).append(' ').append(pager.getOrderType());
            }
        }
        Page page = biz.pagedQuery(hql.toString(), pager.getPageNo(), pager.getPageSize(), params.toArray());
        pager.setTotalCount(page.getTotalCount());
        pager.setResult(page.getResult());
        try {
            JSONObject json = new JSONObject();
            json.put("totalCount", page.getTotalCount());
            json.put("pageNo", page.getPageNo());
            json.put("pageSize", page.getPageSize());
            JSONArray rows = new JSONArray();
            for (Object row : page.getResult()) {
                rows.put(rowToJson(row));
            }
            json.put("rows", rows);
            printWriter(json);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return null;
    }

    /** Stores the posted entity and replies with the result. */
    public String edit() {
        biz.edit(entity);
        writerRetResult(retStr, msgStr);
        return null;
    }

    /** Deletes the rows of "ids" and replies with the result. */
    public String del() {
        biz.del(ids);
        writerRetResult(retStr, msgStr);
        return null;
    }

    /** Puts the row of "id" in the request as "temp" + entity name and shows the edit page. */
    public String getById() {
        return getById("temp" + entityClass.getSimpleName());
    }

    /** Puts the row of "id" in the request under the given name and shows the edit page. */
    public String getById(String attributeName) {
        if (id != null) {
            request.setAttribute(attributeName, biz.get(id));
        }
        request.setAttribute("editPage", true);
        return "editPage";
    }

    /** Replies the progress of the current session's long operation ({@link ProcessUtil}), {} when it has none. */
    public String getProcessInfo() {
        JSONObject info = ProcessUtil.getProcessInfo(ProcessUtil.currentKey());
        printWriter(info == null ? new JSONObject() : info);
        return null;
    }

    /** Replies true when no other row holds the values of the given entity. */
    public String isExist(T example) {
        isExist = !biz.isExist(example);
        writerRetResult(isExist);
        return null;
    }

    /** The rows of an export query. */
    @SuppressWarnings("rawtypes")
    protected List getDataSource(String hql) {
        return biz.find(hql);
    }

    /**
     * Sends rows to the browser as a file. The columns (property paths to titles) come from
     * other.jsonColumn or the request parameter "jsonColumn" (a JSON object), else the simple
     * properties of the rows; the title from other.tableName or the parameter "tableName".
     * fieldConstraint (also other.fieldConstraint) formats fields ("dateLong", "date");
     * converContent (also other.contentConver) maps raw values to labels ("value=label").
     */
    @SuppressWarnings("unchecked")
    protected String exportNew(List<?> data, Map<String, String> fieldConstraint, Map<String, List<String>> converContent,
            Map<String, Object> other) {
        Map<String, Object> options = other == null ? new HashMap<String, Object>() : other;
        Map<String, String> constraints = new HashMap<String, String>();
        if (fieldConstraint != null) {
            constraints.putAll(fieldConstraint);
        }
        if (options.get("fieldConstraint") instanceof Map) {
            constraints.putAll((Map<String, String>) options.get("fieldConstraint"));
        }
        Map<String, Map<String, String>> labels = new HashMap<String, Map<String, String>>();
        addLabels(labels, converContent);
        if (options.get("contentConver") instanceof Map) {
            addLabels(labels, (Map<String, List<String>>) options.get("contentConver"));
        }
        HttpServletResponse out = options.get("response") instanceof HttpServletResponse ? (HttpServletResponse) options.get("response") : response;
        try {
            Map<String, String> columns = getExportColumns(data, options.get("jsonColumn"));
            String title = options.get("tableName") != null ? options.get("tableName").toString() : request.getParameter("tableName");
            if (StringUtils.isBlank(title) && entityClass != null) {
                title = entityClass.getSimpleName();
            }
            List<String> headers = new ArrayList<String>();
            for (String titleKey : columns.values()) {
                headers.add(PageUtil.i18n(titleKey));
            }
            List<List<String>> rows = new ArrayList<List<String>>();
            for (Object row : data) {
                List<String> cells = new ArrayList<String>();
                for (String field : columns.keySet()) {
                    cells.add(cellText(row, field, constraints.get(field), labels.get(field)));
                }
                rows.add(cells);
            }
            ExportUtil.exportCsv(out, title, headers, rows);
            exportResult = 1;
        } catch (IOException | JSONException e) {
            exportResult = 2;
            throw new IllegalStateException("export failed", e);
        }
        return null;
    }

    /** Replies {"ret": ret, "msg": message} (message keys resolved). */
    protected void writerRetResult(String ret, String msg) {
        writerRetData(ret, msg, null);
    }

    /** Replies "true" or "false" (the answer of a validation). */
    protected void writerRetResult(boolean result) {
        printWriter(String.valueOf(result));
    }

    /** Replies {"ret": ret, "msg": message, "data": data} (message keys resolved). */
    protected void writerRetData(String ret, String msg, Object data) {
        try {
            JSONObject json = new JSONObject();
            json.put("ret", ret);
            json.put("msg", msg == null ? "" : PageUtil.i18n(msg));
            if (data != null) {
                json.put("data", toJsonValue(data));
            }
            printWriter(json);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Writes an object (its text) as the reply. */
    protected void printWriter(Object obj) {
        HttpServletResponse out = response != null ? response : ServletActionContext.getResponse();
        String text = obj == null ? "" : obj.toString();
        boolean json = text.startsWith("{") || text.startsWith("[");
        out.setContentType((json ? "application/json" : "text/plain") + ";charset=UTF-8");
        out.setCharacterEncoding("UTF-8");
        try {
            PrintWriter writer = out.getWriter();
            writer.write(text);
            writer.flush();
        } catch (IOException e) {
            logger.error("cannot write the reply", e);
        }
    }

    private void appendExampleConditions(StringBuilder hql, List<Object> params) {
        if (entity == null) {
            return;
        }
        ClassMetadata meta = getMetadata(ClassUtils.getUserClass(entity.getClass()));
        if (meta == null) {
            return;
        }
        String[] names = meta.getPropertyNames();
        Type[] types = meta.getPropertyTypes();
        for (int i = 0; i < names.length; i++) {
            if (types[i].isAssociationType() || types[i].isComponentType() || isPrimitive(entity, names[i])) {
                continue;
            }
            Object value = meta.getPropertyValue(entity, names[i]);
            if (value == null || (value instanceof String && StringUtils.isBlank((String) value))) {
                continue;
            }
            if (value instanceof String) {
                hql.append(" and lower(e.").append(names[i]).append(") like ?");
                params.add("%" + ((String) value).trim().toLowerCase() + "%");
            } else {
                hql.append(" and e.").append(names[i]).append(" = ?");
                params.add(value);
            }
        }
    }

    private static boolean isPrimitive(Object bean, String name) {
        try {
            PropertyDescriptor pd = PropertyUtils.getPropertyDescriptor(bean, name);
            return pd == null || pd.getPropertyType().isPrimitive();
        } catch (Exception e) {
            return true;
        }
    }

    /** One grid row: the id and the mapped simple fields; a linked entity as {"id": ...}. */
    private JSONObject rowToJson(Object row) throws JSONException {
        JSONObject json = new JSONObject();
        SessionFactoryImplementor factory = getSessionFactory();
        ClassMetadata meta = factory == null ? null : getMetadata(ClassUtils.getUserClass(row.getClass()));
        if (meta == null) {
            return beanToJson(row);
        }
        json.put(meta.getIdentifierPropertyName(), factory.getPersistenceUnitUtil().getIdentifier(row));
        String[] names = meta.getPropertyNames();
        Type[] types = meta.getPropertyTypes();
        for (int i = 0; i < names.length; i++) {
            if (types[i].isCollectionType() || types[i].isComponentType()) {
                continue;
            }
            Object value = meta.getPropertyValue(row, names[i]);
            if (value == null) {
                continue;
            }
            if (types[i].isEntityType()) {
                JSONObject link = new JSONObject();
                link.put("id", factory.getPersistenceUnitUtil().getIdentifier(value));
                json.put(names[i], link);
            } else {
                json.put(names[i], toJsonValue(value));
            }
        }
        return json;
    }

    /** A row that is no mapped entity: its readable simple properties. */
    private JSONObject beanToJson(Object row) throws JSONException {
        JSONObject json = new JSONObject();
        for (PropertyDescriptor pd : PropertyUtils.getPropertyDescriptors(row)) {
            Class<?> type = pd.getPropertyType();
            if (pd.getReadMethod() == null || type == null || !(ClassUtils.isPrimitiveOrWrapper(type)
                    || CharSequence.class.isAssignableFrom(type) || Date.class.isAssignableFrom(type))) {
                continue;
            }
            try {
                Object value = pd.getReadMethod().invoke(row);
                if (value != null) {
                    json.put(pd.getName(), toJsonValue(value));
                }
            } catch (ReflectiveOperationException e) {
                logger.debug("property " + pd.getName() + " not readable", e);
            }
        }
        return json;
    }

    private Object toJsonValue(Object value) {
        if (value instanceof Date) {
            return EnvironmentUtil.fmtLongDate((Date) value);
        }
        if (value instanceof Collection) {
            JSONArray array = new JSONArray();
            for (Object item : (Collection<?>) value) {
                array.put(toJsonValue(item));
            }
            return array;
        }
        if (value instanceof Map) {
            return new JSONObject((Map<?, ?>) value);
        }
        return value;
    }

    private Map<String, String> getExportColumns(List<?> data, Object jsonColumn) throws JSONException {
        Map<String, String> columns = new java.util.LinkedHashMap<String, String>();
        JSONObject spec = jsonColumn instanceof JSONObject ? (JSONObject) jsonColumn : null;
        if (spec == null && StringUtils.isNotBlank(request.getParameter("jsonColumn"))) {
            spec = new JSONObject(request.getParameter("jsonColumn"));
        }
        if (spec != null) {
            for (Iterator<?> it = spec.keys(); it.hasNext();) {
                String key = it.next().toString();
                columns.put(key, spec.getString(key));
            }
        } else if (!data.isEmpty()) {
            for (PropertyDescriptor pd : PropertyUtils.getPropertyDescriptors(data.get(0))) {
                Class<?> type = pd.getPropertyType();
                if (pd.getReadMethod() != null && type != null && (ClassUtils.isPrimitiveOrWrapper(type)
                        || CharSequence.class.isAssignableFrom(type) || Date.class.isAssignableFrom(type))) {
                    columns.put(pd.getName(), pd.getName());
                }
            }
        }
        return columns;
    }

    private static void addLabels(Map<String, Map<String, String>> labels, Map<String, List<String>> content) {
        if (content == null) {
            return;
        }
        for (Map.Entry<String, List<String>> entry : content.entrySet()) {
            Map<String, String> map = new HashMap<String, String>();
            for (String pair : entry.getValue()) {
                int eq = pair.indexOf('=');
                if (eq >= 0) {
                    map.put(pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
                }
            }
            labels.put(entry.getKey(), map);
        }
    }

    private static String cellText(Object row, String field, String constraint, Map<String, String> labels) {
        Object value;
        try {
            value = PropertyUtils.getNestedProperty(row, field);
        } catch (Exception e) {
            value = null;
        }
        String text;
        if (value instanceof Date) {
            text = "date".equals(constraint) ? new java.text.SimpleDateFormat(EnvironmentUtil.DATE_FORMAT).format((Date) value)
                    : EnvironmentUtil.fmtLongDate((Date) value);
        } else {
            text = value == null ? "" : value.toString();
        }
        if (labels != null && labels.containsKey(text)) {
            text = PageUtil.i18n(labels.get(text));
        }
        return text;
    }

    private static SessionFactoryImplementor getSessionFactory() {
        if (ApplicationContextUtil.getContext() == null) {
            return null;
        }
        return ApplicationContextUtil.getContext().getBean(SessionFactory.class).unwrap(SessionFactoryImplementor.class);
    }

    private static ClassMetadata getMetadata(Class<?> type) {
        SessionFactoryImplementor factory = getSessionFactory();
        return factory == null ? null : factory.getClassMetadata(type);
    }

    public Page getPager() {
        return pager;
    }

    public void setPager(Page pager) {
        this.pager = pager;
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getIds() {
        return ids;
    }

    /** Sets the ids and their numbers ({@link #idsArr}). */
    public void setIds(String ids) {
        this.ids = ids;
        List<Integer> list = new ArrayList<Integer>();
        if (ids != null) {
            for (String one : ids.split(",")) {
                if (one.trim().matches("-?\\d+")) {
                    list.add(Integer.valueOf(one.trim()));
                }
            }
        }
        this.idsArr = list.toArray(new Integer[list.size()]);
    }

    public int getExportResult() {
        return exportResult;
    }
}
