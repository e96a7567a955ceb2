<%-- Result "editPageACD". --%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %><% String pageTitle = "Edit door of all-in-one device"; %>
<%@ include file="/WEB-INF/jsp/acc/common/requestAttributes.jspf" %>
