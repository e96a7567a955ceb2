<%-- Result "person". --%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %><% String pageTitle = "Persons of the person limit"; %>
<%@ include file="/WEB-INF/jsp/acc/common/requestAttributes.jspf" %>
