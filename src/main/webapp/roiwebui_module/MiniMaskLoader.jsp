<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="common/Text.jspf" %><%@ include file="common/Url.jspf" %>
<%@ page import="valdator.roiwebui.pagecontrol.actionforms.MiniMaskLoaderActionForm" %>
<%-- A small mask over the portal (OpenMiniMaskController, MiniMaskLoaderActionForm): its title and the action (with
     the url parameters) in a frame of the given size. --%>
<% MiniMaskLoaderActionForm form = (MiniMaskLoaderActionForm) request.getAttribute("MiniMaskLoaderActionForm");
   String url = form == null ? "" : pageUrl(request, form.getAction(), form.getUrlParameters()); %>
<html><head><%@ include file="common/Head.jspf" %><%@ include file="common/Script.jspf" %></head>
<body id="miniMaskLoader">
<div><b id="windowDescription"><%= form == null ? "" : html(text(request, form.getWindowDescription())) %></b></div>
<iframe id="miniMask" name="miniMask" src="<%= html(url) %>" width="<%= form == null || form.getWindowWidth() == null ? "400" : html(form.getWindowWidth()) %>" height="<%= form == null || form.getWindowHeight() == null ? "300" : html(form.getWindowHeight()) %>" frameborder="0"></iframe>
</body></html>
