<%-- Result "addPerson". --%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %><% String pageTitle = "Add persons"; %>
<%@ include file="/WEB-INF/jsp/acc/common/requestAttributes.jspf" %>
