/*
 * Turns the person, card and template tables that devices upload into stored data, and writes or
 * deletes templates and persons on devices. getDataMapByPull parses an upload into row maps keyed
 * by a compare key; getPersPersonByPin, getMainCardByCardNo and getPersBioTemplateByPin load the
 * stored rows in pieces, keyed the same way, so insertTemplateRecord, persPersonOper and persCard
 * can insert new rows or update changed ones. persCard only handles persons already in the person
 * map, so persPersonOper, which adds the new persons to that map, has to run first. Device writes
 * gather CmdRow rows per device table in insertion order, and sendTables hands each table to
 * devCmdBiz as one queued command list. devCmdBiz and deviceOptionBiz must be set before any
 * device method runs.
 */
package com.zk.bll.biz.impl;

import com.zk.bll.bean.BioTemplateBean;
import com.zk.bll.bean.BllCmdDigest;
import com.zk.bll.bean.DevCQDataBean;
import com.zk.bll.bean.PersonAndCardBean;
import com.zk.bll.biz.IDevCmdBiz;
import com.zk.bll.biz.IDeviceOptionBiz;
import com.zk.bll.biz.IPersonBiz;
import com.zk.bll.entity.Device;
import com.zk.bll.util.BllCommonUtil;
import com.zk.cmd.biotemplate.CmdBiotemplateType;
import com.zk.cmd.protocol.CmdCommType;
import com.zk.cmd.protocol.CmdDigest;
import com.zk.cmd.protocol.CmdEgg;
import com.zk.cmd.protocol.CmdRow;
import com.zk.cmd.protocol.CmdTextUtil;
import com.zk.common.biz.generic.BaseBiz;
import com.zk.common.dao.generic.IBaseDao;
import com.zk.common.util.PropertiesUtil;
import com.zk.pers.entity.PersBioTemplate;
import com.zk.pers.entity.PersCard;
import com.zk.pers.entity.PersDepartment;
import com.zk.pers.entity.PersPerson;
import com.zk.pers.util.PersConstUtil;
import com.zk.pers.util.PersPersonUtil;

import java.sql.Timestamp;
import java.text.FieldPosition;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.apache.log4j.Logger;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;

/**
 * Service of a module's persons: turns the person, card and template tables devices upload into
 * maps and stored templates, and writes or deletes persons and templates on devices. The
 * module's subclass sets the command and option services (devCmdBiz, deviceOptionBiz).
 */
public class PersonBiz<T, D extends IBaseDao<T>> extends BaseBiz<T, D> implements IPersonBiz<T> {

    private static Logger logger = Logger.getLogger(PersonBiz.class);

    /**
     * Device table names: getTemplateTable maps each template kind to one of the four template
     * tables, while getTemplateFields and getExtendMap compare incoming table names without regard
     * to case.
     */
    public static final String TABLE_USER = "user";

    public static final String TABLE_MULCARDUSER = "mulcarduser";

    public static final String TABLE_TEMPLATEV10 = "templatev10";

    public static final String TABLE_FVTEMPLATE = "fvtemplate";

    public static final String TABLE_FACEV7 = "facev7";

    public static final String TABLE_BIODATA = "biodata";

    public static final String TABLE_BIOPHOTO = "biophoto";

    /** AccSupportFunList position of devices that keep templates in the biodata table. */
    private static final int FUN_BIODATA = 39;

    /** Valid type of a normal template. */
    private static final short VALID_TYPE_NORMAL = 1;

    /**
     * "yyyy-MM-dd HH:mm:ss", shared by the service's threads, so formatting and parsing are
     * synchronized.
     */
    protected SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss") {
        private static final long serialVersionUID = 1L;

