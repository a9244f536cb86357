<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/roiwebui_module/common/Text.jspf" %><%@ include file="/roiwebui_module/common/FormView.jspf" %>
<%-- The project time report made (D4wProjectTimeReportAction): the form with the ticket of the report, and the viewer
     control the report is shown with. --%>
<html><head><%@ include file="/roiwebui_module/common/Head.jspf" %></head>
<body id="openReport"><%= properties(actionForm(request), 0) %>
<% for (java.util.Enumeration e = request.getAttributeNames(); e.hasMoreElements();) { String a = (String) e.nextElement();
     if (a.endsWith("Bean") && request.getAttribute(a) != null) { %><%= properties(request.getAttribute(a), 1) %><% } } %>
</body></html>
