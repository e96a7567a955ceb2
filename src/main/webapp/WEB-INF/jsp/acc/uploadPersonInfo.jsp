<%-- Result "uploadPersonInfo". --%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %><% String pageTitle = "Get person data from devices"; %>
<%@ include file="/WEB-INF/jsp/acc/common/requestAttributes.jspf" %>
