<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="common/Text.jspf" %>
<%@ page import="valdator.roiwebui.tree.actionforms.DefaultTreeActionForm" %>
<%-- The folder tree (DefaultTreeActionForm.html, made by the tree factory); reloadList makes the list beside it
     show the folder opened. --%>
<% DefaultTreeActionForm form = (DefaultTreeActionForm) request.getAttribute("DefaultTreeActionForm"); %>
<% String m = request.getContextPath() + "/roiwebui_module/"; %>
<html><head><%@ include file="common/Head.jspf" %>
<script type="text/javascript">
  /* the tree factory's links: a node opens or closes (the tree again with that node), a folder opens its list beside the tree */
  function openCloseTree(chainId) {
    window.location.href = '<%= m %>defaultTreeLoadAction.do?startFolderId=<%= form == null ? "" : html(form.getStartFolderId()) %>&chainId=<%= form == null ? "" : html(form.getChainId()) %>&openNodeId=' + chainId + '<%= form == null ? "" : html(form.getDisplayIdentifierString()) %>';
  }
  function treeClickFromTree(a, b, objectId, startFolderId, chainId, reload) {
    var url = '<%= m %>listSelectAction.do?folderId=' + objectId + '&startFolderId=' + startFolderId + '&chainId=' + chainId + '<%= form == null ? "" : html(form.getDisplayIdentifierString()) %>';
    if (window.parent.frames['list']) window.parent.frames['list'].location.href = url; else window.location.href = url;
  }
</script></head>
<body id="tree">
<div id="treeHtml"><%= form == null || form.getHtml() == null ? "" : form.getHtml() %></div>
<% if (form != null && form.getReloadList()) { %>
<script type="text/javascript">if (window.parent.frames['list']) window.parent.frames['list'].location.href = '<%= request.getContextPath() %>/roiwebui_module/listSelectAction.do?folderId=<%= html(form.getRealObjectId()) %>&startFolderId=<%= html(form.getStartFolderId()) %>&chainId=<%= html(form.getChainId()) %><%= html(form.getDisplayIdentifierString()) %>';</script>
<% } %>
</body></html>
