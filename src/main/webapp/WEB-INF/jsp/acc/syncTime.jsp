<%-- Result "syncTime". --%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %><% String pageTitle = "Synchronise device time"; %>
<%@ include file="/WEB-INF/jsp/acc/common/requestAttributes.jspf" %>
