<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="common/Text.jspf" %><%@ include file="common/Url.jspf" %>
<%@ page import="valdator.roiwebui.pagecontrol.actionforms.TabLoaderActionForm" %>
<%-- A tab of the portal's window (TabLoaderActionForm of the page control): its title and the page it loads
     (subPage with the url parameters). --%>
<% TabLoaderActionForm form = (TabLoaderActionForm) request.getAttribute("TabLoaderActionForm");
   String url = form == null ? "" : pageUrl(request, form.getSubPage(), form.getUrlParameters());
   String title = form == null ? "" : text(request, form.getTabText());
   String desc = form == null || form.getWindowDescription() == null ? "" : form.getWindowDescription();
   if (desc.indexOf("||") != -1) desc = java.net.URLDecoder.decode(desc.substring(desc.indexOf("||") + 2), "UTF-8"); else desc = ""; %>
<html><head><title><%= html(title) %></title><%@ include file="common/Head.jspf" %><%@ include file="common/Script.jspf" %></head>
<body id="tabLoader">
<div><b id="tabText"><%= html(title) %></b> <span id="windowDescription"><%= html(desc) %></span></div>
<% if (form != null && form.getQuickActionSet() != null && form.getQuickActionSet().length() > 0) { %>
<iframe name="windowControlBar" src="<%= request.getContextPath() %>/roiwebui_module/portalWindowControlBarLoadAction.do?quickActionSet=<%= java.net.URLEncoder.encode(form.getQuickActionSet(), "UTF-8") %>&objectIds=<%= html(form.getObjectIds()) %>&folderId=<%= html(form.getFolderId()) %>" width="100%" height="30" frameborder="0"></iframe>
<% } %>
<iframe id="subPage" name="subPage" src="<%= html(url) %>" width="<%= form == null || form.getWindowWidth() == null ? "100%" : html(form.getWindowWidth()) %>" height="<%= form == null || form.getWindowHeight() == null ? "500" : html(form.getWindowHeight()) %>" frameborder="0"></iframe>
</body></html>
