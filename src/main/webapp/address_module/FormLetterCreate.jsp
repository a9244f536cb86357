<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/roiwebui_module/common/Text.jspf" %><%@ include file="/roiwebui_module/common/FormView.jspf" %>
<%-- One step of a form letter run (D4wAddressFormLetterCreateAction): the form with the number and name of the address done next. --%>
<html><head><%@ include file="/roiwebui_module/common/Head.jspf" %></head>
<body id="FormLetterCreate"><%= properties(actionForm(request), 0) %>
<% for (String a : new String[] {"FormLetterFinishedBean", "CloseTabInfoBean"}) if (request.getAttribute(a) != null) { %><%= properties(request.getAttribute(a), 1) %><% } %>
</body></html>
