package com.zk.acc.biz;

import com.zk.acc.entity.AccReaderZone;
import com.zk.common.biz.generic.IBaseBiz;

import org.codehaus.jettison.json.JSONArray;

/**
 * Zones readers lead from and into.
 */
public interface IAccReaderZoneBiz extends IBaseBiz<AccReaderZone> {

    /** Name of the zone a pass at the reader (device, reader number, in/out state) leads into. */
    String getZoneNameByReaderId(int devId, short readerNo, short readerState);

    /** Doors whose readers lead into or out of the zone: [{"id", "name"}]. */
    JSONArray getDoorNameByZoneId(Integer zoneId);

    /** Ids of the readers that have a zone, comma-separated ("-1" when none). */
    String getReaderIdWithReaderZone();

    /** Refuses (ZKBusinessException) when a zone of the reader zones is used by a limit. */
    void checkReaderRefer(Integer[] ids);

    /** Ids of the devices of the zone's readers that do not verify in the background. */
    String checkDevIssueVerify(int zoneId, String opType);

    /** Ids of the readers that cannot be chosen (they already have a zone), "-1" when none. */
    String getFilterReaderId();

    /** Gives the readers (comma-separated ids) the zones of the form. */
    void addReaders(String accReaderIds, AccReaderZone accReaderZone);

    /** All reader zones: [{"id", "readerId", "readerName", "zoneFromId", "zoneFrom", "zoneToId", "zoneTo"}]. */
    JSONArray getAllJsonData();

    /** Ids of the devices of all zone readers that do not verify in the background. */
    String checkDevsVerify();
}
