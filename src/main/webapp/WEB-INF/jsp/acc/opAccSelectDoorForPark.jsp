<%-- Result "opAccSelectDoorForPark". --%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %><% String pageTitle = "Select doors for parking"; %>
<%@ include file="/WEB-INF/jsp/acc/common/requestAttributes.jspf" %>
