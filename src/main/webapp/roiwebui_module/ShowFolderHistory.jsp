<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="common/Text.jspf" %><%@ include file="common/FormView.jspf" %>
<%-- The history of a folder (ShowFolderHistoryActionForm). --%>
<html><head><%@ include file="common/Head.jspf" %></head>
<body id="showFolderHistory"><%= properties(actionForm(request), 0) %></body></html>
