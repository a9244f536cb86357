<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="common/Text.jspf" %>
<%@ page import="valdator.roiwebui.tree.actionforms.DefaultTreeActionForm" %>
<%-- The folder tree (DefaultTreeActionForm.html, made by the tree factory); reloadList makes the list beside it
     show the folder opened. --%>
<% DefaultTreeActionForm form = (DefaultTreeActionForm) request.getAttribute("DefaultTreeActionForm"); %>
<html><head><%@ include file="common/Head.jspf" %></head>
<body id="tree">
<div id="treeHtml"><%= form == null || form.getHtml() == null ? "" : form.getHtml() %></div>
<% if (form != null && form.getReloadList()) { %>
<script type="text/javascript">if (window.parent.frames['list']) window.parent.frames['list'].location.href = '<%= request.getContextPath() %>/roiwebui_module/listSelectAction.do?folderId=<%= html(form.getRealObjectId()) %>&startFolderId=<%= html(form.getStartFolderId()) %>&chainId=<%= html(form.getChainId()) %><%= html(form.getDisplayIdentifierString()) %>';</script>
<% } %>
</body></html>
