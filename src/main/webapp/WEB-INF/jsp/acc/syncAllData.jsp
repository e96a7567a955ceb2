<%-- Result "syncAllData". --%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %><% String pageTitle = "Synchronise all data to devices"; %>
<%@ include file="/WEB-INF/jsp/acc/common/requestAttributes.jspf" %>
