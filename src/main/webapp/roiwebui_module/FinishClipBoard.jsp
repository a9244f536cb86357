<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="common/Text.jspf" %>
<%-- The end of a clipboard function (cut, paste, delete ...) (FinishClipBoardActionForm in the request): the list the function
     was called from is shown again, reloaded. --%>
<%@ page import="valdator.roiwebui.clipboard.actionforms.FinishClipBoardActionForm" %>
<% FinishClipBoardActionForm form = (FinishClipBoardActionForm) request.getAttribute("FinishClipBoardActionForm");
   boolean reload = form != null && form.getReloadTab(); int tab = form == null ? 0 : form.getPortalTabNumber(); %>
<html><head><%@ include file="common/Head.jspf" %><%@ include file="common/Script.jspf" %></head>
<body id="finishClipBoard">
<p id="done"><%= text(request, "valdator.roiwebui.closetab.Done") %></p>
<% if (reload) { %><p id="reloadTab"><%= tab %></p><% } %>
<%-- a background function has no window of its own: the list it was called from comes back (reloaded) --%>
<script type="text/javascript">reloadSpecifiedTab('<%= tab %>');</script>
</body></html>
