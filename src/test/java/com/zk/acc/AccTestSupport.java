package com.zk.acc;

import java.util.Map;

import javax.sql.DataSource;

import org.codehaus.jettison.json.JSONObject;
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

import com.opensymphony.xwork2.ActionContext;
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

    @Autowired
    protected ApplicationContext context;

    @Autowired
    protected SessionFactory sessionFactory;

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

    /** Runs the action method and reads its reply as a JSON object. */
    protected JSONObject callJson(Class<? extends CrudAction<?, ?>> actionClass, String method, String... params) throws Exception {
        return new JSONObject(call(actionClass, method, params));
    }
}
