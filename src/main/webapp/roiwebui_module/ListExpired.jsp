<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="common/Text.jspf" %>
<%-- The list a sort or navigation refers to is no longer in the session (ListSortAction, ListNavigationAction). --%>
<html><head><%@ include file="common/Head.jspf" %></head>
<body id="listExpired"><p class="error"><%= text(request, "valdator.roiwebui.list.Expired") %></p></body></html>
