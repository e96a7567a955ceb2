package com.zk.acc.biz;

import com.zk.acc.entity.AccReaderOption;
import com.zk.common.biz.generic.IBaseBiz;

/**
 * Reads one reader option by reader id and key name.
 */
public interface IAccReaderOptionBiz extends IBaseBiz<AccReaderOption>{

	/**
	 * @Description: 根据读卡器ID和键名获取AccReaderOption
	 * @param readerId
	 * @param key
	 * @return AccReaderOption
	 */
	AccReaderOption getByOptName(Integer readerId, String key);
}
