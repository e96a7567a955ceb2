package com.zk.base.dao;

import com.zk.base.entity.BaseMail;
import com.zk.common.dao.generic.IBaseDao;

/**
 * Data access of the queued mails of the system module.
 */
public interface IBaseMailDao extends IBaseDao<BaseMail> {
}
