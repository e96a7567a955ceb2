/*
 * Declares AccReader queries over the generic base DAO. These cover reader ids by communication
 * type and authorization, the highest reader number on a device, other readers of a device, and
 * reader or door ids grouped by connection type.
 */
package com.zk.acc.dao;

import com.zk.acc.entity.AccReader;
import com.zk.common.dao.generic.IBaseDao;

import java.util.List;

public interface IAccReaderDao extends IBaseDao<AccReader> {

    public List<Integer> getReaderIdByParams(Short commType, String authParam, int fromStatus);

    List<AccReader> getReaderByDevCommTypeAndAuth(Short commType);

    public int getMaxReaderNo(int devId);

    List<AccReader> getOtherReaderByDevId(Integer pid, Integer pid2);
    
    public List<Integer> getDoorIdWith485Reader();

    List<AccReader> getReaderByCommTye(AccReader reader, int commType);

    List<Integer> getStandaloneDevReaderId();

    List<Integer> getNotTcpReaderId();
}
