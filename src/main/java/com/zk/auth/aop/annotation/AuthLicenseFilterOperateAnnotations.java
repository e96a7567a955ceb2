package com.zk.auth.aop.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * The licence-gated operations of an action class, one
 * {@link AuthLicenseFilterOperateAnnotation} each.
 */
@Documented
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface AuthLicenseFilterOperateAnnotations {

    AuthLicenseFilterOperateAnnotation[] value();
}
