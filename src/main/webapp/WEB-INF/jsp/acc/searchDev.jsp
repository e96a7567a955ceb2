<%-- Result "searchDev". --%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %><% String pageTitle = "Edit door (device search)"; %>
<%@ include file="/WEB-INF/jsp/acc/common/requestAttributes.jspf" %>
