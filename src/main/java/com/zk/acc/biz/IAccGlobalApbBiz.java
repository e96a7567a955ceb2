package com.zk.acc.biz;

import java.util.List;

/**
 * Global anti-passback across devices, over the zones readers lead between.
 */
public interface IAccGlobalApbBiz {

    /** Ids of the global anti-passback rules the zones of the readers take part in. */
    List<String> getGapbIdByReaderZoneId(List<Integer> readerIdList);

    /** Names of the global anti-passback rules the zones of the readers take part in. */
    List<String> getGapbNameByReaderZoneId(List<Integer> readerIdList);

    /** Forgets the global anti-passback state of the person. */
    void resetPersonGAPBRule(int personId);
}
