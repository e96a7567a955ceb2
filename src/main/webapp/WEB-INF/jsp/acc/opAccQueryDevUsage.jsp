<%-- Result "opAccQueryDevUsage". --%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %><% String pageTitle = "Device usage"; %>
<%@ page import="com.zk.acc.web.AccDeviceAction" %><%
    // isUsageOfDangerDev() is false once a device holds more than 90 % of the persons or templates it can
    request.setAttribute("usageInDangerRange", !((AccDeviceAction) com.opensymphony.xwork2.ActionContext.getContext().getActionInvocation().getAction())
            .isUsageOfDangerDev());
%>
<%@ include file="/WEB-INF/jsp/acc/common/requestAttributes.jspf" %>
