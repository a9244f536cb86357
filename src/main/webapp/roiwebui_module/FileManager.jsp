<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="common/Text.jspf" %>
<%@ page import="valdator.roiwebui.list.actionforms.DefaultFileManagerActionForm" %>
<%-- The file manager (DefaultFileManagerActionForm): the tree of the start folder beside the list of the folder
     open (listLoadAction with folder, start folder and chain). --%>
<% DefaultFileManagerActionForm form = (DefaultFileManagerActionForm) request.getAttribute("DefaultFileManagerActionForm");
   String m = request.getContextPath() + "/roiwebui_module/";
   String q = form == null ? "" : "startFolderId=" + html(form.getStartFolderId()) + "&chainId=" + html(form.getChainId()) + html(form.getDisplayIdentifierString());
   String folderId = form == null || form.getFolderId() == null ? (form == null ? "" : form.getStartFolderId()) : form.getFolderId(); %>
<html><head><%@ include file="common/Head.jspf" %></head>
<body id="fileManager">
<table width="100%"><tr>
  <td valign="top" width="220"><iframe name="tree" src="<%= m %>defaultTreeLoadAction.do?id=<%= html(folderId) %>&<%= q %>" width="220" height="560" frameborder="0"></iframe></td>
  <td valign="top"><iframe id="list" name="list" src="<%= form == null ? "" : request.getContextPath() + form.getListLoadAction() %>?folderId=<%= html(folderId) %>&<%= q %>" width="100%" height="560" frameborder="0"></iframe></td>
</tr></table>
</body></html>
