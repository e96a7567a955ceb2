<%-- Result "opAccSelectDoor". --%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %><% String pageTitle = "Select doors"; %>
<%@ include file="/WEB-INF/jsp/acc/common/requestAttributes.jspf" %>
