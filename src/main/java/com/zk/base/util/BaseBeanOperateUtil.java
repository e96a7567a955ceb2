/*
 * Turns a bean into a flat JSON object by introspecting its getters. Scalar and date values are
 * copied, and every other property is skipped. A null bean yields an empty object. Introspection,
 * invocation and JSON failures are rethrown unchecked as IllegalStateException.
 */
package com.zk.base.util;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.lang.reflect.InvocationTargetException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

/**
 * Bean helpers of the system module.
 */
public final class BaseBeanOperateUtil {

    /**
     * Only static helpers, so instances are not allowed.
     */
    private BaseBeanOperateUtil() {
    }

    /**
     * The simple properties (text, numbers, booleans, characters, dates as "yyyy-MM-dd
     * HH:mm:ss") of the bean as a JSON object; properties holding other objects or collections
     * are left out, and so are null ones.
     */
    public static JSONObject beanToJson(Object bean) {
        JSONObject json = new JSONObject();
        if (bean == null) {
            return json;
        }
        try {
            // Stopping at Object.class drops getClass, so "class" never becomes a key.
            BeanInfo info = Introspector.getBeanInfo(bean.getClass(), Object.class);
            for (PropertyDescriptor pd : info.getPropertyDescriptors()) {
                // Write-only properties are skipped, and only no-argument getters are called.
                if (pd.getReadMethod() == null || pd.getReadMethod().getParameterCount() > 0) {
                    continue;
                }
                Class<?> type = pd.getPropertyType();
                // Primitive getters count as simple; invoke boxes their results. For example, an
                // int getId() returning 7 gives "id":7, and a boolean isActive() gives the key
                // "active".
                boolean simple = type.isPrimitive() || CharSequence.class.isAssignableFrom(type)
                        || Number.class.isAssignableFrom(type) || Boolean.class == type || Character.class == type;
                // java.sql.Timestamp extends Date, so timestamps take this branch too.
                boolean date = Date.class.isAssignableFrom(type);
                if (!simple && !date) {
                    continue;
                }
                Object value = pd.getReadMethod().invoke(bean);
                if (value != null) {
                    // A new formatter is made per value because SimpleDateFormat is not
                    // thread-safe. It uses the default time zone and drops milliseconds.
                    json.put(pd.getName(), date ? new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format((Date) value) : value);
                }
            }
        } catch (IntrospectionException e) {
            throw new IllegalStateException(e);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        } catch (InvocationTargetException e) {
            // Unwraps the getter's own exception, so the cause is what the getter threw.
            throw new IllegalStateException(e.getCause());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}
