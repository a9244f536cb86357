<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="common/Text.jspf" %>
<%-- The end of a locking function (FinishLockingActionForm in the request): the portal's window
     is reloaded when the function changed it. --%>
<%@ page import="valdator.roiwebui.locking.actionforms.FinishLockingActionForm" %>
<% FinishLockingActionForm form = (FinishLockingActionForm) request.getAttribute("FinishLockingActionForm");
   boolean reload = form != null && form.getReloadTab(); int tab = form == null ? 0 : form.getPortalTabNumber(); %>
<html><head><%@ include file="common/Head.jspf" %><%@ include file="common/Script.jspf" %></head>
<body id="finishLocking">
<p id="done"><%= text(request, "valdator.roiwebui.closetab.Done") %></p>
<% if (reload) { %><p id="reloadTab"><%= tab %></p><script type="text/javascript">reloadSpecifiedTab('<%= tab %>');</script><% } %>
</body></html>
