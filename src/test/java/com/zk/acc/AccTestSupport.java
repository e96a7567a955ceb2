package com.zk.acc;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Iterator;
import java.util.Map;

import javax.sql.DataSource;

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
import org.springframework.test.context.ContextConfiguration;
import org.springframework.test.context.junit4.SpringJUnit4ClassRunner;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.support.TransactionTemplate;

import com.opensymphony.xwork2.ActionContext;
import com.zk.acc.entity.AccAuxIn;
import com.zk.acc.entity.AccAuxOut;
import com.zk.acc.entity.AccDevice;
import com.zk.acc.entity.AccDeviceOption;
import com.zk.acc.entity.AccDoor;
import com.zk.acc.entity.AccReader;
import com.zk.acc.entity.AccTimeSeg;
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

    /**
     * Runs {@code method} of the action class with the given parameters (name, value, name,
     * value...) and returns what it wrote.
     */
    protected String call(Class<? extends CrudAction<?, ?>> actionClass, String method, String... params) throws Exception {
        request = new MockHttpServletRequest();
        response = new MockHttpServletResponse();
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
}
