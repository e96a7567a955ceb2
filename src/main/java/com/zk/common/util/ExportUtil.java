package com.zk.common.util;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.hibernate.HibernateException;
import org.hibernate.SessionFactory;
import org.hibernate.engine.spi.SessionFactoryImplementor;
import org.hibernate.metadata.ClassMetadata;
import org.hibernate.type.EntityType;
import org.hibernate.type.Type;
import org.springframework.context.ApplicationContext;

/**
 * Exports of listings: the HQL of a listing with the conditions of its query form, and the file
 * (CSV, UTF-8) the browser downloads.
 */
public final class ExportUtil {

    private static final Pattern ROOT = Pattern.compile("(?i)\\bfrom\\s+([A-Za-z_][\\w.]*)(?:\\s+(?:as\\s+)?(?!where\\b|join\\b|left\\b|inner\\b|order\\b)([A-Za-z_]\\w*))?");

    private static final String NAME = "[A-Za-z_][A-Za-z0-9_.]*";

    private ExportUtil() {
    }

    /**
     * Adds the conditions of a query form to a listing HQL. The conditions come as
     * "name=value&name=value" (URL encoded); a name may carry the form prefix of the root entity
     * ("accTransaction.pin"), which is dropped. Names listed in exactMatchFields (with or
     * without that prefix) must equal the value (a comma separated value is a list of allowed
     * values); other names must contain it (case-insensitive). "sortName"/"sortOrder" set the
     * order of the listing. Blank values and names that are no property path are skipped.
     */
    public static String packageHQL(String queryConditions, List<String> exactMatchFields, String hql) {
        Matcher root = ROOT.matcher(hql);
        String entityName = root.find() ? root.group(1) : "";
        String alias = root.groupCount() >= 2 && root.group(2) != null ? root.group(2) + "." : "";
        String simpleName = entityName.substring(entityName.lastIndexOf('.') + 1);
        String formPrefix = simpleName.isEmpty() ? "" : Character.toLowerCase(simpleName.charAt(0)) + simpleName.substring(1) + ".";

        List<String> exact = new ArrayList<String>();
        if (exactMatchFields != null) {
            for (String field : exactMatchFields) {
                exact.add(stripPrefix(field, formPrefix));
            }
        }

        String base = hql;
        String order = "";
        int orderAt = hql.toLowerCase().lastIndexOf(" order by ");
        if (orderAt >= 0 && hql.indexOf(')', orderAt) < 0) {
            base = hql.substring(0, orderAt);
            order = hql.substring(orderAt);
        }
        StringBuilder where = new StringBuilder(base);
        if (!base.toLowerCase().matches("(?s).*\\swhere\\s.*")) {
            where.append(" where 1=1");
        }
        String sortName = null;
        String sortOrder = "asc";
        if (queryConditions != null) {
            for (String pair : queryConditions.split("&")) {
                int eq = pair.indexOf('=');
                if (eq <= 0) {
                    continue;
                }
                String name = stripPrefix(decode(pair.substring(0, eq)).trim(), formPrefix);
                String value = decode(pair.substring(eq + 1)).trim();
                if ("sortName".equals(name)) {
                    sortName = stripPrefix(value, formPrefix);
                } else if ("sortOrder".equals(name)) {
                    sortOrder = "desc".equalsIgnoreCase(value) ? "desc" : "asc";
                } else if (!value.isEmpty() && name.matches(NAME) && isProperty(entityName, name)) {
                    if (exact.contains(name)) {
                        where.append(" and ").append(alias).append(name).append(inList(value));
                    } else {
                        where.append(" and lower(str(").append(alias).append(name).append(")) like '%")
                                .append(value.toLowerCase().replace("'", "''")).append("%'");
                    }
                }
            }
        }
        if (sortName != null && sortName.matches(NAME) && isProperty(entityName, sortName)) {
            order = " order by " + alias + sortName + " " + sortOrder;
        }
        return where.append(order).toString();
    }

    /**
     * Sends a table to the browser as a CSV file (UTF-8 with byte order mark, so spreadsheet
     * programs read it): a title line, the header line, then the rows.
     */
    public static void exportCsv(HttpServletResponse response, String title, List<String> headers, List<List<String>> rows)
            throws IOException {
        StringBuilder sb = new StringBuilder();
        if (StringUtils.isNotBlank(title)) {
            sb.append(csv(title)).append("\r\n");
        }
        appendLine(sb, headers);
        for (List<String> row : rows) {
            appendLine(sb, row);
        }
        String fileName = (StringUtils.isBlank(title) ? "export" : title.replaceAll("[\\\\/:*?\"<>|\\s]+", "_"))
                + "_" + new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date()) + ".csv";
        byte[] bytes = sb.toString().getBytes(StandardCharsets.UTF_8);
        response.reset();
        response.setContentType("text/csv;charset=UTF-8");
        response.setHeader("Content-Disposition", "attachment; filename*=UTF-8''" + URLEncoder.encode(fileName, "UTF-8").replace("+", "%20"));
        response.setContentLength(bytes.length + 3);
        OutputStream out = response.getOutputStream();
        out.write(new byte[] { (byte) 0xEF, (byte) 0xBB, (byte) 0xBF });
        out.write(bytes);
        out.flush();
    }

    private static void appendLine(StringBuilder sb, List<String> cells) {
        for (int i = 0; i < cells.size(); i++) {
            if (i > 0) {
                sb.append(',');
            }
            sb.append(csv(cells.get(i)));
        }
        sb.append("\r\n");
    }

    private static String csv(String cell) {
        String value = cell == null ? "" : cell;
        if (value.matches("(?s).*[\",\r\n].*")) {
            return "\"" + value.replace("\"", "\"\"") + "\"";
        }
        return value;
    }

    private static String inList(String value) {
        String[] items = value.split(",");
        StringBuilder sb = new StringBuilder(items.length > 1 ? " in (" : " = ");
        for (int i = 0; i < items.length; i++) {
            if (i > 0) {
                sb.append(',');
            }
            String item = items[i].trim();
            sb.append(item.matches("-?\\d+(\\.\\d+)?") ? item : "'" + item.replace("'", "''") + "'");
        }
        return items.length > 1 ? sb.append(')').toString() : sb.toString();
    }

    /**
     * True when the path names a property of the entity (walking many-to-one links); without a
     * running Spring context every plain path is taken.
     */
    static boolean isProperty(String entityName, String path) {
        ApplicationContext context = ApplicationContextUtil.getContext();
        if (context == null || entityName.isEmpty()) {
            return true;
        }
        SessionFactoryImplementor factory = context.getBean(SessionFactory.class).unwrap(SessionFactoryImplementor.class);
        String current = factory.getMetamodel().getImportedClassName(entityName);
        for (String segment : path.split("\\.")) {
            ClassMetadata meta = current == null ? null : factory.getClassMetadata(current);
            if (meta == null) {
                return false;
            }
            if (segment.equals(meta.getIdentifierPropertyName())) {
                current = null;
                continue;
            }
            Type type;
            try {
                type = meta.getPropertyType(segment);
            } catch (HibernateException e) {
                return false;
            }
            current = type.isEntityType() ? ((EntityType) type).getAssociatedEntityName() : null;
        }
        return true;
    }

    private static String stripPrefix(String name, String prefix) {
        return !prefix.isEmpty() && name.startsWith(prefix) ? name.substring(prefix.length()) : name;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return text;
        }
    }
}
