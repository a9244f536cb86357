<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="common/Text.jspf" %>
<%-- A function that needs an object was called without one (OpenMaskController). --%>
<html><head><%@ include file="common/Head.jspf" %></head>
<body id="noId"><p class="error"><%= text(request, "valdator.roiwebui.NoObjectSelected") %></p></body></html>
