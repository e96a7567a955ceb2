<%-- Result "listAccOccupancy": the occupancy limits of the zones (the module menu's entry). --%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %><% String pageTitle = "Occupancy control"; %>
<%@ include file="/WEB-INF/jsp/acc/common/requestAttributes.jspf" %>
