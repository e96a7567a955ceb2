package com.zk.base.util;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import com.zk.common.util.ApplicationContextUtil;

/**
 * Calls a method of another module by name, so that modules need not know each other's
 * classes.
 */
public final class InvokeUtil {

    private InvokeUtil() {
    }

    /**
     * Calls the method (name and parameter types) on the object named name, with the arguments,
     * and returns its result. With isBean true name is a Spring bean name; otherwise it is a
     * class name and a new instance is called.
     */
    public static Object invokeObjMethod(String name, String methodName, Class<?>[] parameterTypes, Object[] args,
            boolean isBean) {
        try {
            Object target = isBean ? ApplicationContextUtil.getContext().getBean(name)
                    : Class.forName(name).getDeclaredConstructor().newInstance();
            Method method = target.getClass().getMethod(methodName, parameterTypes);
            return method.invoke(target, args);
        } catch (InvocationTargetException e) {
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
                throw (RuntimeException) cause;
            }
            throw new IllegalStateException(name + "." + methodName + " failed", cause);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot call " + name + "." + methodName, e);
        }
    }
}
