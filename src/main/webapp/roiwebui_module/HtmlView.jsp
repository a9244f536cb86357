<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="common/Text.jspf" %>
<%@ page import="valdator.roiwebui.actionforms.HtmlViewActionForm" %>
<%-- A document shown as HTML (HtmlViewAction): the HTML the document service made, stored under the form's
     forwardId, loaded through the download servlet by id and a path (openDirect), so that its relative links (its
     images, stored beside it) resolve to files/<id>/<name>, the servlet's name in the start page's folder. --%>
<% HtmlViewActionForm form = (HtmlViewActionForm) request.getAttribute("HtmlViewActionForm"); %>
<html><head><%@ include file="common/Head.jspf" %></head>
<body id="htmlView">
<% if (form != null && form.getForwardId() != null) { %>
<iframe id="view" src="<%= request.getContextPath() %>/files/<%= html(form.getForwardId()) %>/index.html?openDirect=true" width="100%" height="600" frameborder="0"></iframe>
<% } %>
</body></html>
