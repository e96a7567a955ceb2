<%-- Result "updateServerIPAndPort". --%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %><% String pageTitle = "Server IP and port"; %>
<%@ include file="/WEB-INF/jsp/acc/common/requestAttributes.jspf" %>
