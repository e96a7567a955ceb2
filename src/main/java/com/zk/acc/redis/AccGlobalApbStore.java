package com.zk.acc.redis;

import com.zk.common.util.Redis;

import org.springframework.stereotype.Component;

/**
 * Global anti-passback state in Redis: the hash {@value #PERSON_STATE_KEY} holds one field per
 * person pin, whose value is the person's last passage as the global anti-passback check keeps it.
 */
@Component
public class AccGlobalApbStore implements IAccGlobalApbStore {

    public static final String PERSON_STATE_KEY = "ACC_GLOBAL_APB_PERSON";

    @Override
    public void resetPersonGAPB(String pin) {
        Redis.getInstance().hdel(PERSON_STATE_KEY, pin);
    }
}
