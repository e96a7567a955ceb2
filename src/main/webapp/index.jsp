<%-- Welcome file of "/": the start page is the module menu. --%><% response.sendRedirect("moduleMenu.action"); %>
