<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/roiwebui_module/common/Text.jspf" %><%@ include file="/roiwebui_module/common/FormView.jspf" %>
<%-- The mail to a mailing list (D4wAddressMailToMailingListAction): the address the list is reached at (mailingList). --%>
<html><head><%@ include file="/roiwebui_module/common/Head.jspf" %></head>
<body id="MailToMailingList"><%= properties(actionForm(request), 0) %>
<% for (String a : new String[] {"FormLetterFinishedBean", "CloseTabInfoBean"}) if (request.getAttribute(a) != null) { %><%= properties(request.getAttribute(a), 1) %><% } %>
</body></html>
