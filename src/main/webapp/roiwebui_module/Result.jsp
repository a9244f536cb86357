<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="common/Text.jspf" %><%@ include file="common/FormView.jspf" %>
<%-- The result of an action answering a page's script (the action's form, e.g. IsConnectedActionForm, CheckFileExistanceActionForm): its properties. --%>
<html><head><%@ include file="common/Head.jspf" %></head>
<body id="result"><%= properties(actionForm(request), 0) %></body></html>
