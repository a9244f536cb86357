<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="../common/Text.jspf" %><%@ include file="../common/FormView.jspf" %>
<%@ page import="valdator.roiwebui.viewmasks.actionforms.GenericViewMaskActionForm, valdator.roiwebui.editmasks.beans.TabInfoBean" %>
<%-- A tab of a view mask (request attribute viewMaskTab): the form's attributes its load action set, named in the
     tab's parameter Fields of the mask's configuration. --%>
<% GenericViewMaskActionForm form = (GenericViewMaskActionForm) request.getAttribute("GenericViewMaskActionForm");
   TabInfoBean tab = (TabInfoBean) request.getAttribute("viewMaskTab");
   String fields = tab.getParameterBean() == null ? null : (String) tab.getParameterBean().getParameter("Fields"); %>
<table class="list">
<% if (fields != null) for (String f : fields.split(",")) { f = f.trim(); if (f.length() == 0 || form.getAttribute(f) == null) continue; %>
<tr><th><%= html(text(request, "valdator.roiwebui.viewmask.field." + f)) %></th><td id="<%= html(f) %>"><%= value(form.getAttribute(f), 0) %></td></tr>
<% } %>
</table>
