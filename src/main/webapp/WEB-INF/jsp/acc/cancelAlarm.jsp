<%-- Result "cancelAlarm". --%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %><% String pageTitle = "Cancel alarms"; %>
<%@ include file="/WEB-INF/jsp/acc/common/requestAttributes.jspf" %>
