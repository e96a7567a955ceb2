<%-- Result "disableDst". --%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %><% String pageTitle = "Disable daylight saving time"; %>
<%@ include file="/WEB-INF/jsp/acc/common/requestAttributes.jspf" %>
