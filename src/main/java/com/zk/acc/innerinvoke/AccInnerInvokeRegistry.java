package com.zk.acc.innerinvoke;

import java.util.ArrayList;
import java.util.List;

import org.springframework.context.ApplicationContext;

/**
 * Finds the implementations other modules registered for an access-control callback: every
 * Spring bean of the callback type but the dispatcher asking. With no other module in the
 * program, the list is empty.
 */
final class AccInnerInvokeRegistry {

    private AccInnerInvokeRegistry() {
    }

    static <T> List<T> implementations(ApplicationContext context, Class<T> type, Object dispatcher) {
        List<T> ret = new ArrayList<T>();
        if (context == null) {
            return ret;
        }
        for (T bean : context.getBeansOfType(type).values()) {
            if (bean != dispatcher) {
                ret.add(bean);
            }
        }
        return ret;
    }
}
