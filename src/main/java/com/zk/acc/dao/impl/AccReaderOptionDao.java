package com.zk.acc.dao.impl;

import com.zk.acc.dao.IAccReaderOptionDao;
import com.zk.acc.entity.AccReaderOption;
import com.zk.common.dao.generic.BaseDao;

import org.springframework.stereotype.Repository;

/**
 * 门禁读卡器选项卡Dao实现类
 *
 */
@Repository
public class AccReaderOptionDao extends BaseDao<AccReaderOption> implements IAccReaderOptionDao {

}
