<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="../common/Text.jspf" %>
<%@ page import="valdator.reporting.actionforms.JREditActionForm, valdator.reporting.beans.ReportViewerControlBean" %>
<%-- The report viewer (JREditAction): the report of the ticket from JRViewerServlet in a frame, the views the
     ticket offers (html edit, pdf, rtf, save), and the edit dialog for a field or an editable parameter of the
     report (the pens in the html report call editField / editParam of this page). --%>
<% JREditActionForm form = (JREditActionForm) request.getAttribute("JREditActionForm");
   ReportViewerControlBean control = form != null ? form.getControlBean() : null;
   String action = request.getContextPath() + "/roiwebui_module/jrEditAction.do?reportTicket=" + (form != null ? java.net.URLEncoder.encode(form.getReportTicket(), "UTF-8") : ""); %>
<html><head><%@ include file="../common/Head.jspf" %>
<script type="text/javascript">
  function go(params) { document.location.href = "<%= action %>" + params; }
  function editField(name) { go("&type=html&edit=true&editAction=loadField&fieldName=" + encodeURIComponent(name)); }
  function editParam(name) { go("&type=html&edit=true&editAction=loadParam&fieldName=" + encodeURIComponent(name)); }
</script></head>
<body id="jrEdit">
<% if (form != null) { %>
<div class="menu">
<% if (control != null && control.getHasHtmlEdit()) { %><a id="html" href="javascript:go('&type=html&edit=true')">HTML</a><% } %>
<% if (control != null && control.getHasPdfView()) { %><a id="pdf" href="javascript:go('&type=pdf&edit=true')">PDF</a><% } %>
<% if (control != null && control.getHasRtfView()) { %><a id="rtf" href="javascript:go('&type=rtf&edit=true')">RTF</a><% } %>
<% if (control != null && control.getHasSave()) { %><a id="save" href="javascript:go('&type=html&edit=true&editAction=save')">Save</a><% } %>
<% if (form.getSaved()) { %><span id="saved">saved</span><% } %>
</div>
<% if ("false".equals(form.getLoadContent()) && form.getFieldType() != null) { %>
<form id="editForm" method="post" action="<%= action %>">
  <input type="hidden" name="type" value="html"><input type="hidden" name="edit" value="true">
  <input type="hidden" name="editAction" value="<%= "param".equals(form.getFieldType()) ? "editParam" : "editField" %>">
  <input type="hidden" name="fieldName" value="<%= html(form.getFieldName()) %>">
  <label><%= html(form.getFieldName()) %></label><input type="text" name="newValue" value="<%= html(form.getNewValue()) %>">
  <input type="submit" value="OK">
</form>
<% } %>
<% if (form.getNewWindow()) { %>
<a id="report" target="_blank" href="<%= request.getContextPath() + form.getServletUrl() %>"><%= html(form.getType()) %></a>
<% } else if ("true".equals(form.getLoadContent())) { %>
<iframe id="report" src="<%= request.getContextPath() + form.getServletUrl() %>" width="100%" height="600" frameborder="0"></iframe>
<% } %>
<% } %>
</body></html>
