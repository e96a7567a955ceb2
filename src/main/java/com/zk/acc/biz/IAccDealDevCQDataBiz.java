package com.zk.acc.biz;

import com.zk.bll.bean.DevCQDataBean;

/**
 * Handles the table data devices upload, either on their own ("C" data, autoUpload) or as the
 * answer to a query the server sent ("Q" data): events, persons, extended user rows, photos and
 * biometric templates.
 */
public interface IAccDealDevCQDataBiz {

    void dealExtuserInfo(DevCQDataBean personData, boolean autoUpload) throws Exception;

    void dealPersonInfo(DevCQDataBean personData, boolean autoUpload) throws Exception;

    void dealPersonPic(DevCQDataBean devCQDataBean, boolean autoUpload);

    void dealTemplate(DevCQDataBean devCQDataBean, boolean autoUpload) throws Exception;

    /** Data a device uploaded on its own. */
    void dealDataByCData(DevCQDataBean devCQDataBean) throws Exception;

    /** Data a device sent back for a query of the server. */
    void dealDataByQData(DevCQDataBean devCQDataBean) throws Exception;

    void dealTransaction(DevCQDataBean devCQDataBean) throws Exception;
}
