<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="common/Text.jspf" %><%@ include file="common/FormView.jspf" %>
<%@ page import="valdator.roiwebui.actionforms.DownloadManagerActionForm, valdator.roiwebui.common.DownloadManagerEntryBean" %>
<%-- The download manager (DownloadManagerActionForm): the objects to download, each a link to its url, with its size in KiB. --%>
<% DownloadManagerActionForm form = (DownloadManagerActionForm) actionForm(request); %>
<html><head><%@ include file="common/Head.jspf" %></head>
<body id="downloadManager">
<table class="list" id="files">
<% if (form != null && form.getFiles() != null) for (Object o : form.getFiles()) { DownloadManagerEntryBean e = (DownloadManagerEntryBean) o; %>
<tr><td><a class="file" href="<%= html(e.getUrl()) %>"><%= html(e.getName()) %></a></td><td><%= html(e.getSize()) %></td></tr>
<% } %>
</table>
</body></html>
