<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="common/Text.jspf" %>
<%@ page import="valdator.roiwebui.editmasks.actionforms.GenericEditMaskActionForm" %>
<%-- An edit mask (GenericEditMaskLoadAction / GenericEditMaskSaveAction, GenericEditMaskActionForm): its main tile. --%>
<% GenericEditMaskActionForm form = (GenericEditMaskActionForm) request.getAttribute("GenericEditMaskActionForm");
   String mainTile = form == null || form.getMainTile() == null ? "/roiwebui_module/editmasks/EditMaskMain.jsp" : form.getMainTile(); %>
<html><head><%@ include file="common/Head.jspf" %><%@ include file="common/Script.jspf" %></head>
<body id="editMask">
<jsp:include page="<%= mainTile %>"/>
</body></html>
