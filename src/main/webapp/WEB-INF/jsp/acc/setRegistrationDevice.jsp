<%-- Result "setRegistrationDevice". --%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %><% String pageTitle = "Set registration device"; %>
<%@ include file="/WEB-INF/jsp/acc/common/requestAttributes.jspf" %>