        // DateFormat.format(Date) and parse(String) delegate to these two overloads, so locking
        // them covers the usual calls; without the lock, threads using the shared formatter at
        // once could corrupt its internal calendar.
        @Override
        public synchronized StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
            return super.format(date, toAppendTo, pos);
        }

        @Override
        public synchronized Date parse(String text, ParsePosition pos) {
            return super.parse(text, pos);
        }
    };

    /**
     * Every command list built by sendTables goes through this service; it is null until set, so
     * any device write before then fails.
     */
    protected IDevCmdBiz devCmdBiz;

    /**
     * Passed into each BllCmdDigest built here; getDeviceTemplateTypes depends on the digest's
     * isSupportFun answers.
     */
    protected IDeviceOptionBiz<?> deviceOptionBiz;

    /**
     * Worked example: table "user" and data "user Pin,Name,CardNo\r\n5,Ann#Lee,123" give one entry
     * under key "5" holding pin=5, name=Ann, lastName=Lee, cardno=123 and compareKey=5.
     */
    @Override
    public Map<String, Map<String, String>> getDataMapByPull(DevCQDataBean bean) {
        Map<String, Map<String, String>> retMap = new HashMap<String, Map<String, String>>();
        String table = StringUtils.defaultString(bean.getTable());
        String text = StringUtils.defaultString(bean.getData()).trim();
        // Replies may begin with the table name and a space; removing it leaves the field header
        // as the first line. Text without that prefix is used as it is.
        if (table.length() > 0 && text.startsWith(table + " ")) {
            text = text.substring(table.length() + 1);
        }
        // StringUtils.split treats each of \r and \n as a separator and drops empty tokens, so
        // CRLF and LF endings both work and blank lines disappear.
        String[] lines = StringUtils.split(text, "\r\n");
        // A header with no rows, or no text at all, gives an empty map.
        if (lines.length < 2) {
            return retMap;
        }
        String[] header = lines[0].split(",");
        // When the setting is "1", non-blank card numbers other than "0" are passed through
        // PersPersonUtil.convertCardNo with 10 and 16 before they are stored in the row.
        boolean cardHex = "1".equals(PropertiesUtil.getValue("pers.cardHex"));
        for (int i = 1; i < lines.length; i++) {
            if (StringUtils.isBlank(lines[i])) {
                continue;
            }
            // The limit keeps any further commas inside the last column, for example in template
            // data. A short row just leaves its missing fields out, because the inner loop stops
            // at the shorter of the two arrays.
            String[] values = lines[i].split(",", header.length);
            Map<String, String> fieldMap = new HashMap<String, String>();
            for (int j = 0; j < header.length && j < values.length; j++) {
                // Lower-casing the header lets later lookups of "pin", "cardno" or "template"
                // match however the device spells the field.
                String key = header[j].trim().toLowerCase();
                String value = values[j].trim();
                // "Ann#Lee" becomes name Ann and lastName Lee. A name without "#" is kept whole
                // and gets no lastName key, so setPersonFields then leaves the stored last name
                // unchanged.
                if ("name".equals(key) && value.contains("#")) {
                    fieldMap.put("name", StringUtils.substringBefore(value, "#"));
                    fieldMap.put("lastName", StringUtils.substringAfter(value, "#"));
                } else if ("cardno".equals(key) && cardHex && StringUtils.isNotBlank(value) && !"0".equals(value)) {
                    fieldMap.put(key, PersPersonUtil.convertCardNo(value, 10, 16));
                } else {
                    fieldMap.put(key, value);
                }
            }
            // Rows without a pin are dropped because every compare key begins with the pin.
            if (StringUtils.isBlank(fieldMap.get("pin"))) {
                continue;
            }
            Map<String, String> extendMap = getExtendMap(table, fieldMap);
            // When two rows produce the same compare key, the later row replaces the earlier one.
            retMap.put(extendMap.get("compareKey"), extendMap);
        }
        return retMap;
    }

    /**
     * Completes a row map of an uploaded table: personPwd from the device's password field and
     * compareKey, the key the row is compared with the stored data by (see getDataMapByPull).
     * Returns the same map.
     */
    protected Map<String, String> getExtendMap(String table, Map<String, String> fieldMap) {
        // An existing personPwd is not overwritten; the password field is looked up without regard
        // to case.
        String password = value(fieldMap, "password");
        if (password != null && !fieldMap.containsKey("personPwd")) {
            fieldMap.put("personPwd", password);
        }
        String pin = StringUtils.defaultString(value(fieldMap, "pin")).trim();
        String compareKey = pin;
        // For template tables the key is pin_type_no_index as getTemplateFields reads it, which is
        // the same form getPersBioTemplateByPin builds from stored rows. For mulcarduser, pin 5
        // with card 123 gives "5_123"; every other table uses only the pin.
        TemplateFields template = getTemplateFields(table, fieldMap);
        if (template != null) {
            compareKey = getTemplateKey(pin, template.type, template.no, template.index);
        } else if (TABLE_MULCARDUSER.equalsIgnoreCase(table)) {
            compareKey = pin + "_" + StringUtils.defaultString(value(fieldMap, "cardno"));
        }
        fieldMap.put("compareKey", compareKey);
        return fieldMap;
    }

    @Override
    @SuppressWarnings("unchecked")
    public PersonAndCardBean getPersPersonByPin(Set<String> pins) {
        Map<String, PersPerson> personMap = new HashMap<String, PersPerson>();
        Map<String, PersCard> cardMap = new HashMap<String, PersCard>();
        for (List<String> part : split(pins)) {
            List<PersPerson> persons = dao.findByNamedParams("from PersPerson e where e.pin in (:pins)", "pins", part);
            for (PersPerson person : persons) {
                personMap.put(person.getPin(), person);
            }
            List<PersCard> cards = dao.findByNamedParams("from PersCard e where e.person.pin in (:pins)"
                    + " and e.cardType = :cardType and e.cardState = :cardState",
                    new String[] { "pins", "cardType", "cardState" },
                    new Object[] { part, PersConstUtil.CARD_TYPE_MAIN, PersConstUtil.CARD_STATE_VALID });
            for (PersCard card : cards) {
                // When a pin has more than one valid main card, the last one returned by the query
                // stays in the map.
                cardMap.put(card.getPerson().getPin(), card);
            }
        }
        return new PersonAndCardBean(personMap, cardMap);
    }

    @Override
    @SuppressWarnings("unchecked")
    public Map<String, PersCard> getMainCardByCardNo(Set<String> cardNos) {
        Map<String, PersCard> cardMap = new HashMap<String, PersCard>();
        for (List<String> part : split(cardNos)) {
            List<PersCard> cards = dao.findByNamedParams("from PersCard e where e.cardNo in (:cardNos) and e.cardState = :cardState",
                    new String[] { "cardNos", "cardState" }, new Object[] { part, PersConstUtil.CARD_STATE_VALID });
            for (PersCard card : cards) {
                PersCard known = cardMap.get(card.getCardNo());
                if (known == null || !PersConstUtil.CARD_TYPE_MAIN.equals(known.getCardType())) {
                    cardMap.put(card.getCardNo(), card);
                }
            }
        }
        return cardMap;
    }

    @Override
    @SuppressWarnings("unchecked")
    public Map<String, PersBioTemplate> getPersBioTemplateByPin(Set<String> templateKeys) {
        Map<String, PersBioTemplate> templateMap = new HashMap<String, PersBioTemplate>();
        List<String> pins = new ArrayList<String>();
        for (String key : templateKeys) {
            // The pin is the part before the first "_" of each key. Duplicates are removed so that
            // each pin is queried once.
            String pin = StringUtils.substringBefore(key, "_");
            if (StringUtils.isNotBlank(pin) && !pins.contains(pin)) {
                pins.add(pin);
            }
        }
        for (List<String> part : split(pins)) {
            List<PersBioTemplate> templates = dao.findByNamedParams("from PersBioTemplate e where e.person.pin in (:pins)", "pins", part);
            for (PersBioTemplate template : templates) {
                // All templates of the queried pins are loaded. Null kind, number or index count
                // as 0, as toShort's default, so the key matches the keys built from uploaded
                // rows. Keys that were not asked for are dropped.
                String key = getTemplateKey(template.getPerson().getPin(), toShort(template.getBioType(), (short) 0),
                        toShort(template.getTemplateNo(), (short) 0), toShort(template.getTemplateNoIndex(), (short) 0));
                if (templateKeys.contains(key)) {
                    templateMap.put(key, template);
                }
            }
        }
        return templateMap;
    }

    @Override
    public JSONObject insertTemplateRecord(Map<String, Map<String, String>> dataMap, String sn, String table,
            Map<String, PersPerson> personMap, Map<String, PersBioTemplate> bioTemplateMap) {
        int insert = 0;
        int update = 0;
        for (Map.Entry<String, Map<String, String>> entry : dataMap.entrySet()) {
            Map<String, String> fieldMap = entry.getValue();
            TemplateFields fields = getTemplateFields(table, fieldMap);
            PersPerson person = personMap.get(StringUtils.defaultString(value(fieldMap, "pin")).trim());
            // Rows are skipped when the table holds no templates, when the pin has no stored
            // person (persons are not created here), or when the template data is blank.
            if (fields == null || person == null || StringUtils.isBlank(fields.template)) {
                continue;
            }
            PersBioTemplate stored = bioTemplateMap.get(entry.getKey());
            if (stored == null) {
                PersBioTemplate template = new PersBioTemplate();
                template.setPerson(person);
                template.setBioType(fields.type);
                template.setTemplateNo(fields.no);
                template.setTemplateNoIndex(fields.index);
                template.setValidType(fields.validType);
                template.setVersion(fields.version);
                template.setTemplate(fields.template);
                dao.getSession().save(template);
                insert++;
            } else if (!fields.template.equals(stored.getTemplate()) || !fields.validType.equals(stored.getValidType())) {
                stored.setTemplate(fields.template);
                stored.setValidType(fields.validType);
                // Only biodata rows carry a version, so for the other tables the stored version is
                // kept.
                if (fields.version != null) {
                    stored.setVersion(fields.version);
                }
                dao.getSession().merge(stored);
                update++;
            }
        }
        JSONObject ret = new JSONObject();
        try {
            // count covers all given rows, skipped and unchanged ones included; count minus insert
            // minus update is the number left untouched.
            ret.put("count", dataMap.size());
            ret.put("insert", insert);
            ret.put("update", update);
        } catch (JSONException e) {
            // The keys are fixed literals, so the checked JSONException is rethrown unchecked
            // instead of being declared.
            throw new IllegalStateException(e);
        }
        logger.debug("templates of " + sn + " in " + table + ": " + ret);
        return ret;
    }

    /**
     * Fingerprints go to templatev10 (Size, UID, Pin, FingerID, Valid, Template), finger veins to
     * fvtemplate (Pin, FingerID, FV_ID_Index, Size, Duress, Template), faces to facev7 (Pin, FID,
     * Valid, Size, Tmp) and palm prints to biodata (Pin, No, Index, Valid, Duress, Type, MajorVer,
     * MinorVer, Format, Tmp). Templates without data are skipped.
     */
    @Override
    public void setBioTemplateToDev(Device<?, ?, ?> dev, List<BioTemplateBean> bioTemplateList, String module, boolean isChild) {
        // The insertion order of this map decides the order in which tables are sent: each table
        // goes out when its first template appears.
        Map<String, List<String>> tableRows = new LinkedHashMap<String, List<String>>();
        for (BioTemplateBean bean : bioTemplateList) {
            if (bean == null || StringUtils.isBlank(bean.getTemplate()) || StringUtils.isBlank(bean.getPin())) {
                continue;
            }
            // A template without a kind is written as a fingerprint. Non-numeric ids or indexes
            // become 0.
            CmdBiotemplateType type = bean.getType() == null ? CmdBiotemplateType.FINGERPRINT : bean.getType();
            String tpl = bean.getTemplate();
            short no = toShort(bean.getTemplateID(), (short) 0);
            short index = toShort(bean.getTemplateIndex(), (short) 0);
            CmdRow row = new CmdRow();
            if (type == CmdBiotemplateType.FINGERPRINT) {
                // Size is the character length of the template text. Valid carries the duress or
                // normal valid type.
                row.put("Size", tpl.length()).put("UID", 0).put("Pin", bean.getPin()).put("FingerID", no)
                        .put("Valid", bean.isDuress() ? BioTemplateBean.VALID_TYPE_DURESS : VALID_TYPE_NORMAL).put("Template", tpl);
            } else if (type == CmdBiotemplateType.VEIN) {
                row.put("Pin", bean.getPin()).put("FingerID", no).put("FV_ID_Index", index).put("Size", tpl.length())
                        .put("Duress", bean.isDuress() ? 1 : 0).put("Template", tpl);
            } else if (type == CmdBiotemplateType.FACE) {
                // Face rows use the template index as FID; the template number is not sent for
                // faces.
                row.put("Pin", bean.getPin()).put("FID", index).put("Valid", VALID_TYPE_NORMAL).put("Size", tpl.length()).put("Tmp", tpl);
            } else {
                // Every other kind, palm print included, goes to biodata with its kind as Type. An
                // empty version is sent as MajorVer "0".
                row.put("Pin", bean.getPin()).put("No", no).put("Index", index).put("Valid", 1).put("Duress", bean.isDuress() ? 1 : 0)
                        .put("Type", type.value()).put("MajorVer", StringUtils.defaultIfEmpty(bean.getVersion(), "0"))
                        .put("MinorVer", 0).put("Format", 0).put("Tmp", tpl);
            }
            addRow(tableRows, getTemplateTable(type), row);
        }
        // isChild is set on each command list built here; the other device writes in this class
        // pass false.
        sendTables(getCmdDigest(module, dev), CmdTextUtil.DATA_UPDATE, tableRows, isChild);
    }

    @Override
    public void delBioTemplateFromDev(String module, Device<?, ?, ?> dev, BioTemplateBean bioTemplate) {
        // A null kind means every kind the device's options report. Each pin gets a delete row
        // without a number, which removes all templates of that kind. A blank pin list builds no
        // rows, so nothing is sent.
        CmdDigest cmdDigest = getCmdDigest(module, dev);
        List<String> pins = splitPins(bioTemplate.getPin());
        List<CmdBiotemplateType> types = bioTemplate.getType() == null ? getDeviceTemplateTypes(cmdDigest)
                : Collections.singletonList(bioTemplate.getType());
        Map<String, List<String>> tableRows = new LinkedHashMap<String, List<String>>();
        for (CmdBiotemplateType type : types) {
            for (String pin : pins) {
                addRow(tableRows, getTemplateTable(type), getDeleteRow(type, pin, null));
            }
        }
        sendTables(cmdDigest, CmdTextUtil.DATA_DELETE, tableRows, false);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void delPersonBioTemplateFromDev(String module, Device<?, ?, ?> dev, BioTemplateBean bioTemplate) {
        // The delete is queued before the stored templates are sent. In the other order, the
        // delete would wipe the templates just written. A pin with no stored templates ends up
        // with none of that kind on the device.
        CmdBiotemplateType type = bioTemplate.getType() == null ? CmdBiotemplateType.FINGERPRINT : bioTemplate.getType();
        Map<String, List<String>> tableRows = new LinkedHashMap<String, List<String>>();
        List<BioTemplateBean> stored = new ArrayList<BioTemplateBean>();
        for (String pin : splitPins(bioTemplate.getPin())) {
            addRow(tableRows, getTemplateTable(type), getDeleteRow(type, pin, null));
            // Each result row is an Object[] of the nine selected columns in this order, and it is
            // handed whole to BioTemplateBean.
            for (Object row : dao.find("select e.person.id, e.person.pin, e.id, e.bioType, e.templateNo, e.templateNoIndex, e.validType,"
                    + " e.version, e.template from PersBioTemplate e where e.person.pin = ? and e.bioType = ?", pin, type.value())) {
                stored.add(new BioTemplateBean((Object[]) row));
            }
        }
        // Both calls use queued (non-immediate) digests of the same device, so the device runs
        // them in the order they were handed over.
        sendTables(getCmdDigest(module, dev), CmdTextUtil.DATA_DELETE, tableRows, false);
        setBioTemplateToDev(dev, stored, module, false);
    }

    @Override
    public void delAllBiotemplateByPins(String module, Device<?, ?, ?> dev, Collection<String> pins) {
        CmdDigest cmdDigest = getCmdDigest(module, dev);
        Map<String, List<String>> tableRows = new LinkedHashMap<String, List<String>>();
        // Deletes every kind the device reports, not only the kinds stored for these pins. Blank
        // pins are skipped and the others are trimmed.
        for (CmdBiotemplateType type : getDeviceTemplateTypes(cmdDigest)) {
            for (String pin : pins) {
                if (StringUtils.isNotBlank(pin)) {
                    addRow(tableRows, getTemplateTable(type), getDeleteRow(type, pin.trim(), null));
                }
            }
        }
        sendTables(cmdDigest, CmdTextUtil.DATA_DELETE, tableRows, false);
    }

    @Override
    public void delAllBiophotoByPins(String module, Device<?, ?, ?> dev, Collection<String> pins) {
        delRowsByPin(module, dev, TABLE_BIOPHOTO, pins);
    }

    @Override
    public void delPersonFromDev(String module, Device<?, ?, ?> dev, Collection<String> pins) {
        delRowsByPin(module, dev, TABLE_USER, pins);
    }

    /**
     * Stores the persons of uploaded user rows (keys: pin, name, lastName, personPwd): a person
     * for each inserted pin, which is put in persPersonMap, and the new names and password of
     * each updated pin already in persPersonMap. Rows flagged with a card conflict are stored
     * too; only their card is left out (see persCard).
     */
    protected void persPersonOper(Map<String, Map<String, String>> insertData, Map<String, Map<String, String>> updateData,
            Map<String, PersPerson> persPersonMap) {
        // An inserted pin that is already in persPersonMap is skipped, so an upload never creates
        // a second person for a known pin.
        if (insertData != null) {
            for (Map<String, String> fieldMap : insertData.values()) {
                String pin = StringUtils.defaultString(value(fieldMap, "pin")).trim();
                if (pin.length() == 0 || persPersonMap.containsKey(pin)) {
                    continue;
                }
                PersPerson person = new PersPerson();
                person.setPin(pin);
                // session.load gives a reference to the default department without reading it
                // first.
                person.setDept(dao.getSession().load(PersDepartment.class, PersConstUtil.DEFAULT_DEPT_ID));
                setPersonFields(person, fieldMap);
                dao.getSession().save(person);
                persPersonMap.put(pin, person);
            }
        }
        if (updateData != null) {
            for (Map<String, String> fieldMap : updateData.values()) {
                String pin = StringUtils.defaultString(value(fieldMap, "pin")).trim();
                PersPerson person = persPersonMap.get(pin);
                if (person == null) {
                    continue;
                }
                setPersonFields(person, fieldMap);
                // The instance returned by merge is put back into the map, so persCard works with
                // the managed instance.
                persPersonMap.put(pin, (PersPerson) dao.getSession().merge(person));
            }
        }
        // Writes the new and changed persons now, before the card step that follows reads and
        // links to them.
        dao.flush();
    }

    /**
     * Stores the cards of uploaded rows (keys: pin, cardno, cardType or cardtype; 0 or none is
     * the main card) of the persons in persPersonMap. A main card replaces the number of the
     * person's valid main card in cardSetMap (by pin) or becomes a new valid main card; another
     * card type is added when the person has no card of that number. Rows without a card number
     * ("" or "0") or flagged with a card conflict (exceptionFlag "1") are left out.
     */
    @SuppressWarnings("unchecked")
    protected void persCard(Map<String, Map<String, String>> insertData, Map<String, Map<String, String>> updateData,
            Map<String, PersPerson> persPersonMap, Map<String, PersCard> cardSetMap) {
        // Insert and update rows are handled the same way; what a row does is decided by the
        // stored cards, not by which map it came from.
        List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
        if (insertData != null) {
            rows.addAll(insertData.values());
        }
        if (updateData != null) {
            rows.addAll(updateData.values());
        }
        for (Map<String, String> fieldMap : rows) {
            String pin = StringUtils.defaultString(value(fieldMap, "pin")).trim();
            String cardNo = StringUtils.defaultString(value(fieldMap, "cardno")).trim();
            PersPerson person = persPersonMap.get(pin);
            // Skips rows of unknown persons, rows with card "" or "0", and rows whose
            // exceptionFlag is "1" (exact key).
            if (person == null || cardNo.length() == 0 || "0".equals(cardNo) || "1".equals(fieldMap.get("exceptionFlag"))) {
                continue;
            }
            // value() matches both cardType and cardtype. A missing or non-numeric type counts as
            // main.
            short cardType = toShort(value(fieldMap, "cardType"), PersConstUtil.CARD_TYPE_MAIN.shortValue());
            if (cardType == PersConstUtil.CARD_TYPE_MAIN.shortValue()) {
                PersCard mainCard = cardSetMap.get(pin);
                if (mainCard == null) {
                    mainCard = newCard(person, cardNo, cardType);
                    dao.getSession().save(mainCard);
                    // The new card is put into cardSetMap, so a second row for the same pin
                    // changes this card instead of creating another one.
                    cardSetMap.put(pin, mainCard);
                } else if (!cardNo.equals(mainCard.getCardNo())) {
                    mainCard.setCardNo(cardNo);
                    cardSetMap.put(pin, (PersCard) dao.getSession().merge(mainCard));
                }
            } else {
                // For non-main types the existence check uses only pin and number, whatever type
                // or state a matching card has.
                List<PersCard> cards = dao.find("from PersCard e where e.person.pin = ? and e.cardNo = ?", pin, cardNo);
                if (cards.isEmpty()) {
                    dao.getSession().save(newCard(person, cardNo, cardType));
                }
            }
        }
        dao.flush();
    }

    private static PersCard newCard(PersPerson person, String cardNo, short cardType) {
        PersCard card = new PersCard();
        card.setPerson(person);
        card.setCardNo(cardNo);
        card.setCardType(cardType);
        card.setCardState(PersConstUtil.CARD_STATE_VALID);
        // New cards are valid and issued at the current time.
        card.setIssueTime(new Timestamp(System.currentTimeMillis()));
        return card;
    }

    /** Takes name, lastName and personPwd of an uploaded row when the row has them. */
    private static void setPersonFields(PersPerson person, Map<String, String> fieldMap) {
        // containsKey is checked, so a present but empty value clears the field, while an absent
        // key leaves it unchanged.
        if (fieldMap.containsKey("name")) {
            person.setName(fieldMap.get("name"));
        }
        if (fieldMap.containsKey("lastName")) {
            person.setLastName(fieldMap.get("lastName"));
        }
        if (fieldMap.containsKey("personPwd")) {
            person.setPersonPwd(fieldMap.get("personPwd"));
        }
    }

    /**
     * One delete row per non-blank, trimmed pin. An empty collection sends nothing.
     */
    private void delRowsByPin(String module, Device<?, ?, ?> dev, String table, Collection<String> pins) {
        Map<String, List<String>> tableRows = new LinkedHashMap<String, List<String>>();
        for (String pin : pins) {
            if (StringUtils.isNotBlank(pin)) {
                addRow(tableRows, table, new CmdRow().put("Pin", pin.trim()));
            }
        }
        sendTables(getCmdDigest(module, dev), CmdTextUtil.DATA_DELETE, tableRows, false);
    }

    /**
     * The kinds of templates the device keeps, by its options: fingerprints unless it only reads
     * cards, veins with FvFunOn, faces with FaceFunOn, palm prints with PvFunOn or the biodata
     * support function.
     */
    private List<CmdBiotemplateType> getDeviceTemplateTypes(CmdDigest cmdDigest) {
        List<CmdBiotemplateType> types = new ArrayList<CmdBiotemplateType>();
        // The fingerprint kind is added unless the device answers "~IsOnlyRFMachine"; the other
        // kinds each need their own switch. Palm prints also count when the support function at
        // position FUN_BIODATA is set.
        if (!cmdDigest.isSupportFun("~IsOnlyRFMachine")) {
            types.add(CmdBiotemplateType.FINGERPRINT);
        }
        if (cmdDigest.isSupportFun("FvFunOn")) {
            types.add(CmdBiotemplateType.VEIN);
        }
        if (cmdDigest.isSupportFun("FaceFunOn")) {
            types.add(CmdBiotemplateType.FACE);
        }
        if (cmdDigest.isSupportFun("PvFunOn") || cmdDigest.isSupportFunList(FUN_BIODATA)) {
            types.add(CmdBiotemplateType.PALMPRINT);
        }
        return types;
    }

    private String getTemplateTable(CmdBiotemplateType type) {
        if (type == CmdBiotemplateType.FINGERPRINT) {
            return TABLE_TEMPLATEV10;
        } else if (type == CmdBiotemplateType.VEIN) {
            return TABLE_FVTEMPLATE;
        } else if (type == CmdBiotemplateType.FACE) {
            return TABLE_FACEV7;
        }
        // Every kind that is not fingerprint, vein or face, palm print included, maps to biodata.
        return TABLE_BIODATA;
    }

    /**
     * Delete row of a person's templates of one kind; with a number only that template.
     */
    private CmdRow getDeleteRow(CmdBiotemplateType type, String pin, Short templateNo) {
        // biodata holds several kinds, so its rows also carry Type, which limits the delete to one
        // kind. Face rows never carry a number. With templateNo null, as every caller here passes,
        // a vein delete for pin 5 is just Pin=5 on fvtemplate.
        CmdRow row = new CmdRow().put("Pin", pin);
        if (TABLE_BIODATA.equals(getTemplateTable(type))) {
            row.put("Type", type.value());
            if (templateNo != null) {
                row.put("No", templateNo);
            }
        } else if (templateNo != null && type != CmdBiotemplateType.FACE) {
            row.put("FingerID", templateNo);
        }
        return row;
    }

    /**
     * Creates the table's list on first use. Appending keeps rows in call order.
     */
    private void addRow(Map<String, List<String>> tableRows, String table, CmdRow row) {
        List<String> rows = tableRows.get(table);
        if (rows == null) {
            rows = new ArrayList<String>();
            tableRows.put(table, rows);
        }
        rows.add(row.toString());
    }

    /**
     * The rows of one table are turned into command text by tableCmds and handed over as one list.
     * Tables with no commands are skipped. The returned command ids are not read here.
     */
    private void sendTables(CmdDigest cmdDigest, String operate, Map<String, List<String>> tableRows, boolean isChild) {
        for (Map.Entry<String, List<String>> entry : tableRows.entrySet()) {
            List<String> cmds = CmdTextUtil.tableCmds(operate, entry.getKey(), entry.getValue());
            if (!cmds.isEmpty()) {
                CmdEgg cmdEgg = new CmdEgg(cmdDigest, cmds);
                cmdEgg.setChild(isChild);
                devCmdBiz.sendDevCmd(cmdEgg);
            }
        }
    }

    /**
     * Always a queued digest. A device without a communication type passes null as the type.
     */
    private CmdDigest getCmdDigest(String module, Device<?, ?, ?> dev) {
        return new BllCmdDigest(module, dev.getSn(), false,
                dev.getCommType() == null ? null : CmdCommType.getCommTypeByValue(dev.getCommType().shortValue()),
                dev.getMachineType().shortValue(), deviceOptionBiz);
    }

    /**
     * Kind, number, index, data, valid type and version of a template row of the given table, or
     * null when the table holds no templates.
     */
    private TemplateFields getTemplateFields(String table, Map<String, String> fieldMap) {
        // The valid type starts from the duress column; templatev10 replaces it with its own valid
        // column, defaulting to normal.
        TemplateFields fields = new TemplateFields();
        String duress = value(fieldMap, "duress");
        fields.validType = "1".equals(duress) ? BioTemplateBean.VALID_TYPE_DURESS : VALID_TYPE_NORMAL;
        if (TABLE_TEMPLATEV10.equalsIgnoreCase(table)) {
            fields.type = CmdBiotemplateType.FINGERPRINT.value();
            fields.no = toShort(value(fieldMap, "fingerid"), (short) 0);
            fields.index = 0;
            fields.template = value(fieldMap, "template", "tmp");
            fields.validType = toShort(value(fieldMap, "valid"), VALID_TYPE_NORMAL);
        } else if (TABLE_FVTEMPLATE.equalsIgnoreCase(table)) {
            fields.type = CmdBiotemplateType.VEIN.value();
            fields.no = toShort(value(fieldMap, "fingerid"), (short) 0);
            fields.index = toShort(value(fieldMap, "fv_id_index", "index"), (short) 0);
            fields.template = value(fieldMap, "template", "tmp");
        } else if (TABLE_FACEV7.equalsIgnoreCase(table) || "face".equalsIgnoreCase(table)) {
            fields.type = CmdBiotemplateType.FACE.value();
            fields.no = toShort(value(fieldMap, "no"), (short) 1);
            fields.index = toShort(value(fieldMap, "fid", "index"), (short) 0);
            fields.template = value(fieldMap, "tmp", "template", "face");
        } else if (TABLE_BIODATA.equalsIgnoreCase(table)) {
            // biodata rows name their own kind in the type column, defaulting to fingerprint. Only
            // biodata supplies a version, from majorver.
            fields.type = toShort(value(fieldMap, "type"), CmdBiotemplateType.FINGERPRINT.value());
            fields.no = toShort(value(fieldMap, "no"), (short) 0);
            fields.index = toShort(value(fieldMap, "index"), (short) 0);
            fields.template = value(fieldMap, "tmp", "template");
            fields.version = value(fieldMap, "majorver");
        } else {
            return null;
        }
        return fields;
    }

    /**
     * Pin 5, type 1, number 6 and index 0 give "5_1_6_0". getExtendMap and getPersBioTemplateByPin
     * both use this form, so their keys can meet.
     */
    private static String getTemplateKey(String pin, short type, short no, short index) {
        return pin + "_" + type + "_" + no + "_" + index;
    }

    /**
     * Value of the first of the fields present, field names compared without case.
     */
    private static String value(Map<String, String> fieldMap, String... names) {
        // Names are tried in argument order, and for each name every map key is scanned without
        // regard to case. Null values are passed over, so a later name can still answer.
        for (String name : names) {
            for (Map.Entry<String, String> entry : fieldMap.entrySet()) {
                if (name.equalsIgnoreCase(entry.getKey()) && entry.getValue() != null) {
                    return entry.getValue();
                }
            }
        }
        return null;
    }

    private static short toShort(Object value, short defaultValue) {
        // Only an optional minus and one to five digits are parsed, so "06" gives 6, while null,
        // blank, "1.5" or "abc" give the default.
        if (value == null || !value.toString().trim().matches("-?\\d{1,5}")) {
            return defaultValue;
        }
        return Short.parseShort(value.toString().trim());
    }

    private static List<String> splitPins(String pins) {
        List<String> pinList = new ArrayList<String>();
        // Splits on commas, trims each pin and drops blanks; null or "" gives an empty list.
        for (String pin : StringUtils.split(StringUtils.defaultString(pins), ",")) {
            if (StringUtils.isNotBlank(pin)) {
                pinList.add(pin.trim());
            }
        }
        return pinList;
    }

    /**
     * The values in pieces of at most BllCommonUtil.IN_CLAUSE_SIZE, for "in (:list)" queries.
     */
    private static List<List<String>> split(Collection<String> values) {
        // Null values are skipped. With IN_CLAUSE_SIZE n, 2n+1 values give three pieces, the last
        // holding one value; an empty input gives no pieces, so the callers run no query.
        List<List<String>> parts = new ArrayList<List<String>>();
        List<String> part = new ArrayList<String>();
        for (String value : values) {
            if (value == null) {
                continue;
            }
            part.add(value);
            if (part.size() == BllCommonUtil.IN_CLAUSE_SIZE) {
                parts.add(part);
                part = new ArrayList<String>();
            }
        }
        if (!part.isEmpty()) {
            parts.add(part);
        }
        return parts;
    }

    /** Template columns of an uploaded row. */
    private static class TemplateFields {
        /**
         * The kind, number and index use the same short form as the template key. validType is a
         * boxed Short so it can be compared with equals against the stored value; version stays
         * null outside biodata.
         */
        private short type;
        private short no;
        private short index;
        private String template;
        private Short validType;
        private String version;
    }
}
