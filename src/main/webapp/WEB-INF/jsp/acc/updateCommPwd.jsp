<%-- Result "updateCommPwd". --%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %><% String pageTitle = "Change communication password"; %>
<%@ include file="/WEB-INF/jsp/acc/common/requestAttributes.jspf" %>
