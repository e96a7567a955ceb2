<%-- Result "updateNetConnectMode". --%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %><% String pageTitle = "Network connection mode"; %>
<%@ include file="/WEB-INF/jsp/acc/common/requestAttributes.jspf" %>
