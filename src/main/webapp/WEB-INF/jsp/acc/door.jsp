<%-- Result "door". --%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %><% String pageTitle = "Doors of the access level"; %>
<%@ include file="/WEB-INF/jsp/acc/common/requestAttributes.jspf" %>
