/*
 * Stores device event records and looks up the people those events name. Records go in either
 * through the DAO session (save each, then flush) or through a direct JDBC batch insert.
 * batchInsert validates the identifiers and builds the SQL text, then runs inside a Hibernate Work
 * on the session's connection: it reads the column types from metadata and binds each row through
 * setValue. createFieldJsonTree turns the values a subclass's getTransactionTree returns into a
 * single-root checkbox tree. The person lookups return plain strings, so missing data yields "" or
 * an empty map instead of null.
 */
package com.zk.bll.biz.impl;

import com.zk.bll.biz.ITransactionBiz;
import com.zk.bll.dao.ITransactionDao;
import com.zk.common.biz.generic.BaseBiz;
import com.zk.pers.entity.PersPerson;
import com.zk.pers.util.PersConstUtil;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.hibernate.jdbc.Work;

/**
 * Service of the event records a module's devices report: storing them in batches and looking
 * up the person an event names. The module's subclass supplies the field value query of the
 * filter tree (getTransactionTree).
 */
public abstract class TransactionBiz<T, D extends ITransactionDao<T>> extends BaseBiz<T, D> implements ITransactionBiz<T> {

    /**
     * Rows written per JDBC batch by batchInsert.
     */
    private static final int JDBC_BATCH_SIZE = 500;

    /**
     * Stores the records and writes them to the database at once, so a duplicate fails here.
     */
    public void addBatchTransaction(List<T> transactions) {
        // An empty list still reaches the flush below, which writes any other pending changes of
        // the session.
        for (T transaction : transactions) {
            dao.save(transaction);
        }
        dao.flush();
    }

    @Override
    public void deleteAll() {
        // Builds a bulk HQL delete from the mapped entity's full class name, so the whole table is
        // cleared in one statement without loading entities.
        dao.excuteHql("delete from " + dao.getEntityClass().getName());
    }

