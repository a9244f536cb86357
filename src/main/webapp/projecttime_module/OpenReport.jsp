<%@ page contentType="text/html; charset=UTF-8" %><%@ page import="valdator.desk4web.projecttime.editmasks.d4wprojecttimeexport.actionforms.D4wProjectTimeReportActionForm" %>
<%-- The project time report made (D4wProjectTimeReportAction): opens the report viewer (jrEditAction) with the ticket of
     the report. --%>
<% D4wProjectTimeReportActionForm form = (D4wProjectTimeReportActionForm) request.getAttribute("D4wProjectTimeReportActionForm");
   response.sendRedirect(request.getContextPath() + "/roiwebui_module/jrEditAction.do?reportTicket=" + java.net.URLEncoder.encode(form.getReportTicket(), "UTF-8")); %>
