<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="common/Text.jspf" %><%@ include file="common/Url.jspf" %>
<%@ page import="valdator.roiwebui.pagecontrol.actionforms.OpenDocumentActionForm" %>
<%-- A document opened (OpenDocumentController, OpenDocumentActionForm): its download URL (as PDF if viewAsPdf) in the
     window's frame, or the browser loads it directly. --%>
<% OpenDocumentActionForm form = (OpenDocumentActionForm) request.getAttribute("OpenDocumentActionForm");
   String docPage = form == null ? null : form.getUrl();
   if (form != null && docPage == null && form.getObjectId() != null)
     docPage = "/files/" + java.net.URLEncoder.encode(form.getName() == null ? form.getObjectId() : form.getName(), "UTF-8").replace("+", "%20") + "/:" + form.getObjectId();
   String url = form == null ? "" : pageUrl(request, docPage, form.getViewAsPdf() ? "?pdfView=true" : null);
   String fullPath = form == null || form.getFullPath() == null ? "" : form.getFullPath();
   if (fullPath.startsWith("||")) fullPath = java.net.URLDecoder.decode(fullPath.substring(2), "UTF-8"); %>
<html><head><title><%= form == null ? "" : html(form.getName()) %></title><%@ include file="common/Head.jspf" %></head>
<body id="openDocument">
<p id="fullPath"><%= html(fullPath) %></p>
<% if (form != null && form.getUseViewFrame()) { %>
<iframe id="document" src="<%= html(url) %>" width="100%" height="600" frameborder="0"></iframe>
<% } else { %>
<p><a id="document" href="<%= html(url) %>"><%= form == null ? "" : html(form.getName()) %></a></p>
<script type="text/javascript">window.location.href = '<%= html(url) %>';</script>
<% } %>
</body></html>
