<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="common/Text.jspf" %>
<%-- The portal's window: where the menu's functions open (PortalMainActionForm.iframes: one frame per tab). --%>
<html><head><%@ include file="common/Head.jspf" %></head>
<body id="portalMain"><p><%= text(request, "valdator.roiwebui.portal.Welcome") %></p></body></html>
