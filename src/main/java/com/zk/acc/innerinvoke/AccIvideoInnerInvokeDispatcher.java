/*
 * Spring bean marked @Primary, so code that injects a single AccIvideoInnerInvokeAbstract gets
 * this dispatcher. The dispatcher passes both callbacks on to every other bean of that type. Each
 * method looks the implementations up again, so beans registered later are reached too.
 */
package com.zk.acc.innerinvoke;

import com.zk.acc.entity.AccTransaction;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;

/**
 * The {@link AccIvideoInnerInvokeAbstract} the access-control code is given: passes each call on
 * to every other registered implementation.
 */
@Primary
@Component
public class AccIvideoInnerInvokeDispatcher extends AccIvideoInnerInvokeAbstract implements ApplicationContextAware {

    /**
     * Set by Spring through setApplicationContext. While it is null, the registry returns an empty
     * list and both methods do nothing.
     */
    private ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }

    @Override
    public void delIvideoControlEntityByDevSn(String devSn) {
        // The registry leaves this bean out, so the call does not come back here. If one
        // implementation throws, the later ones do not get the serial number.
        for (AccIvideoInnerInvokeAbstract invoke : AccInnerInvokeRegistry.implementations(applicationContext, AccIvideoInnerInvokeAbstract.class, this)) {
            invoke.delIvideoControlEntityByDevSn(devSn);
        }
    }

    @Override
    public void pushEvent(AccTransaction accTransaction) {
        // Each implementation gets the same AccTransaction object, so any change one makes to it
        // is seen by the implementations after it.
        for (AccIvideoInnerInvokeAbstract invoke : AccInnerInvokeRegistry.implementations(applicationContext, AccIvideoInnerInvokeAbstract.class, this)) {
            invoke.pushEvent(accTransaction);
        }
    }
}
