package com.zk.bll.biz;

import com.zk.bll.bean.BioTemplateBean;
import com.zk.bll.bean.DevCQDataBean;
import com.zk.bll.bean.PersonAndCardBean;
import com.zk.bll.entity.Device;
import com.zk.common.biz.generic.IBaseBiz;
import com.zk.pers.entity.PersBioTemplate;
import com.zk.pers.entity.PersCard;
import com.zk.pers.entity.PersPerson;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.codehaus.jettison.json.JSONObject;

/**
 * Service of a module's persons: reading the person, card and template tables devices upload,
 * and sending or deleting persons and templates on devices.
 */
public interface IPersonBiz<T> extends IBaseBiz<T> {

    /**
     * Rows of a table a polled device (TCP/IP or RS485) answered: the first line names the
     * fields, each further line holds one row, comma-separated. Each row becomes a map of
     * lower-case field name to value (plus personPwd and compareKey), keyed by its compareKey:
     * the pin for person tables, "pin_cardno" for mulcarduser, "pin_type_no_index" for templates.
     */
    Map<String, Map<String, String>> getDataMapByPull(DevCQDataBean bean);

    /** Stored persons of the pins and their valid main cards, both keyed by pin. */
    PersonAndCardBean getPersPersonByPin(Set<String> pins);

    /** Valid cards with the given numbers, keyed by card number (the main card when shared). */
    Map<String, PersCard> getMainCardByCardNo(Set<String> cardNos);

    /**
     * Stored templates of the pins in the given template keys ("pin_type_no_index"), keyed by
     * the same form; only keys among the given ones are returned.
     */
    Map<String, PersBioTemplate> getPersBioTemplateByPin(Set<String> templateKeys);

    /**
     * Stores the uploaded templates of known persons, new ones added and changed ones updated;
     * replies {"count", "insert", "update"}.
     */
    JSONObject insertTemplateRecord(Map<String, Map<String, String>> dataMap, String sn, String table,
            Map<String, PersPerson> personMap, Map<String, PersBioTemplate> bioTemplateMap);

    /** Writes the templates to the device, each kind to its table. */
    void setBioTemplateToDev(Device<?, ?, ?> dev, List<BioTemplateBean> bioTemplateList, String module, boolean isChild);

    /**
     * Deletes from the device the templates of the bean's kind (every kind the device has when
     * null) of the bean's pins (comma-separated).
     */
    void delBioTemplateFromDev(String module, Device<?, ?, ?> dev, BioTemplateBean bioTemplate);

    /**
     * Leaves on the device exactly the templates of the bean's kind that the database holds for
     * the bean's pins (comma-separated): deletes all of that kind, then sends the stored ones.
     */
    void delPersonBioTemplateFromDev(String module, Device<?, ?, ?> dev, BioTemplateBean bioTemplate);

    /** Deletes every template the device holds of the pins. */
    void delAllBiotemplateByPins(String module, Device<?, ?, ?> dev, Collection<String> pins);

    /** Deletes the biometric photos of the pins from the device. */
    void delAllBiophotoByPins(String module, Device<?, ?, ?> dev, Collection<String> pins);

    /** Deletes the persons of the pins from the device's user table. */
    void delPersonFromDev(String module, Device<?, ?, ?> dev, Collection<String> pins);
}
