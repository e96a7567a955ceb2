/*
 * Reads the anti-passback rules of devices. It turns a stored rule number into localized text and
 * reports whether a device has no active rule.
 */
package com.zk.acc.biz.impl;

import com.zk.acc.biz.IAccAntiPassbackBiz;
import com.zk.acc.dao.IAccAntiPassbackDao;
import com.zk.acc.entity.AccAntiPassback;
import com.zk.common.biz.generic.BaseBiz;
import com.zk.common.util.PageUtil;

import java.util.List;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * Anti-passback rules of devices. A rule is the number the device takes (0 none); its text is the
 * message "acc_apb_rule&lt;n&gt;".
 */
@Service
@Transactional
public class AccAntiPassbackBiz extends BaseBiz<AccAntiPassback, IAccAntiPassbackDao> implements IAccAntiPassbackBiz {

    @Override
    public String convertAntiPassbackRule(Integer id) {
        AccAntiPassback apb = dao.get(id);
        if (apb == null || apb.getApbRule() == null) {
            return "";
        }
        // The rule number is appended to the message key. Rule 2, for example, resolves
        // "acc_apb_rule2" through PageUtil.i18n.
        return PageUtil.i18n("${acc_apb_rule" + apb.getApbRule() + "}");
    }

    @Override
    public boolean validGlobalApb(int devId) {
        // Any rule row of the device with a non-zero number gives false. A device with no rows, or
        // with only null or 0 rules, gives true.
        List<AccAntiPassback> apbList = dao.findBy("accDevice.id", devId);
        for (AccAntiPassback apb : apbList) {
            if (apb.getApbRule() != null && apb.getApbRule().shortValue() != 0) {
                return false;
            }
        }
        return true;
    }
}
