<%-- Result "issueBGVerifyParam". --%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %><% String pageTitle = "Background verification parameters"; %>
<%@ include file="/WEB-INF/jsp/acc/common/requestAttributes.jspf" %>
