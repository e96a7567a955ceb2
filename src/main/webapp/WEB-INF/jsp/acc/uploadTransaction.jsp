<%-- Result "uploadTransaction". --%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %><% String pageTitle = "Get events from devices"; %>
<%@ include file="/WEB-INF/jsp/acc/common/requestAttributes.jspf" %>
