<%-- Result "setDevIOState". --%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %><% String pageTitle = "Reader I/O state"; %>
<%@ include file="/WEB-INF/jsp/acc/common/requestAttributes.jspf" %>
