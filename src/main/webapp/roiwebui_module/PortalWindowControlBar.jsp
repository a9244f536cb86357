<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="common/Text.jspf" %>
<%@ page import="java.util.*, valdator.roiwebui.portal.actionforms.*" %>
<%-- The quick actions of a window (PortalWindowControlBarActionForm.quickActions, QuickActionBean): each runs its
     action (a script of the page: executeParameter, reloadWindow) on the window's folder and objects. --%>
<% PortalWindowControlBarActionForm form = (PortalWindowControlBarActionForm) request.getAttribute("PortalWindowControlBarActionForm");
   List actions = form == null || form.getQuickActions() == null ? new ArrayList() : form.getQuickActions(); %>
<html><head><%@ include file="common/Head.jspf" %><%@ include file="common/Script.jspf" %>
<script type="text/javascript">
  var folderId = '<%= form == null ? "" : html(form.getFolderId()) %>', objectIds = '<%= form == null ? "" : html(form.getObjectIds()) %>';
  var parameter = executeParameter;
  executeParameter = function(pi) { parameter(pi, folderId, objectIds); };
</script></head>
<body id="portalWindowControlBar" class="menu">
<% for (Object o : actions) { QuickActionBean a = (QuickActionBean) o; %>
<a class="<%= a.getNoAccess() ? "inactive" : "" %>" href="<%= a.getNoAccess() ? "#" : html(a.getAction()) %>" title="<%= html(text(request, a.getHintText())) %>"><%= html(text(request, a.getHintText())) %></a>
<% } %>
<% if (form != null && form.getHintText() != null) { %><span id="hintText"><%= html(text(request, form.getHintText())) %></span><% } %>
</body></html>
