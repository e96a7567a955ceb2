package com.zk.common.aop.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * One group of objects named in an operation log: the entity, the request parameter holding the ids
 * (comma separated) and the fields that name each object.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target({})
public @interface LogDBItem {

    /** Request parameter holding the ids of the objects. */
    String idsNameInReq();

    /** Simple name of the entity class ("{entityClass}" for the action's own entity). */
    String entityClass();

    /** Fields (property paths) that name an object in the log. */
    String[] entityFields();
}
