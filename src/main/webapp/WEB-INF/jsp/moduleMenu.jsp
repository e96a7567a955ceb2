<%-- Result of moduleMenu: the start page, every module's menu entries as links to their actions. --%><%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" %><%@ page import="java.util.Map,com.google.common.collect.Multimap,org.apache.commons.lang.StringEscapeUtils" %><%
    Multimap<String, String> menus = (Multimap<String, String>) request.getAttribute("moduleMenus");
%><!DOCTYPE html>
<html>
<head>
<meta charset="UTF-8">
<title>Modules</title>
</head>
<body>
<h1>Modules</h1>
<ul id="moduleMenus">
<%
    for (Map.Entry<String, String> entry : menus.entries()) {
        String action = StringEscapeUtils.escapeHtml(entry.getValue());
%><li><%= StringEscapeUtils.escapeHtml(entry.getKey()) %>: <a href="<%= action %>"><%= action %></a></li>
<%
    }
%></ul>
</body>
</html>
