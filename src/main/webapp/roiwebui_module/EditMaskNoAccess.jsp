<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="common/Text.jspf" %>
<%@ page import="valdator.roiwebui.editmasks.actionforms.EditMaskNoAccessActionForm" %>
<%-- A mask the user may not open (EditMaskNoAccessActionForm in the request: the message key). --%>
<% EditMaskNoAccessActionForm form = (EditMaskNoAccessActionForm) request.getAttribute("EditMaskNoAccessActionForm"); %>
<html><head><%@ include file="common/Head.jspf" %><%@ include file="common/Script.jspf" %></head>
<body id="editMaskNoAccess">
<p class="error" id="message"><%= html(text(request, form == null || form.getMessage() == null ? "valdator.roiwebui.editmask.NoAccess" : form.getMessage())) %></p>
<% if (form != null && form.getRefresh()) { %><script type="text/javascript">reloadSpecifiedTab('<%= html(form.getPortalTabNumber()) %>');</script><% } %>
</body></html>
