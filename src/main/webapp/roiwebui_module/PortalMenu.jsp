<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="common/Text.jspf" %>
<%@ page import="java.util.*, valdator.roiwebui.portal.actionforms.PortalMenuActionForm, valdator.roiwebui.portal.common.*" %>
<%-- The portal menu (PortalMenuActionForm, in the session): its sections, the entries of the section open; an
     entry runs its parameter identifier in the portal's window. --%>
<% String m = request.getContextPath() + "/roiwebui_module/";
   PortalMenuActionForm form = (PortalMenuActionForm) session.getAttribute("PortalMenuActionForm");
   List main = form == null || form.getMainMenuList() == null ? new ArrayList() : form.getMainMenuList(); %>
<html><head><%@ include file="common/Head.jspf" %></head>
<body id="portalMenu">
<% for (Object o : main) { PortalMenuMainEntryBean section = (PortalMenuMainEntryBean) o; %>
<div class="section"><a href="<%= m %>portalMenuLoadAction.do?actualMenuId=<%= section.getId() %>"><b><%= html(text(request, section.getMenuTextKey())) %></b></a>
<% if (section.getSelected() || (form.getActualMainMenuEntry() == section && form.getActualMenuId() == 0)) {
     List sub = section.getSubMenuEntries() == null ? new ArrayList() : section.getSubMenuEntries(); %>
<ul>
<% for (Object s : sub) { PortalMenuEntryBean entry = (PortalMenuEntryBean) s; %>
  <li><a class="entry" target="portalMain" href="<%= m %>executeAction.do?parameterIdentifier=<%= java.net.URLEncoder.encode(entry.getParameterIdentifier(), "UTF-8") %>"><%= html(text(request, entry.getMenuTextKey())) %></a></li>
<% } %>
</ul>
<% } %>
</div>
<% } %>
</body></html>
