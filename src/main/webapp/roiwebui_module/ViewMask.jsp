<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="common/Text.jspf" %>
<%@ page import="valdator.roiwebui.viewmasks.actionforms.GenericViewMaskActionForm" %>
<%-- A view mask (GenericViewMaskLoadAction, GenericViewMaskActionForm): its main tile. --%>
<% GenericViewMaskActionForm form = (GenericViewMaskActionForm) request.getAttribute("GenericViewMaskActionForm");
   String mainTile = form == null || form.getMainTile() == null ? "/roiwebui_module/viewmasks/ViewMaskMain.jsp" : form.getMainTile(); %>
<html><head><%@ include file="common/Head.jspf" %><%@ include file="common/Script.jspf" %></head>
<body id="viewMask">
<jsp:include page="<%= mainTile %>"/>
</body></html>
