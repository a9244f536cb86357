<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="common/Text.jspf" %>
<%@ page import="valdator.roiwebui.pagecontrol.actionforms.OpenRemoteDocumentActionForm" %>
<%-- A document of another server opened (OpenRemoteDocumentController, OpenRemoteDocumentActionForm): loaded through
     RoiRemoteDownloadServlet (/remotefiles) with the server, the path or id, the name and how to show it. --%>
<% OpenRemoteDocumentActionForm form = (OpenRemoteDocumentActionForm) request.getAttribute("OpenRemoteDocumentActionForm");
   String url = "";
   if (form != null) {
     url = request.getContextPath() + "/remotefiles/" + java.net.URLEncoder.encode(form.getNameOrId(), "UTF-8").replace("+", "%20")
         + "?remoteServer=" + java.net.URLEncoder.encode(String.valueOf(form.getRemoteServer()), "UTF-8")
         + "&pathOrId=" + java.net.URLEncoder.encode(form.getPathOrId(), "UTF-8")
         + "&nameOrId=" + java.net.URLEncoder.encode(form.getNameOrId(), "UTF-8")
         + (form.getShowAs() == null ? "" : "&showAs=" + java.net.URLEncoder.encode(form.getShowAs(), "UTF-8"));
   } %>
<html><head><title><%= form == null ? "" : html(form.getNameOrId()) %></title><%@ include file="common/Head.jspf" %></head>
<body id="openRemoteDocument">
<p><a id="document" href="<%= html(url) %>"><%= form == null ? "" : html(form.getNameOrId()) %></a></p>
<script type="text/javascript">window.location.href = '<%= html(url) %>';</script>
</body></html>
