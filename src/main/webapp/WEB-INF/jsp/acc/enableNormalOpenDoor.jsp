<%-- Result "enableNormalOpenDoor". --%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %><% String pageTitle = "Enable the normally open time zone"; %>
<%@ include file="/WEB-INF/jsp/acc/common/requestAttributes.jspf" %>
