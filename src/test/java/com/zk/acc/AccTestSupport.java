package com.zk.acc;

import static org.junit.Assert.fail;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import javax.sql.DataSource;

import org.apache.commons.io.IOUtils;
import org.codehaus.jettison.json.JSONArray;
import org.codehaus.jettison.json.JSONException;
import org.codehaus.jettison.json.JSONObject;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.junit.runner.RunWith;
import org.springframework.beans.BeanWrapper;
import org.springframework.beans.PropertyAccessorFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.context.ApplicationContext;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockHttpSession;
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

import com.opensymphony.xwork2.ActionContext;
import com.zk.acc.biz.IAccTransactionBiz;
import com.zk.acc.entity.AccAuxIn;
import com.zk.acc.entity.AccAuxOut;
import com.zk.acc.entity.AccDevice;
import com.zk.acc.entity.AccDeviceOption;
import com.zk.acc.entity.AccDoor;
import com.zk.acc.entity.AccReader;
import com.zk.acc.entity.AccTimeSeg;
import com.zk.acc.resources.AccRTDataResource;
import com.zk.base.entity.BaseArea;
import com.zk.common.util.PropertiesUtil;
import com.zk.pers.entity.PersWiegandFmt;
import com.zk.common.web.CrudAction;

import org.apache.struts2.ServletActionContext;

/**
 * The application's Spring context against the test database, and calls of the Struts actions as
 * Struts makes them: a prototype action bean, the request parameters bound to its properties,
 * the method run, the JSON reply read back.
 */
@RunWith(SpringJUnit4ClassRunner.class)
@ContextConfiguration(locations = "classpath:applicationContext.xml")
public abstract class AccTestSupport {

    /** Differs per run: the database, Redis and the simulated panels keep their data between runs. */
    protected static final String RUN = String.valueOf(System.currentTimeMillis() % 1000000);

    static {
        // a run may point the program at another device service than the settings file names
        if (System.getProperty("device.service.url") != null) {
            PropertiesUtil.getProperties().setProperty("device.service.url", System.getProperty("device.service.url"));
        }
    }

    @Autowired
    protected ApplicationContext context;

    @Autowired
    protected SessionFactory sessionFactory;

    @Autowired
    protected PlatformTransactionManager transactionManager;

    protected JdbcTemplate jdbc;

    @Autowired
    public void setDataSource(DataSource dataSource) {
        this.jdbc = new JdbcTemplate(dataSource);
    }

    /** The last action's response. */
    protected MockHttpServletResponse response;

    /** The last action's request. */
    protected MockHttpServletRequest request;

    /** When set, the session of every call's request (calls of one browser session); else each call has its own. */
    protected MockHttpSession session;

    /**
     * Runs {@code method} of the action class with the given parameters (name, value, name,
     * value...) and returns what it wrote.
     */
    protected String call(Class<? extends CrudAction<?, ?>> actionClass, String method, String... params) throws Exception {
        request = new MockHttpServletRequest();
        response = new MockHttpServletResponse();
        if (session != null) {
            request.setSession(session);
        }
        for (int i = 0; i < params.length; i += 2) {
            request.addParameter(params[i], params[i + 1]);
        }
        ActionContext.setContext(new ActionContext(new java.util.HashMap<String, Object>()));
        ServletActionContext.setRequest(request);
        ServletActionContext.setResponse(response);
        Object action = context.getBean(actionClass);
        BeanWrapper wrapper = PropertyAccessorFactory.forBeanPropertyAccess(action);
        wrapper.setAutoGrowNestedPaths(true);
        for (Map.Entry<String, String[]> param : request.getParameterMap().entrySet()) {
            if (wrapper.isWritableProperty(param.getKey())) {
                wrapper.setPropertyValue(param.getKey(), param.getValue().length == 1 ? param.getValue()[0] : param.getValue());
            }
        }
        ((CrudAction<?, ?>) action).setServletRequest(request);
        ((CrudAction<?, ?>) action).setServletResponse(response);
        action.getClass().getMethod(method).invoke(action);
        return response.getContentAsString();
    }

