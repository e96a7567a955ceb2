<%-- Result "normalOpenDoor". --%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %><% String pageTitle = "Set doors normally open"; %>
<%@ include file="/WEB-INF/jsp/acc/common/requestAttributes.jspf" %>
