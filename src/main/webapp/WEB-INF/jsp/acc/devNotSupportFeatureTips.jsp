<%-- Result "devNotSupportFeatureTips". --%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %><% String pageTitle = "Function not available on this device"; %>
<%@ include file="/WEB-INF/jsp/acc/common/requestAttributes.jspf" %>
