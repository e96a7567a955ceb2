package com.zk.acc.redis;

/**
 * Global anti-passback state of persons: where each person was last let through.
 */
public interface IAccGlobalApbStore {

    /** Forgets a person's global anti-passback state, so the next passage is not checked against it. */
    void resetPersonGAPB(String pin);
}
