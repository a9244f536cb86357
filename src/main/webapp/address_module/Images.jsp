<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/roiwebui_module/common/Text.jspf" %><%@ include file="/roiwebui_module/common/FormView.jspf" %>
<%-- The images of an address after an upload (D4wAddressImageUploadAction): the form. --%>
<html><head><%@ include file="/roiwebui_module/common/Head.jspf" %></head>
<body id="Images"><%= properties(actionForm(request), 0) %>
<% for (String a : new String[] {"FormLetterFinishedBean", "CloseTabInfoBean"}) if (request.getAttribute(a) != null) { %><%= properties(request.getAttribute(a), 1) %><% } %>
</body></html>
