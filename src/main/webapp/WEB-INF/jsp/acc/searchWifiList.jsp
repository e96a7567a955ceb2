<%-- Result "searchWifiList". --%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %><% String pageTitle = "Wi-Fi networks"; %>
<%@ include file="/WEB-INF/jsp/acc/common/requestAttributes.jspf" %>
