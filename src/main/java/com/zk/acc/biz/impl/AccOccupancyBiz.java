/*
 * Stores occupancy rules in the database and mirrors each one into a Redis hash named
 * "OCCUPANCY_ZONE_<zoneId>". The hash holds a MAX field, a MIN field, or both. edit and del keep
 * that hash in step with the stored rows. checkOccupancyControl reads the hashes of two zones and
 * decides whether a person may pass between them, using person counts supplied by the caller.
 */
package com.zk.acc.biz.impl;

import com.zk.acc.biz.IAccOccupancyBiz;
import com.zk.acc.dao.IAccOccupancyDao;
import com.zk.acc.entity.AccOccupancy;
import com.zk.acc.util.AccRedisUtil;
import com.zk.common.biz.generic.BaseBiz;
import com.zk.common.exception.ZKBusinessException;
import com.zk.common.util.Validator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.springframework.stereotype.Service;

@Service
public class AccOccupancyBiz extends BaseBiz<AccOccupancy, IAccOccupancyDao> implements IAccOccupancyBiz {
    private static Logger logger = Logger.getLogger(AccOccupancyBiz.class);

    @Override
    public Integer getOccupancyCountByZoneId(String ids) {
        return dao.getOccupancyCountByZoneId(ids);
    }

    @Override
    public List<String> getOccupancyNameByReaderId(List<Integer> readerIdList) {
        return dao.getOccupancyNameByReaderId(readerIdList);
    }

	@Override
    public boolean checkOccupancyControl(List<?> toZonePersonList,List<?> fromZonePersonList, String toZone, String fromZone) {
		boolean openDoor = true;
		Map<String, String> toOccupancyMap = AccRedisUtil.hgetAll(String.format("OCCUPANCY_ZONE_%s", toZone));
		Map<String, String> fromOccupancyMap = AccRedisUtil.hgetAll(String.format("OCCUPANCY_ZONE_%s", fromZone));
		logger.info("toOccupancy:" + toOccupancyMap + "===" + "fromOccupancy:" + fromOccupancyMap);

		int toZonePersonNum = toZonePersonList == null ? 0 : toZonePersonList.size();
		int fromZonePersonNum = fromZonePersonList == null ? 0 : fromZonePersonList.size();
		String max = null, min = null;
		// The limits are checked only when at least one of the two hashes exists and has entries;
		// otherwise the door opens.
		if((toOccupancyMap != null && toOccupancyMap.size() > 0) || (fromOccupancyMap != null && fromOccupancyMap.size() > 0)) {
			max = (toOccupancyMap != null && toOccupancyMap.containsKey("MAX"))?toOccupancyMap.get("MAX"):null;
			// MAX is read from the destination zone and MIN from the zone being left. A missing
			// MIN becomes "-1", which fails the "> 0" test below, so no minimum applies. A missing
			// MAX is null and is skipped the same way.
			min = (fromOccupancyMap != null && fromOccupancyMap.containsKey("MIN"))?fromOccupancyMap.get("MIN"):"-1";
			// With MAX "10" and ten persons already in the destination zone, 10 >= 10 refuses
			// entry and records event 502. A MAX of zero or less means no cap.
			if (max != null&& !max.equals("") && Integer.parseInt(max) > 0 && toZonePersonNum >= Integer.parseInt(max)) {
				openDoor = false;
				AccGlobalVerifyBiz.setLocalEventNo(502);
			}

			// With MIN "3" and three persons in the zone being left, 3 <= 3 refuses the exit with
			// the same event number as the MAX check.
			if (min != null &&!"".equals(min) && Integer.parseInt(min) > 0 && fromZonePersonNum <= Integer.parseInt(min)) {
				openDoor = false;
				AccGlobalVerifyBiz.setLocalEventNo(502);
			}
		}
		logger.info("fromZonePersonNum="+fromZonePersonNum+"====toZonePersonNum="+toZonePersonNum);
		logger.info("=======checkOccupancyControl=========" + openDoor);
		return openDoor;
	}

	@Override
	public void edit(AccOccupancy accOccupancy) {
		String oldZoneKey = null;
		// A new rule is rejected when its zone already has one, so each zone has at most one
		// occupancy rule.
		if (accOccupancy.getId() == null) {
            List<AccOccupancy> accOccupancies = dao.findBy("accZone.id", accOccupancy.getAccZone().getId());
            if (Validator.isNotNull(accOccupancies)) {
                throw new ZKBusinessException("${acc_occupancy_conflict}");
            }
        } else {
            // The stored row is read before the merge so that the hash of the zone it pointed to
            // can still be deleted if the update moves the rule to another zone.
            AccOccupancy oldOccupancy = dao.get(accOccupancy.getId());
            if (oldOccupancy != null && oldOccupancy.getAccZone() != null) {
                oldZoneKey = String.format("OCCUPANCY_ZONE_%s", oldOccupancy.getAccZone().getId());
            }
        }
        dao.merge(accOccupancy);

        // 保存到Redis中 hash
		Map<String, String> occupancyMap = new HashMap<String, String>();
		if (accOccupancy.getMax() != null){
			occupancyMap.put("MAX", String.valueOf(accOccupancy.getMax()));
		}
		if (accOccupancy.getMin() != null) {
			occupancyMap.put("MIN", String.valueOf(accOccupancy.getMin()));
		}
		// The hash is cleared before it is rewritten, so a MAX or MIN removed from the entity does
		// not stay behind in Redis. The hash of the zone the rule had before is cleared as well.
		if (oldZoneKey != null) {
			AccRedisUtil.del(oldZoneKey);
		}
		AccRedisUtil.del(String.format("OCCUPANCY_ZONE_%s", accOccupancy.getAccZone().getId()));
		AccRedisUtil.hmset(String.format("OCCUPANCY_ZONE_%s", accOccupancy.getAccZone().getId()), occupancyMap);
	}

	@Override
	public void del(Integer[] idsArr) {
		for (Integer id : idsArr) {
			// Each row is loaded before deletion because its zone id is needed to build the Redis
			// key.
			AccOccupancy accOccupancy = dao.get(id);
			AccRedisUtil.del(String.format("OCCUPANCY_ZONE_%s", accOccupancy.getAccZone().getId()));
		}
		deleteByIds(idsArr);
	}
}
