<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="common/Text.jspf" %><%@ include file="common/Url.jspf" %>
<%@ page import="valdator.roiwebui.pagecontrol.actionforms.BackgroundProcessLoaderActionForm" %>
<%-- A function running without a window of its own (BackgroundProcessLoaderActionForm of the page control): its
     message while the action (with the url parameters) runs in a hidden frame (its message boxes call
     this page's scripts). --%>
<% BackgroundProcessLoaderActionForm form = (BackgroundProcessLoaderActionForm) request.getAttribute("BackgroundProcessLoaderActionForm");
   String url = form == null ? "" : pageUrl(request, form.getAction(), form.getUrlParameters()); %>
<html><head><%@ include file="common/Head.jspf" %><%@ include file="common/Script.jspf" %></head>
<body id="backgroundProcessLoader">
<p id="message"><%= form == null ? "" : html(text(request, form.getMessage())) %></p>
<iframe id="process" name="process" src="<%= html(url) %>" width="100%" height="200" frameborder="0"></iframe>
</body></html>
