<%-- Result "configMasterSlave". --%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %><% String pageTitle = "Master/slave configuration"; %>
<%@ include file="/WEB-INF/jsp/acc/common/requestAttributes.jspf" %>
