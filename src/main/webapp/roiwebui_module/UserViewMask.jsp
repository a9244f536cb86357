<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="common/Text.jspf" %>
<%@ page import="valdator.roiwebui.viewmasks.userobject.actionforms.UserObjectViewMaskActionForm" %>
<%-- The view of a user (UserObjectViewMaskActionForm). --%>
<% UserObjectViewMaskActionForm form = (UserObjectViewMaskActionForm) request.getAttribute("UserObjectViewMaskActionForm"); %>
<html><head><%@ include file="common/Head.jspf" %></head>
<body id="userViewMask">
<% if (form != null) { %>
<table class="list">
<tr><th><%= text(request, "valdator.roiwebui.viewmask.user.Name") %></th><td id="name"><%= html(form.getName()) %></td></tr>
<tr><th><%= text(request, "valdator.roiwebui.viewmask.user.FullName") %></th><td id="fullName"><%= html(form.getFullName()) %></td></tr>
<tr><th><%= text(request, "valdator.roiwebui.viewmask.user.Description") %></th><td id="description"><%= html(form.getDescription()) %></td></tr>
<tr><th><%= text(request, "valdator.roiwebui.viewmask.user.EmailAddress") %></th><td id="emailAddress"><%= html(form.getEmailAddress()) %></td></tr>
<tr><th><%= text(request, "valdator.roiwebui.viewmask.Owner") %></th><td id="owner"><%= html(form.getOwner()) %></td></tr>
<tr><th><%= text(request, "valdator.roiwebui.viewmask.CreateDate") %></th><td id="createDate"><%= html(form.getCreateDate()) %></td></tr>
<tr><th><%= text(request, "valdator.roiwebui.viewmask.LastModifier") %></th><td id="lastModifier"><%= html(form.getLastModifier()) %></td></tr>
<tr><th><%= text(request, "valdator.roiwebui.viewmask.LastModifyDate") %></th><td id="lastModifyDate"><%= html(form.getLastModifyDate()) %></td></tr>
</table>
<% } %>
</body></html>
