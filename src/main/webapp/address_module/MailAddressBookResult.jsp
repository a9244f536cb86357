<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/roiwebui_module/common/Text.jspf" %><%@ include file="/roiwebui_module/common/FormView.jspf" %>
<%-- The addresses the address book search of the mail mask found (D4wAddressMailAddressBookSearchAction): the form and its result. --%>
<html><head><%@ include file="/roiwebui_module/common/Head.jspf" %></head>
<body id="MailAddressBookResult"><%= properties(actionForm(request), 0) %>
<% for (String a : new String[] {"FormLetterFinishedBean", "CloseTabInfoBean"}) if (request.getAttribute(a) != null) { %><%= properties(request.getAttribute(a), 1) %><% } %>
</body></html>
