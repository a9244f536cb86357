<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="common/Text.jspf" %><%@ include file="common/FormView.jspf" %>
<%@ page import="valdator.roiwebui.editmasks.beans.CloseTabInfoBean" %>
<%-- The end of a function whose window closes (CloseTabInfoBean in the request, set by the save actions): which
     tab to close and whether the portal's window is reloaded. --%>
<% CloseTabInfoBean info = (CloseTabInfoBean) request.getAttribute("CloseTabInfoBean"); %>
<html><head><%@ include file="common/Head.jspf" %><%@ include file="common/Script.jspf" %></head>
<body id="closeTab">
<p id="done"><%= text(request, "valdator.roiwebui.closetab.Done") %></p>
<% if (info != null) { %><%= properties(info, 0) %>
<% if (info.getRefresh()) { %><script type="text/javascript">reloadSpecifiedTab('<%= html(info.getPortalTabNumber()) %>');</script><% } %>
<% } %>
</body></html>
