<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/roiwebui_module/common/Text.jspf" %><%@ include file="/roiwebui_module/common/FormView.jspf" %>
<%-- The folders of an address book an address can be added to (D4wAddressBookFolderBuildAction): the form and its result. --%>
<html><head><%@ include file="/roiwebui_module/common/Head.jspf" %></head>
<body id="AddressBookFolders"><%= properties(actionForm(request), 0) %>
<% for (String a : new String[] {"FormLetterFinishedBean", "CloseTabInfoBean"}) if (request.getAttribute(a) != null) { %><%= properties(request.getAttribute(a), 1) %><% } %>
</body></html>
