<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="/roiwebui_module/common/Text.jspf" %><%@ include file="/roiwebui_module/common/FormView.jspf" %>
<%@ page import="valdator.roiwebui.viewmasks.actionforms.GenericViewMaskActionForm, valdator.roiwebui.editmasks.beans.TabInfoBean, valdator.desk4web.forum.beans.D4wForumAnswerBean" %>
<%-- The main tab of a forum entry's view mask (D4wForumMainTabLoadAction): the entry's fields, its answers of all
     depths (text and description as they are: the load action writes them as HTML), and the link answering it (the
     forum's edit mask with the entry as folderId: the save makes an answer). --%>
<% GenericViewMaskActionForm form = (GenericViewMaskActionForm) request.getAttribute("GenericViewMaskActionForm");
   TabInfoBean tab = (TabInfoBean) request.getAttribute("viewMaskTab");
   String fields = tab.getParameterBean() == null ? null : (String) tab.getParameterBean().getParameter("Fields");
   String id = form.getObjectIds() == null ? null : form.getObjectIds().split(",")[0]; %>
<table class="list">
<% if (fields != null) for (String f : fields.split(",")) { f = f.trim(); if (f.length() == 0 || form.getAttribute(f) == null) continue; %>
<tr><th><%= html(text(request, "valdator.roiwebui.viewmask.field." + f)) %></th><td id="<%= html(f) %>"><% if (!f.equals("answers")) { %><%= f.equals("text") || f.equals("description") ? form.getAttribute(f) : value(form.getAttribute(f), 0) %><% } else { %><ul>
<% for (Object o : (java.util.List) form.getAttribute(f)) { D4wForumAnswerBean a = (D4wForumAnswerBean) o; %><li><table class="list">
<% for (Object[] p : new Object[][] { { "subject", html(a.getSubject()) }, { "description", a.getDescription() }, { "lastModifyDate", html(a.getLastModifyDate()) }, { "lastModifier", html(a.getLastModifier()) }, { "text", a.getText() } }) { %>
<tr><th><%= html(text(request, "valdator.roiwebui.viewmask.field." + p[0])) %></th><td><%= p[1] %></td></tr><% } %></table></li>
<% } %></ul><% } %></td></tr>
<% } %>
</table>
<% if (id != null) { %><p class="menu"><a id="answer" href="<%= request.getContextPath() %>/roiwebui_module/executeAction.do?parameterIdentifier=parameter.d4w.forum.New&amp;p=<%= java.net.URLEncoder.encode("folderId||" + id, "UTF-8") %>"><%= html(text(request, "valdator.d4w.forum.Answer")) %></a></p><% } %>
