<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/roiwebui_module/common/Text.jspf" %>
<%-- The form of the project time export (D4wProjectTimeExportAction) and report (D4wProjectTimeReportAction): the period
     (yyyyMMdd; empty: from the beginning, up to now) and the values the entries are filtered by (empty: all). --%>
<html><head><%@ include file="/roiwebui_module/common/Head.jspf" %></head>
<body id="projectTimeExport">
<form action="<%= request.getContextPath() %>/projecttime_module/d4wProjectTimeExportAction.do" method="post">
<% String[][] fields = { {"fromDate", "valdator.d4w.projecttimeexport.field.fromDate"}, {"toDate", "valdator.d4w.projecttimeexport.field.toDate"},
     {"status", "valdator.d4w.projecttimeexport.field.status"}, {"workClassification", "valdator.d4w.projecttimeexport.field.workClassification"},
     {"workman", "valdator.d4w.projecttimeexport.field.workman"}, {"workmanCompany", "valdator.d4w.projecttimeexport.field.workmanCompany"},
     {"customerName", "valdator.d4w.projecttimeexport.field.customerName"}, {"payScale", "valdator.d4w.projecttimeexport.field.payScale"},
     {"workSkill", "valdator.d4w.projecttimeexport.field.workSkill"}, {"projectName", "valdator.d4w.projecttimeexport.field.projectName"} };
   for (String[] fk : fields) { String f = fk[0]; %>
<p><label for="<%= f %>"><%= html(text(request, fk[1])) %></label><input type="text" name="<%= f %>" id="<%= f %>" value=""></p>
<% } %>
<p><input type="submit" id="export" value="<%= html(text(request, "valdator.d4w.projecttimeexport.Export")) %>">
<input type="submit" id="report" formaction="<%= request.getContextPath() %>/projecttime_module/d4wProjectTimeReportAction.do" value="<%= html(text(request, "valdator.d4w.projecttimeexport.Report")) %>"></p>
</form>
</body></html>
