<%-- Result "editPageLock". --%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %><% String pageTitle = "Edit wireless lock door"; %>
<%@ include file="/WEB-INF/jsp/acc/common/requestAttributes.jspf" %>
