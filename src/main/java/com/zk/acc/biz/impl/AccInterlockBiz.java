package com.zk.acc.biz.impl;

import com.zk.acc.biz.IAccInterlockBiz;
import com.zk.acc.dao.IAccInterlockDao;
import com.zk.acc.entity.AccInterlock;
import com.zk.common.biz.generic.BaseBiz;
import com.zk.common.util.PageUtil;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Interlock rules of devices. A rule is the number the device takes (0 none); its text is the
 * message "acc_interlock_rule&lt;n&gt;".
 */
@Service
@Transactional
public class AccInterlockBiz extends BaseBiz<AccInterlock, IAccInterlockDao> implements IAccInterlockBiz {

    @Override
    public String convertInterlockRule(Integer id) {
        AccInterlock interlock = dao.get(id);
        if (interlock == null || interlock.getInterlockRule() == null) {
            return "";
        }
        return PageUtil.i18n("${acc_interlock_rule" + interlock.getInterlockRule() + "}");
    }
}
