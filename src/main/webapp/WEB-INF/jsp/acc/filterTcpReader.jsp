<%-- Result "filterTcpReader". --%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %><% String pageTitle = "Network readers"; %>
<%@ include file="/WEB-INF/jsp/acc/common/requestAttributes.jspf" %>
