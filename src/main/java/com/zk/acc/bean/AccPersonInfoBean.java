/*
 * Groups person rows with biometric template rows in two independent lists; nothing here links a
 * template to its person. Both lists start empty rather than null.
 */
package com.zk.acc.bean;

import com.zk.bll.bean.BioTemplateBean;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Persons and their biometric templates, as sent to devices together.
 */
public class AccPersonInfoBean implements Serializable {
    private static final long serialVersionUID = 1L;

    private List<AccPersonOptBean> personList = new ArrayList<AccPersonOptBean>();
    private List<BioTemplateBean> bioTemplateList = new ArrayList<BioTemplateBean>();

    public AccPersonInfoBean() {
    }

    public List<AccPersonOptBean> getPersonList() {
        return personList;
    }

    /**
     * Replaces the list outright with the object passed in; passing null makes the getter return
     * null.
     */
    public void setPersonList(List<AccPersonOptBean> personList) {
        this.personList = personList;
    }

    public List<BioTemplateBean> getBioTemplateList() {
        return bioTemplateList;
    }

    public void setBioTemplateList(List<BioTemplateBean> bioTemplateList) {
        this.bioTemplateList = bioTemplateList;
    }
}
