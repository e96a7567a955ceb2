<%-- Result "updateRs485Addr". --%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %><% String pageTitle = "RS485 address"; %>
<%@ include file="/WEB-INF/jsp/acc/common/requestAttributes.jspf" %>
