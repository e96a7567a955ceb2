<%-- Result "updateRs485Addr". --%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %><% String pageTitle = "RS485 address"; %>
<%@ page import="com.zk.acc.entity.AccDevice,com.zk.acc.web.AccDeviceAction" %><%
    // the device's RS485 parameters (port, address, baud rate), shown with the request attributes
    request.setAttribute("rs485Param", ((AccDeviceAction) com.opensymphony.xwork2.ActionContext.getContext().getActionInvocation().getAction())
            .getDevRS485Param(((AccDevice) request.getAttribute("accDev")).getId(), request));
%>
<%@ include file="/WEB-INF/jsp/acc/common/requestAttributes.jspf" %>
