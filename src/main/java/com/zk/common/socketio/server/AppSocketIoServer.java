/*
 * Runs a socket.io server once the Spring context has been refreshed, and stops it when the bean
 * is destroyed. onApplicationEvent reads the port and optional host through PropertiesUtil, builds
 * the server, and attaches each bean carrying SocketIoEvntListener as the data listener of the
 * event name its annotation gives; only then does it start the server. The two synchronized
 * methods share the volatile server field, which getServer reads without locking.
 */
package com.zk.common.socketio.server;

import java.util.Map;

import javax.annotation.PreDestroy;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.springframework.aop.support.AopUtils;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationListener;
import org.springframework.context.event.ContextRefreshedEvent;
import org.springframework.core.GenericTypeResolver;
import org.springframework.stereotype.Component;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOServer;
import com.corundumstudio.socketio.listener.DataListener;
import com.zk.common.aop.annotation.SocketIoEvntListener;
import com.zk.common.util.PropertiesUtil;

/**
 * The socket.io server the mobile app talks to. It starts once the Spring context is up, on the
 * port of the setting "socketio.port" (and the address of "socketio.host", when set), and
 * registers every bean annotated {@link SocketIoEvntListener} as the listener of the event
 * named there; it stops with the context.
 */
@Component
public class AppSocketIoServer implements ApplicationListener<ContextRefreshedEvent> {

    private static final Logger logger = Logger.getLogger(AppSocketIoServer.class);

    private volatile SocketIOServer server;

    /** The running server, or null when it is not started. */
    public SocketIOServer getServer() {
        return server;
    }

    @Override
    public synchronized void onApplicationEvent(ContextRefreshedEvent event) {
        // A context can be refreshed more than once; this check keeps a single server.
        if (server != null) {
            return;
        }
        String port = PropertiesUtil.getValue("socketio.port");
        // Without a port the server is not started and getServer stays null.
        if (StringUtils.isBlank(port)) {
            logger.info("socketio.port is not set, the socket.io server is not started");
            return;
        }
        Configuration config = new Configuration();
        // A port text that is not a number throws NumberFormatException out of the event.
        config.setPort(Integer.parseInt(port.trim()));
        String host = PropertiesUtil.getValue("socketio.host");
        if (StringUtils.isNotBlank(host)) {
            config.setHostname(host.trim());
        }
        SocketIOServer newServer = new SocketIOServer(config);
        // Listeners are attached while the server is not yet running, so no event is dispatched
        // before its handler exists.
        registerListeners(newServer, event.getApplicationContext());
        try {
            newServer.start();
            // The field is set only after a successful start, so a failed start leaves it null and
            // a later refresh tries again.
            server = newServer;
            logger.info("socket.io server started on port " + port);
        } catch (Exception e) {
            logger.error("socket.io server could not start on port " + port, e);
            newServer.stop();
        }
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private void registerListeners(SocketIOServer target, ApplicationContext context) {
        Map<String, Object> beans = context.getBeansWithAnnotation(SocketIoEvntListener.class);
        for (Object bean : beans.values()) {
            // The target class is read because a proxy's class may lack the annotation and the
            // generic type argument.
            Class<?> beanClass = AopUtils.getTargetClass(bean);
            SocketIoEvntListener annotation = beanClass.getAnnotation(SocketIoEvntListener.class);
            if (annotation == null || !(bean instanceof DataListener)) {
                logger.warn(beanClass.getName() + " is not a socket.io data listener");
                continue;
            }
            // The payload class comes from the DataListener type argument, e.g.
            // DataListener<ChatObject> gives ChatObject; when it cannot be resolved, Object is
            // used.
            Class<?> eventClass = GenericTypeResolver.resolveTypeArgument(beanClass, DataListener.class);
            target.addEventListener(annotation.name(), (Class) (eventClass == null ? Object.class : eventClass), (DataListener) bean);
            logger.info("socket.io listener " + annotation.name() + " -> " + beanClass.getName());
        }
    }

    @PreDestroy
    public synchronized void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
    }
}
