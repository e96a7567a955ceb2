<%-- Result "enableDst". --%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %><% String pageTitle = "Enable daylight saving time"; %>
<%@ include file="/WEB-INF/jsp/acc/common/requestAttributes.jspf" %>
