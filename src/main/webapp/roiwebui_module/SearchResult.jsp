<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="common/Text.jspf" %><%@ include file="common/FormView.jspf" %>
<%-- The hits of a search action of the masks (ACLs, users and groups, objects, paths, mail addresses): the action's form and its result list. --%>
<html><head><%@ include file="common/Head.jspf" %></head>
<body id="searchResult"><%= properties(actionForm(request), 0) %></body></html>
