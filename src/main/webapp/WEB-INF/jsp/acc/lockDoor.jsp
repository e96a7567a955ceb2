<%-- Result "lockDoor". --%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %><% String pageTitle = "Lock doors"; %>
<%@ include file="/WEB-INF/jsp/acc/common/requestAttributes.jspf" %>
