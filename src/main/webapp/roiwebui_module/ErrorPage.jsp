<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="common/Text.jspf" %>
<%-- An error of an action (WebHelper.generateErrorPage: ErrorKey, ErrorCode, ErrorMessage, StackTrace). --%>
<html><head><title><%= text(request, "valdator.roiwebui.messagebox.Error") %></title><%@ include file="common/Head.jspf" %></head>
<body id="errorPage">
<h3 class="error"><%= text(request, "valdator.roiwebui.messagebox.Error") %></h3>
<% if (request.getAttribute("ErrorKey") != null) { %><p id="errorKey"><%= html(text(request, (String) request.getAttribute("ErrorKey"))) %> (<%= html(request.getAttribute("ErrorCode")) %>)</p><% } %>
<p id="errorMessage"><%= html(request.getAttribute("ErrorMessage")) %></p>
<% if (request.getAttribute("StackTrace") != null) { %><details><summary>Details</summary><p><%= request.getAttribute("StackTrace") %></p></details><% } %>
</body></html>
