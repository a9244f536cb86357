<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="common/Text.jspf" %><%@ include file="common/FormView.jspf" %>
<%-- The end of a function whose window closes (a CloseTabInfoBean in the request - editmasks.beans' of the save actions,
     viewmasks.beans' of RestoreDeletedObjectsAction): which tab to close and whether the portal's window is reloaded; the query of a search mask
     (SearchQuery) opens its result list. --%>
<% Object info = request.getAttribute("CloseTabInfoBean");
   boolean refresh = false; Object tab = null;
   if (info != null) {
     refresh = Boolean.TRUE.equals(info.getClass().getMethod("getRefresh").invoke(info));
     tab = info.getClass().getMethod("getPortalTabNumber").invoke(info);
   } %>
<html><head><%@ include file="common/Head.jspf" %><%@ include file="common/Script.jspf" %></head>
<body id="closeTab">
<p id="done"><%= text(request, "valdator.roiwebui.closetab.Done") %></p>
<% if (info != null) { %><%= properties(info, 0) %>
<% if (request.getAttribute("SearchQuery") != null) { %><script type="text/javascript">window.location.href = '<%= request.getContextPath() %>/roiwebui_module/searchListLoadAction.do?areaName=Search&query=<%= java.net.URLEncoder.encode((String) request.getAttribute("SearchQuery"), "UTF-8") %>';</script>
<% } else if (refresh) { %><script type="text/javascript">reloadSpecifiedTab('<%= html(tab) %>');</script><% } %>
<% } %>
</body></html>
