<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="common/Text.jspf" %>
<%-- The end of a clipboard function (cut, paste, delete ...) (FinishClipBoardActionForm in the request): the portal's window
     is reloaded when the function changed it. --%>
<%@ page import="valdator.roiwebui.clipboard.actionforms.FinishClipBoardActionForm" %>
<% FinishClipBoardActionForm form = (FinishClipBoardActionForm) request.getAttribute("FinishClipBoardActionForm");
   boolean reload = form != null && form.getReloadTab(); int tab = form == null ? 0 : form.getPortalTabNumber(); %>
<html><head><%@ include file="common/Head.jspf" %><%@ include file="common/Script.jspf" %></head>
<body id="finishClipBoard">
<p id="done"><%= text(request, "valdator.roiwebui.closetab.Done") %></p>
<% if (reload) { %><p id="reloadTab"><%= tab %></p><script type="text/javascript">reloadSpecifiedTab('<%= tab %>');</script><% } %>
</body></html>
