<%-- Result "lastTransactions". --%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %><% String pageTitle = "Latest events"; %>
<%@ include file="/WEB-INF/jsp/acc/common/requestAttributes.jspf" %>
