package com.zk.common.web;

import java.io.PrintWriter;

import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;
import org.apache.struts2.ServletActionContext;
import org.codehaus.jettison.json.JSONObject;

import com.opensymphony.xwork2.ActionInvocation;
import com.opensymphony.xwork2.interceptor.AbstractInterceptor;
import com.zk.common.exception.ZKBusinessException;
import com.zk.common.util.PageUtil;

/**
 * Struts interceptor that turns a business failure thrown by an action (a
 * {@link ZKBusinessException}, also when wrapped in another exception) into the JSON reply of
 * the actions: {"ret": its code, "msg": its message with message keys resolved}. Other
 * exceptions pass on.
 */
public class ZKExceptionInterceptor extends AbstractInterceptor {

    private static final long serialVersionUID = 1L;

    private static final Logger logger = Logger.getLogger(ZKExceptionInterceptor.class);

    @Override
    public String intercept(ActionInvocation invocation) throws Exception {
        try {
            return invocation.invoke();
        } catch (Exception e) {
            ZKBusinessException business = find(e);
            if (business == null) {
                throw e;
            }
            logger.info("business failure of " + invocation.getProxy().getActionName() + ": " + business.getMessage());
            JSONObject json = new JSONObject();
            json.put("ret", business.getCode());
            json.put("msg", business.getMessage() == null ? "" : PageUtil.i18n(business.getMessage()));
            HttpServletResponse response = ServletActionContext.getResponse();
            response.setContentType("application/json;charset=UTF-8");
            PrintWriter writer = response.getWriter();
            writer.write(json.toString());
            writer.flush();
            return null;
        }
    }

    private static ZKBusinessException find(Throwable e) {
        for (Throwable t = e; t != null; t = t.getCause()) {
            if (t instanceof ZKBusinessException) {
                return (ZKBusinessException) t;
            }
            if (t.getCause() == t) {
                break;
            }
        }
        return null;
    }
}
