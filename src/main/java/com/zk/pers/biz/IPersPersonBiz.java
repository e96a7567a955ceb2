package com.zk.pers.biz;

import com.zk.common.biz.generic.IBaseBiz;
import com.zk.pers.entity.PersPerson;

/**
 * Services of the persons of the personnel module.
 */
public interface IPersPersonBiz extends IBaseBiz<PersPerson> {

    /** The person with this number (pin); null when there is none. */
    PersPerson getPersonByPin(String pin);

    /**
     * After persons were added through the module named module (e.g. "acc"), adds them to the
     * person tables of the other modules. pins is a list of quoted pins, e.g. "'-1','1001'".
     */
    void insertPersonForChildTable(String pins, String module);
}
