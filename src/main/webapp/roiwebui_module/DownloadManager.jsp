<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="common/Text.jspf" %><%@ include file="common/FormView.jspf" %>
<%-- The download manager (DownloadManagerActionForm): the objects to download. --%>
<html><head><%@ include file="common/Head.jspf" %></head>
<body id="downloadManager"><%= properties(actionForm(request), 0) %></body></html>
