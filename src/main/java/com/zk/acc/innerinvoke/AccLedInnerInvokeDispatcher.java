/*
 * Spring bean marked @Primary, so code that injects a single AccLedInnerInvokeAbstract gets this
 * dispatcher. The dispatcher passes sendDataToLed on to every other bean of that type, and it
 * looks them up again on each call.
 */
package com.zk.acc.innerinvoke;

import com.zk.acc.entity.AccZonePerson;

import java.util.List;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;

/**
 * The {@link AccLedInnerInvokeAbstract} the access-control code is given: passes each call on to
 * every other registered implementation.
 */
@Primary
@Component
public class AccLedInnerInvokeDispatcher extends AccLedInnerInvokeAbstract implements ApplicationContextAware {

    /**
     * Set by Spring through setApplicationContext. While it is null, the registry returns an empty
     * list and nothing is sent.
     */
    private ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }

    @Override
    public void sendDataToLed(List<AccZonePerson> accZonePersonList) {
        // The registry leaves this bean out. The same list, which can be null when persons left,
        // goes to each implementation unchanged.
        for (AccLedInnerInvokeAbstract invoke : AccInnerInvokeRegistry.implementations(applicationContext, AccLedInnerInvokeAbstract.class, this)) {
            invoke.sendDataToLed(accZonePersonList);
        }
    }
}
