<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/roiwebui_module/common/Text.jspf" %>
<%-- The form of the project time export (D4wProjectTimeExportAction): the period (dd.MM.yyyy; empty: from the
     beginning, up to now) and the values the entries are filtered by (empty: all). --%>
<html><head><%@ include file="/roiwebui_module/common/Head.jspf" %></head>
<body id="projectTimeExport">
<form action="<%= request.getContextPath() %>/projecttime_module/d4wProjectTimeExportAction.do" method="post">
<% for (String f : new String[] {"fromDate", "toDate", "status", "workClassification", "workman", "workmanCompany", "customerName", "payScale", "workSkill", "projectName"}) { %>
<p><label for="<%= f %>"><%= html(text(request, "valdator.d4w.projecttimeexport.field." + f)) %></label><input type="text" name="<%= f %>" id="<%= f %>" value=""></p>
<% } %>
<p><input type="submit" id="export" value="<%= html(text(request, "valdator.d4w.projecttimeexport.Export")) %>"></p>
</form>
</body></html>