    /**
     * Inserts the rows straight into the table with one JDBC batch per JDBC_BATCH_SIZE rows:
     * column fields[i] takes the row's value of valueKeys[i], converted to the column's type
     * (an empty or unreadable value becomes NULL in a non-text column).
     */
    protected void batchInsert(final String table, final String[] fields, final String[] valueKeys,
            final Map<String, Map<String, String>> dataMap) {
        // With no rows the method returns before any name is checked or any connection is used.
        if (dataMap == null || dataMap.isEmpty()) {
            return;
        }
        // Table and column names are concatenated into the SQL, so they must be plain identifiers;
        // values only ever go through ? marks. Fields {"pin","event_time"} give "insert into t
        // (pin, event_time) values (?, ?)".
        checkName(table);
        final StringBuilder sql = new StringBuilder("insert into ").append(table).append(" (");
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < fields.length; i++) {
            checkName(fields[i]);
            sql.append(i > 0 ? ", " : "").append(fields[i]);
            marks.append(i > 0 ? ", ?" : "?");
        }
        sql.append(") values (").append(marks).append(')');
        dao.getSession().doWork(new Work() {
            @Override
            public void execute(Connection conn) throws SQLException {
                // Column types are read once per call, before any row is bound.
                Map<String, Integer> columnTypes = getColumnTypes(conn, table);
                PreparedStatement ps = conn.prepareStatement(sql.toString());
                try {
                    int count = 0;
                    // Only the map's values are used; the keys are ignored, and rows go in the
                    // map's iteration order.
                    for (Map<String, String> row : dataMap.values()) {
                        for (int i = 0; i < fields.length; i++) {
                            // Metadata keys are lower-cased, so the lookup is too; a field missing
                            // from the metadata is bound as text.
                            Integer type = columnTypes.get(fields[i].toLowerCase());
                            setValue(ps, i + 1, type == null ? Types.VARCHAR : type.intValue(), row.get(valueKeys[i]));
                        }
                        ps.addBatch();
                        // With 1200 rows, batches run at 500 and 1000, and the check below sends
                        // the last 200. With exactly 1000 rows that check skips an empty execute.
                        if (++count % JDBC_BATCH_SIZE == 0) {
                            ps.executeBatch();
                        }
                    }
                    if (count % JDBC_BATCH_SIZE != 0) {
                        ps.executeBatch();
                    }
                } finally {
                    // The statement is closed even when a batch throws; the connection belongs to
                    // the session and is left open.
                    ps.close();
                }
            }
        });
    }

    @Override
    public JSONArray createFieldJsonTree(String connectHql, String filterField, String checkedValues) {
        // StringUtils.split drops empty tokens, so null or "" checkedValues gives an empty set and
        // no node is checked.
        Set<String> checked = new HashSet<String>(Arrays.asList(StringUtils.split(StringUtils.defaultString(checkedValues), ",")));
        try {
            JSONArray children = new JSONArray();
            for (Object row : getTransactionTree(filterField, StringUtils.defaultString(connectHql))) {
                // A multi-column select returns Object[] rows, of which only the first column is
                // used.
                Object value = row instanceof Object[] ? ((Object[]) row)[0] : row;
                if (value == null || StringUtils.isBlank(value.toString())) {
                    continue;
                }
                JSONObject node = new JSONObject();
                node.put("id", value.toString());
                node.put("text", value.toString());
                // Checked is an exact string match against the comma-separated values.
                node.put("checked", checked.contains(value.toString()));
                children.put(node);
            }
            JSONObject root = new JSONObject();
            root.put("id", filterField);
            root.put("text", filterField);
            root.put("children", children);
            JSONArray tree = new JSONArray();
            tree.put(root);
            return tree;
        } catch (JSONException e) {
            // JSONException is checked, so it is rethrown unchecked to keep the interface
            // signature.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Pin of the person holding the valid card with this number, or "" when there is none.
     */
    @SuppressWarnings("unchecked")
    protected String getPersonByCardNo(String cardNo) {
        // If several valid cards match, only the first returned pin is used.
        List<String> pins = dao.find("select c.person.pin from PersCard c where c.cardNo = ? and c.cardState = ?", cardNo,
                PersConstUtil.CARD_STATE_VALID);
        return pins.isEmpty() || pins.get(0) == null ? "" : pins.get(0);
    }

    /**
     * The event columns of the person with this pin: name, lastName, photoPath, deptName, pinName
     * ("pin(name lastName)"), email and isSendEmail ("true"/"false"); empty for an unknown pin.
     */
    @SuppressWarnings("unchecked")
    protected Map<String, String> getPersonInfo(String pin) {
        Map<String, String> infoMap = new HashMap<String, String>();
        if (StringUtils.isBlank(pin)) {
            return infoMap;
        }
        List<PersPerson> persons = dao.find("from PersPerson e where e.pin = ?", pin);
        if (persons.isEmpty()) {
            return infoMap;
        }
        PersPerson person = persons.get(0);
        String name = StringUtils.defaultString(person.getName());
        String lastName = StringUtils.defaultString(person.getLastName());
        infoMap.put("name", name);
        infoMap.put("lastName", lastName);
        infoMap.put("photoPath", StringUtils.defaultString(person.getPhotoPath()));
        infoMap.put("deptName", person.getDept() == null ? "" : StringUtils.defaultString(person.getDept().getName()));
        // With name "Ann" and an empty lastName this gives "1001(Ann)"; trim removes the trailing
        // space.
        infoMap.put("pinName", pin + "(" + (name + " " + lastName).trim() + ")");
        // Unlike the other entries, email is not defaulted and may be null.
        infoMap.put("email", person.getEmail());
        // A null flag becomes "false".
        infoMap.put("isSendEmail", String.valueOf(Boolean.TRUE.equals(person.getIsSendMail())));
        return infoMap;
    }

    private static void checkName(String name) {
        // A name must start with a letter or underscore, followed only by letters, digits or
        // underscores; a qualified name such as "dbo.acc" is rejected.
        if (name == null || !name.matches("[A-Za-z_][A-Za-z0-9_]*")) {
            throw new IllegalArgumentException("Invalid table or column name: " + name);
        }
    }

    /** JDBC types of the table's columns by lower-case column name. */
    private static Map<String, Integer> getColumnTypes(Connection conn, String table) throws SQLException {
        Map<String, Integer> types = new HashMap<String, Integer>();
        // Tries the name as given, then lower case, then upper case, since databases store
        // unquoted identifiers in different cases. The loop stops at the first lookup that returns
        // columns. If none does, the map stays empty and every field is bound as VARCHAR.
        for (String name : new String[] { table, table.toLowerCase(), table.toUpperCase() }) {
            ResultSet rs = conn.getMetaData().getColumns(null, null, name, null);
            try {
                while (rs.next()) {
                    types.put(rs.getString("COLUMN_NAME").toLowerCase(), rs.getInt("DATA_TYPE"));
                }
            } finally {
                rs.close();
            }
            if (!types.isEmpty()) {
                break;
            }
        }
        return types;
    }

    private static void setValue(PreparedStatement ps, int index, int type, String value) throws SQLException {
        // Typed columns use the trimmed text; text columns get the untrimmed value in the default
        // branch.
        String text = value == null ? null : value.trim();
        switch (type) {
            case Types.TINYINT:
            case Types.SMALLINT:
            case Types.INTEGER:
            case Types.BIGINT:
                // At most 18 digits always fits a long, so parseLong cannot overflow. "+5" or
                // "1.0" become NULL.
                if (text != null && text.matches("-?\\d{1,18}")) {
                    long number = Long.parseLong(text);
                    if (type == Types.BIGINT) {
                        ps.setLong(index, number);
                    } else if (type == Types.INTEGER && number == (int) number) {
                        ps.setInt(index, (int) number);
                    } else if (type != Types.INTEGER && number == (short) number) {
                        ps.setShort(index, (short) number);
                    } else {
                        ps.setNull(index, type);
                    }
                } else {
                    ps.setNull(index, type);
                }
                break;
            case Types.DECIMAL:
            case Types.NUMERIC:
            case Types.FLOAT:
            case Types.REAL:
            case Types.DOUBLE:
                // Accepts forms such as "1.5", ".5", "3." and "1e3"; FLOAT and DOUBLE columns also
                // receive a BigDecimal.
                if (text != null && text.matches("[-+]?(\\d+\\.?\\d*|\\.\\d+)([eE][-+]?\\d+)?")) {
                    ps.setBigDecimal(index, new BigDecimal(text));
                } else {
                    ps.setNull(index, type);
                }
                break;
            case Types.TIMESTAMP:
            case Types.DATE:
                if (text != null && text.matches("\\d{4}-\\d{1,2}-\\d{1,2}( \\d{1,2}:\\d{1,2}:\\d{1,2}(\\.\\d+)?)?")) {
                    // Timestamp.valueOf needs a time part, so a date-only value (ten characters or
                    // fewer) gets " 00:00:00" appended.
                    ps.setTimestamp(index, Timestamp.valueOf(text.length() <= 10 ? text + " 00:00:00" : text));
                } else {
                    ps.setNull(index, type);
                }
                break;
            case Types.BOOLEAN:
            case Types.BIT:
                if (StringUtils.isEmpty(text)) {
                    ps.setNull(index, type);
                } else {
                    // "1" or "true" in any case gives true; any other non-empty text, such as
                    // "yes", gives false.
                    ps.setBoolean(index, "1".equals(text) || "true".equalsIgnoreCase(text));
                }
                break;
            // Covers VARCHAR, other text types and any type not listed above.
            default:
                if (value == null) {
                    ps.setNull(index, Types.VARCHAR);
                } else {
                    ps.setString(index, value);
                }
        }
    }
}
