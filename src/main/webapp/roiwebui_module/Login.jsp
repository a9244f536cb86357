<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="common/Text.jspf" %>
<%-- The login (action login.do, LoginActionForm); tells a wrong login (WrongLogin) or a locked user (IsLocked). --%>
<html><head><title><%= text(request, "valdator.roiwebui.login.Title") %></title><%@ include file="common/Head.jspf" %></head>
<body>
<h2><%= text(request, "valdator.roiwebui.login.Title") %></h2>
<% if ("true".equals(session.getAttribute("WrongLogin"))) { session.removeAttribute("WrongLogin"); %>
<p class="error" id="wrongLogin"><%= text(request, "valdator.roiwebui.login.WrongLogin") %></p>
<% } %>
<% if ("true".equals(session.getAttribute("IsLocked"))) { session.removeAttribute("IsLocked"); %>
<p class="error" id="isLocked"><%= text(request, "valdator.roiwebui.login.IsLocked") %></p>
<% } %>
<form method="post" action="<%= request.getContextPath() %>/roiwebui_module/login.do" id="loginForm">
  <p><label for="userName"><%= text(request, "valdator.roiwebui.login.UserName") %></label> <input type="text" name="userName" id="userName"></p>
  <p><label for="passWord"><%= text(request, "valdator.roiwebui.login.PassWord") %></label> <input type="password" name="passWord" id="passWord"></p>
<% if (request.getParameter("nextAction") != null) { // the external login (checkLoginExternal.do): the function to run after it %>
  <input type="hidden" name="loginExternal" value="true"><input type="hidden" name="nextAction" value="<%= html(request.getParameter("nextAction")) %>"><input type="hidden" name="additionalParam" value="<%= html(request.getParameter("additionalParam")) %>">
<% } %>
  <p><input type="submit" value="<%= text(request, "valdator.roiwebui.login.Login") %>"></p>
</form>
</body></html>