    /**
     * Puts in place, as if it had been added, the simulated panel of stubs/panels.json with this
     * sn (the licence service refuses adding devices): the device, its options, doors (two readers
     * each, in and out) and aux inputs and outputs. An earlier copy of it is removed first.
     */
    protected AccDevice putDevice(final String sn) throws Exception {
        JSONArray panels = new JSONArray(new String(Files.readAllBytes(Paths.get("stubs/panels.json")), StandardCharsets.UTF_8));
        JSONObject panel = null;
        for (int i = 0; i < panels.length(); i++) {
            if (sn.equals(panels.getJSONObject(i).getString("sn"))) {
                panel = panels.getJSONObject(i);
            }
        }
        final JSONObject p = panel;
        return new TransactionTemplate(transactionManager).execute(status -> {
            try {
                Session session = sessionFactory.getCurrentSession();
                for (Object old : session.createQuery("from AccDevice where sn = ?1").setParameter(1, sn).list()) {
                    session.delete(old);
                }
                session.flush();
                AccDevice dev = new AccDevice();
                dev.setSn(sn);
                dev.setAlias(sn);
                dev.setDeviceName(p.getString("name"));
                dev.setMachineType((short) p.getInt("machineType"));
                dev.setCommType((short) p.getInt("commType"));
                dev.setIpAddress(p.optString("ip", null));
                dev.setIpPort(p.has("ipPort") ? p.getInt("ipPort") : 4370);
                dev.setCommPwd(p.optString("commPwd", ""));
                dev.setFwVersion(p.getString("firmware"));
                dev.setEnabled(true);
                dev.setFourToTwo(false);
                dev.setIsRegistrationDevice(true);
                dev.setAcpanelType((short) p.getInt("doors"));
                dev.setBaseArea(session.get(BaseArea.class, 1));
                session.save(dev);
                JSONObject options = p.getJSONObject("options");
                for (Iterator<?> it = options.keys(); it.hasNext();) {
                    String name = (String) it.next();
                    AccDeviceOption option = new AccDeviceOption();
                    option.setDevice(dev);
                    option.setName(name);
                    option.setValue(options.getString(name));
                    option.setType((short) 2);
                    session.save(option);
                }
                AccTimeSeg allDay = session.get(AccTimeSeg.class, 1);
                for (short no = 1; no <= p.getInt("doors"); no++) {
                    AccDoor door = new AccDoor();
                    door.setDevice(dev);
                    door.setDoorNo(no);
                    door.setName(sn + "-" + no);
                    door.setActiveTimeSeg(allDay);
                    door.setLockDelay((short) 5);
                    door.setActionInterval((short) 2);
                    door.setDoorSensorStatus((short) 0);
                    door.setSensorDelay((short) 15);
                    door.setBackLock(true);
                    door.setVerifyMode((short) 0);
                    door.setEnabled(true);
                    door.setWgInputFmt(session.get(PersWiegandFmt.class, 1));
                    door.setWgReversed((short) 0);
                    session.save(door);
                    dev.getDoorList().add(door);
                    for (short state = 0; state < 2; state++) {
                        AccReader reader = new AccReader();
                        reader.setDoor(door);
                        reader.setReaderNo((short) (no * 2 - 1 + state));
                        reader.setReaderState(state);
                        reader.setName(door.getName() + (state == 0 ? "-In" : "-Out"));
                        session.save(reader);
                        door.getAccReaderList().add(reader);
                    }
                }
                for (short no = 1; no <= p.optInt("auxIn"); no++) {
                    AccAuxIn auxIn = new AccAuxIn();
                    auxIn.setDevice(dev);
                    auxIn.setAuxNo(no);
                    auxIn.setName(sn + "-AuxIn-" + no);
                    session.save(auxIn);
                }
                for (short no = 1; no <= p.optInt("auxOut"); no++) {
                    AccAuxOut auxOut = new AccAuxOut();
                    auxOut.setDevice(dev);
                    auxOut.setAuxNo(no);
                    auxOut.setName(sn + "-AuxOut-" + no);
                    session.save(auxOut);
                }
                return dev;
            } catch (JSONException e) {
                throw new IllegalStateException(e);
            }
        });
    }

    /** Runs the action method and reads its reply as a JSON object. */
    protected JSONObject callJson(Class<? extends CrudAction<?, ?>> actionClass, String method, String... params) throws Exception {
        return new JSONObject(call(actionClass, method, params));
    }

    /** The id of the door with this name (putDevice names them sn-1, sn-2...). */
    protected int doorId(String name) {
        return jdbc.queryForObject("select id from acc_door where name = ?", Integer.class, name);
    }

    /** What the device-service stand-in holds for the panel (its GET sim/state) at this moment. */
    protected static JSONObject simStateNow(String sn) throws Exception {
        try (InputStream in = new URL(PropertiesUtil.getValue("device.service.url") + "sim/state?sn=" + sn).openStream()) {
            return new JSONObject(IOUtils.toString(in, StandardCharsets.UTF_8));
        }
    }

