<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="common/Text.jspf" %>
<%@ page import="valdator.roiwebui.actionforms.MessageTabActionForm" %>
<%-- A message shown in the window instead of the function's page (MessageTabActionForm: the message key). --%>
<% MessageTabActionForm form = (MessageTabActionForm) request.getAttribute("MessageTabActionForm"); %>
<html><head><%@ include file="common/Head.jspf" %></head>
<body id="messageTab"><p class="error" id="message"><%= form == null ? "" : html(text(request, form.getMessageKey())) %></p></body></html>
