/*
 * Queries access-control readers, either through named HQL templates from SQLUtil filled by
 * String.format or through Hibernate criteria that join reader to door and match the door's device
 * id.
 */
package com.zk.acc.dao.impl;

import com.zk.acc.dao.IAccReaderDao;
import com.zk.acc.entity.AccReader;
import com.zk.auth.util.AuthPermUtil;
import com.zk.common.dao.generic.BaseDao;
import com.zk.common.util.SQLUtil;

import java.util.List;

import org.hibernate.criterion.Projections;
import org.hibernate.criterion.Restrictions;
import org.springframework.stereotype.Repository;

/**
 * 门禁读卡器Dao实现类
 *
 */
@Repository
public class AccReaderDao extends BaseDao<AccReader> implements IAccReaderDao {
	@Override
	public List<Integer> getReaderIdByParams(Short inoutStatus, String doorNo, int devId) {
		return find(String.format(SQLUtil.getHQL("acc.globalVerifyBiz.getReaderIdByParams"), inoutStatus, doorNo, devId));
	}

	@Override
	public List<AccReader> getReaderByDevCommTypeAndAuth(Short commType) {
		// The user's permission filter for alias a is spliced into the template together with the
		// comm type.
		List<AccReader> accReaderList = find(String.format(SQLUtil.getHQL("acc.readerAction.getReaderByDevCommType"), commType, AuthPermUtil.getFilterHqlByUser(AccReader.class, "a")));
		return accReaderList;
	}

	@Override
	public int getMaxReaderNo(int devId) {
		// Takes the highest readerNo among readers on the device's doors, e.g. 1, 2, 3 gives 3; no
		// reader gives null and so 0, and the cast needs the max as a Long before narrowing to
		// int.
		Object obj = this.createCriteria().add(Restrictions.eq("door.device.id", devId))
				.setProjection(Projections.max("readerNo"))
				.uniqueResult();
		long res = obj == null ? 0 : (long)obj;
		return (int)res;
	}

	@Override
	public List<AccReader> getOtherReaderByDevId(Integer devId, Integer readerId) {
		// Lists readers on the same device as devId, leaving out readerId.
		return this.createCriteria().add(Restrictions.ne("id", readerId))
					.createCriteria("door", "door")
					.add(Restrictions.eq("device.id", devId))
					.list();
	}

	@Override
	public List<Integer> getDoorIdWith485Reader() {
		return this.createCriteria().add(Restrictions.in("commType", new Object[] {(short)0, (short)1, (short)4}))
				.setProjection(Projections.distinct(Projections.property("door.id")))
				.list();
	}

	@Override
	public List<AccReader> getReaderByCommTye(AccReader accReader, int devId) {
		// Matches readers with the given reader's comm type and address on the device; the given
		// reader itself can be among the results.
		return this.createCriteria()
				.add(Restrictions.eq("commType", accReader.getCommType()))
				.add(Restrictions.eq("commAddress", accReader.getCommAddress()))
				.createCriteria("door", "door")
				.add(Restrictions.eq("device.id", devId))
				.list();
	}

	@Override
	public List<Integer> getStandaloneDevReaderId() {
		return find("select id from AccReader where door.device.machineType = ?", (short) 101);
	}

	@Override
	public List<Integer> getNotTcpReaderId() {
		return find("select id from AccReader where commType <> ?", (short) 4);
	}
}