    /** What the device-service stand-in holds for the panel, once it has run the queued commands (up to 10 s). */
    protected static JSONObject simState(String sn) throws Exception {
        JSONObject state = simStateNow(sn);
        for (int i = 0; i < 100 && state.getJSONArray("queue").length() > 0; i++) {
            Thread.sleep(100);
            state = simStateNow(sn);
        }
        return state;
    }

    /** POSTs the body to a path of the device-service stand-in; returns its reply. */
    protected static JSONObject sim(String path, JSONObject body) throws Exception {
        HttpURLConnection con = (HttpURLConnection) new URL(PropertiesUtil.getValue("device.service.url") + path).openConnection();
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = con.getOutputStream()) {
            out.write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = con.getInputStream()) {
            return new JSONObject(IOUtils.toString(in, StandardCharsets.UTF_8));
        }
    }

    /** The rows of a table of the simulated panel (name case as the panel keeps it), [] when none. */
    protected static JSONArray simTable(String sn, String table) throws Exception {
        JSONObject tables = simStateNow(sn).getJSONObject("tables");
        for (Iterator<?> it = tables.keys(); it.hasNext();) {
            String name = (String) it.next();
            if (name.equalsIgnoreCase(table)) {
                return tables.getJSONArray(name);
            }
        }
        return new JSONArray();
    }

    /**
     * Waits (up to 10 s) until the table of the simulated panel holds, or no longer holds, a row
     * whose field has the value; returns the row.
     */
    protected static JSONObject waitForPanelRow(String sn, String table, String field, String value, boolean present) throws Exception {
        JSONObject found = null;
        for (int i = 0; i < 50; i++) {
            found = null;
            JSONArray rows = simTable(sn, table);
            for (int r = 0; r < rows.length(); r++) {
                if (value.equals(rows.getJSONObject(r).optString(field))) {
                    found = rows.getJSONObject(r);
                }
            }
            if ((found != null) == present) {
                return found;
            }
            Thread.sleep(200);
        }
        fail(table + " row " + field + "=" + value + (present ? " missing" : " still there"));
        return found;
    }

    /**
     * A person of the personnel module (in department jrDept) with its access-control row (as the personnel screens
     * store them); an earlier one of the pin is removed first. Returns its id.
     */
    protected int addPerson(String pin) {
        String ids = " in (select id from pers_person where pin = ?)";
        jdbc.update("delete from acc_level_person where person_id" + ids, pin);
        jdbc.update("delete from acc_person_limit_person where person_id" + ids, pin);
        jdbc.update("delete from acc_person where id" + ids, pin);
        jdbc.update("delete from pers_person where pin = ?", pin);
        jdbc.update("insert into pers_department (id, code, name) select nextval('hibernate_sequence'), 'jrDept', 'jrDept'"
                + " where not exists (select 1 from pers_department where code = 'jrDept')");
        int id = jdbc.queryForObject("insert into pers_person (id, pin, name, person_type, dept_id) values (nextval('hibernate_sequence'), ?, ?, 0,"
                + " (select min(id) from pers_department where code = 'jrDept')) returning id", Integer.class, pin, pin);
        jdbc.update("insert into acc_person (id, disabled, is_set_valid_time, super_auth, privilege) values (?, 0, 0, 0, 0)", id);
        return id;
    }

    /** A real-time log line of the panel: a card event at door 1, as the device service posts it. */
    protected static String rtLogLine(String card, int event, int inout, int index) {
        return "time=" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + "\tpin=0\tcardno=" + card
                + "\teventaddr=1\tevent=" + event + "\tinoutstatus=" + inout + "\tverifytype=4\tindex=" + index + "\r\n";
    }

    /** The panel reports a card event at door 1 (as the device service posts it); waits until it is stored. */
    protected void rtEvent(String sn, String card, int event, int inout) throws Exception {
        int index = (int) (System.nanoTime() % 100000000);
        context.getBean(AccRTDataResource.class).setRTLog(new JSONObject().put(sn, rtLogLine(card, event, inout, index)));
        for (int i = 0; i < 20 && jdbc.queryForList("select id from acc_transaction where log_id = ?", index).isEmpty(); i++) {
            context.getBean(IAccTransactionBiz.class).saveAccTransactionHandle();
            Thread.sleep(100);
        }
    }
}
