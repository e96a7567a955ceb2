package com.zk.auth.aop.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks an action operation (method name opName) as allowed only when the licence holds the
 * named licence code.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AuthLicenseFilterOperateAnnotation {

    /** Name of the action method the licence gates. */
    String opName();

    /** Licence code the operation needs. */
    String licenseCode();
}
