<%-- Result "issueParam". --%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %><% String pageTitle = "Device parameters to send"; %>
<%@ include file="/WEB-INF/jsp/acc/common/requestAttributes.jspf" %>
