/*
 * Spring bean marked @Primary, so code that injects a single AccDeviceInnerInvokeAbstract gets
 * this dispatcher. The dispatcher passes del on to every other bean of that type. The
 * implementations are looked up again on each call.
 */
package com.zk.acc.innerinvoke;

import com.zk.acc.entity.AccDevice;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;

/**
 * The {@link AccDeviceInnerInvokeAbstract} the access-control code is given: passes each call on
 * to every other registered implementation.
 */
@Primary
@Component
public class AccDeviceInnerInvokeDispatcher extends AccDeviceInnerInvokeAbstract implements ApplicationContextAware {

    /**
     * Set by Spring through setApplicationContext. While it is null, the registry returns an empty
     * list and del does nothing.
     */
    private ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }

    @Override
    public void del(AccDevice dev) {
        // The registry leaves this bean out, so del does not call itself. If one implementation
        // throws, the ones after it are not called.
        for (AccDeviceInnerInvokeAbstract invoke : AccInnerInvokeRegistry.implementations(applicationContext, AccDeviceInnerInvokeAbstract.class, this)) {
            invoke.del(dev);
        }
    }
}
