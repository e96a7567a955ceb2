<%-- Result "readUserInfo". --%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %><% String pageTitle = "Read person data from devices"; %>
<%@ include file="/WEB-INF/jsp/acc/common/requestAttributes.jspf" %>
