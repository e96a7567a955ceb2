<%-- Result "updateIPCLinkServerIp". --%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %><% String pageTitle = "IPC link server IP"; %>
<%@ include file="/WEB-INF/jsp/acc/common/requestAttributes.jspf" %>
