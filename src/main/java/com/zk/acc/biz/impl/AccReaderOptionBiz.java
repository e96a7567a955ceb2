/*
 * Looks up a single reader option by reader id and option name, using a unique-result query on
 * both properties; other persistence comes from BaseBiz.
 */
package com.zk.acc.biz.impl;

import com.zk.acc.biz.IAccReaderOptionBiz;
import com.zk.acc.dao.IAccReaderOptionDao;
import com.zk.acc.entity.AccReaderOption;
import com.zk.common.biz.generic.BaseBiz;

import org.springframework.stereotype.Service;

/**
 * <p>
 * Title: 高级门禁阅读器选项接口
 * </p>
 * <p>
 * Description: 高级门禁阅读器选项接口
 * </p>
 */
@Service
public class AccReaderOptionBiz extends BaseBiz<AccReaderOption, IAccReaderOptionDao> implements IAccReaderOptionBiz {

    @Override
    public AccReaderOption getByOptName(Integer readerId, String name) {
        return dao.findUniqueByProperties(new String[] { "reader.id", "name" }, new Object[] { readerId, name });
    }
}
