package com.zk.common.aop.annotation;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.stereotype.Component;

/**
 * Marks a Spring bean that AppSocketIoServer registers as a socket.io event listener under the
 * given event name; being a component
 * annotation, it also makes the class a bean found by the component scan.
 */
@Documented
@Component
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface SocketIoEvntListener {

    /** Name of the socket.io event the bean listens to. */
    String name();
}
