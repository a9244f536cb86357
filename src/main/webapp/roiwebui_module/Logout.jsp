<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="common/Text.jspf" %>
<%-- The session is not (or no longer) logged in; the Logout link of the portal ends it here: its session controller
     disconnected, the web session invalidated. --%>
<% valdator.roiwebui.common.RoiWebUILogin login = (valdator.roiwebui.common.RoiWebUILogin)
     valdator.webcomponents.common.WebSessionHelper.getSession(request).getAttribute(valdator.roiwebui.common.RoiWebUILogin.class.getName());
   if (login != null && login.getSessionController() != null) {
     try { login.disconnect(); } catch (Exception e) { }
   } %>
<html><head><title><%= text(request, "valdator.roiwebui.logout.Title") %></title><%@ include file="common/Head.jspf" %></head>
<body id="logout">
<p><%= text(request, "valdator.roiwebui.logout.SessionEnded") %></p>
<p><a target="_top" href="<%= request.getContextPath() %>/roiwebui_module/Login.jsp"><%= text(request, "valdator.roiwebui.login.Login") %></a></p>
</body></html>
<% session.invalidate(); %>
