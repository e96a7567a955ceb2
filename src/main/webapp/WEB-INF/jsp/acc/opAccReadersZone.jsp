<%-- Result "opAccReadersZone". --%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %><% String pageTitle = "Readers of the zone"; %>
<%@ include file="/WEB-INF/jsp/acc/common/requestAttributes.jspf" %>
