// Stand-in for sign-in (the session that the sign-in page would set up): see the class comment below.
package com.zk.auth.web;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import com.zk.auth.util.AuthCurrentUserStandIn;
import com.zk.common.util.PageUtil;

/**
 * Stand-in for sign-in, which is not rebuilt: every new web session is signed in as the
 * administrator, with the session values sign-in puts there (the user, and the texts the
 * event exports read).
 */
public class AuthSignInStandInFilter implements Filter {

    private static final String[] SESSION_TEXTS = { "common_in", "common_out", "common_other", "common_report_columnError" };

    @Override
    public void init(FilterConfig filterConfig) {
    }

    @Override
    public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain) throws IOException, ServletException {
        HttpSession session = ((HttpServletRequest) request).getSession();
        if (session.getAttribute("user") == null) {
            session.setAttribute("user", AuthCurrentUserStandIn.getUser(null));
            for (String key : SESSION_TEXTS) {
                session.setAttribute(key, PageUtil.i18n(key));
            }
        }
        chain.doFilter(request, response);
    }

    @Override
    public void destroy() {
    }
}
