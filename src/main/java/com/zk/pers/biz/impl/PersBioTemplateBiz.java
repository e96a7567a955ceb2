/*
 * Reads and writes PersBioTemplate records through the inherited dao, after turning the text
 * numbers a device sends into shorts. Records are keyed by person pin, type, template number,
 * index and, for the biodata calls, version. The check methods only look up. The finger vein and
 * face add methods insert a new record without looking for one stored before, while
 * addPersonBiodataTemplate first looks for the index 0 record and overwrites its data. Every add
 * needs a person with the pin, found through persPersonDao.
 */
package com.zk.pers.biz.impl;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

import com.zk.common.biz.generic.BaseBiz;
import com.zk.pers.biz.IPersBioTemplateBiz;
import com.zk.pers.dao.IPersBioTemplateDao;
import com.zk.pers.dao.IPersPersonDao;
import com.zk.pers.entity.PersBioTemplate;
import com.zk.pers.entity.PersPerson;
import com.zk.pers.util.PersConstUtil;

/**
 * Services of the biometric templates of the personnel module. Template numbers and indexes
 * arrive as text from the devices; a blank one counts as 0.
 */
@Service
@Transactional
public class PersBioTemplateBiz extends BaseBiz<PersBioTemplate, IPersBioTemplateDao> implements IPersBioTemplateBiz {

    /**
     * Used only to find the owner of a new template; the templates themselves go through the
     * inherited dao.
     */
    @Autowired
    private IPersPersonDao persPersonDao;

    @Override
    @Transactional(readOnly = true)
    public PersBioTemplate checkPersonFvTemplateIsExit(String pin, String fingerId, String fvIdIndex, short bioType) {
        return findTemplate(pin, bioType, toShort(fingerId), toShort(fvIdIndex), null);
    }

    /**
     * Both checks are needed because StringUtils.isNumeric("") is true. Duress "1" gives validType
     * 1, while "", null or "abc" give BIO_VALID, and digits past the short range make
     * Short.valueOf throw NumberFormatException.
     */
    @Override
    public boolean addPersonFvTemplate(String pin, String fingerId, String fvIdIndex, String template, String duress) {
        Short validType = StringUtils.isNumeric(duress) && StringUtils.isNotEmpty(duress) ? Short.valueOf(duress)
                : PersConstUtil.BIO_VALID;
        return addTemplate(pin, PersConstUtil.BIO_TYPE_VEIN, toShort(fingerId), toShort(fvIdIndex), validType, null, template);
    }

    @Override
    @Transactional(readOnly = true)
    public PersBioTemplate checkPersonFaceTemplateIsExist(String pin, String faceId, String faceIdIndex, short bioType) {
        return findTemplate(pin, bioType, toShort(faceId), toShort(faceIdIndex), null);
    }

    @Override
    public boolean addPersonFaceTemplate(String pin, String faceId, String faceIdIndex, String template) {
        return addTemplate(pin, PersConstUtil.BIO_TYPE_FACE, toShort(faceId), toShort(faceIdIndex), PersConstUtil.BIO_VALID,
                null, template);
    }

    @Override
    @Transactional(readOnly = true)
    public PersBioTemplate checkPersonBiodataTemplateIsExist(String pin, String templateNo, String templateIndex,
            short bioType, String version) {
        return findTemplate(pin, bioType, toShort(templateNo), toShort(templateIndex), version);
    }

    /**
     * An existing record keeps its id and validType and only gets the new data. For example,
     * templateNo "3" with version "12" finds the record (pin, bioType, 3, 0, "12") when there is
     * one; otherwise a new valid record is added.
     */
    @Override
    public boolean addPersonBiodataTemplate(String pin, String templateNo, short bioType, String version, String template) {
        PersBioTemplate stored = findTemplate(pin, bioType, toShort(templateNo), (short) 0, version);
        if (stored != null) {
            stored.setTemplate(template);
            dao.save(stored);
            return true;
        }
        return addTemplate(pin, bioType, toShort(templateNo), (short) 0, PersConstUtil.BIO_VALID, version, template);
    }

    /**
     * Names and values pair up by position. A null version drops that condition, so a record of
     * any version matches, and person.pin reaches the pin through the person association.
     */
    private PersBioTemplate findTemplate(String pin, short bioType, short templateNo, short templateNoIndex, String version) {
        List<String> names = new ArrayList<String>();
        List<Object> values = new ArrayList<Object>();
        names.add("person.pin");
        values.add(pin);
        names.add("bioType");
        values.add(bioType);
        names.add("templateNo");
        values.add(templateNo);
        names.add("templateNoIndex");
        values.add(templateNoIndex);
        if (version != null) {
            names.add("version");
            values.add(version);
        }
        return dao.findUniqueByProperties(names.toArray(new String[0]), values.toArray());
    }

    /**
     * When no person has the pin, this returns false and saves nothing.
     */
    private boolean addTemplate(String pin, short bioType, short templateNo, short templateNoIndex, Short validType,
            String version, String template) {
        PersPerson person = persPersonDao.findUniqueBy("pin", pin);
        if (person == null) {
            return false;
        }
        PersBioTemplate bioTemplate = new PersBioTemplate();
        bioTemplate.setPerson(person);
        bioTemplate.setBioType(bioType);
        bioTemplate.setTemplateNo(templateNo);
        bioTemplate.setTemplateNoIndex(templateNoIndex);
        bioTemplate.setValidType(validType);
        bioTemplate.setVersion(version);
        bioTemplate.setTemplate(template);
        dao.save(bioTemplate);
        return true;
    }

    /**
     * Blank text such as null or "  " gives 0, and " 2 " gives 2. Non-numeric text, or a number
     * outside the short range, throws NumberFormatException.
     */
    private static short toShort(String value) {
        return StringUtils.isBlank(value) ? 0 : Short.parseShort(value.trim());
    }
}
