<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="common/Text.jspf" %><%@ include file="common/FormView.jspf" %>
<%-- The upload manager (UploadManagerActionForm): the files to upload into the folder. --%>
<html><head><%@ include file="common/Head.jspf" %></head>
<body id="uploadManager"><%= properties(actionForm(request), 0) %></body></html>
