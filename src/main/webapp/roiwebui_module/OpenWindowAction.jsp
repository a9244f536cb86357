<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="common/Text.jspf" %><%@ include file="common/Url.jspf" %>
<%@ page import="valdator.roiwebui.pagecontrol.actionforms.OpenWindowActionForm" %>
<%-- A function opening a browser window of its own (OpenWindowController, OpenWindowActionForm: url with the url
     parameters, size). --%>
<% OpenWindowActionForm form = (OpenWindowActionForm) request.getAttribute("OpenWindowActionForm");
   String url = form == null ? "" : pageUrl(request, form.getUrl(), form.getUrlParameters()); %>
<html><head><%@ include file="common/Head.jspf" %></head>
<body id="openWindow">
<p><a id="url" target="_blank" href="<%= html(url) %>"><%= html(text(request, form == null ? null : form.getTabText())) %></a></p>
<script type="text/javascript">window.open('<%= html(url) %>', '_blank', 'width=<%= form == null ? "" : html(form.getWindowWidth()) %>,height=<%= form == null ? "" : html(form.getWindowHeight()) %>,resizable=yes,scrollbars=yes');</script>
</body></html>
