/*
 * Spring bean marked @Primary, so code that injects a single AccInnerInvokeAbstract gets this
 * dispatcher. The dispatcher passes delAccDevice on to every other bean of that type, and it looks
 * them up again on each call.
 */
package com.zk.acc.innerinvoke;

import org.springframework.beans.BeansException;
import org.springframework.context.ApplicationContext;
import org.springframework.context.ApplicationContextAware;
import org.springframework.context.annotation.Primary;
import org.springframework.stereotype.Component;

/**
 * The {@link AccInnerInvokeAbstract} the access-control code is given: passes each call on to
 * every other registered implementation.
 */
@Primary
@Component
public class AccInnerInvokeDispatcher extends AccInnerInvokeAbstract implements ApplicationContextAware {

    private ApplicationContext applicationContext;

    @Override
    public void setApplicationContext(ApplicationContext applicationContext) throws BeansException {
        this.applicationContext = applicationContext;
    }

    @Override
    public void delAccDevice(String ids) {
        // The registry leaves this bean out, which avoids recursion. The same ids string goes to
        // each implementation in turn, and an exception stops the loop.
        for (AccInnerInvokeAbstract invoke : AccInnerInvokeRegistry.implementations(applicationContext, AccInnerInvokeAbstract.class, this)) {
            invoke.delAccDevice(ids);
        }
    }
}
