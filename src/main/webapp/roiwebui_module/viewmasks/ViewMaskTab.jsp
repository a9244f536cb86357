<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="../common/Text.jspf" %><%@ include file="../common/FormView.jspf" %>
<%@ page import="valdator.roiwebui.viewmasks.actionforms.GenericViewMaskActionForm, valdator.roiwebui.editmasks.beans.TabInfoBean, valdator.desk4web.address.beans.AddressPhoneBean" %>
<%-- A tab of a view mask (request attribute viewMaskTab): the form's attributes its load action set, named in the
     tab's parameter Fields of the mask's configuration; pdfViewEnabled (object info) as the link to the PDF view; text
     as it is (the load actions of a mail and of a note write it as HTML). --%>
<% GenericViewMaskActionForm form = (GenericViewMaskActionForm) request.getAttribute("GenericViewMaskActionForm");
   TabInfoBean tab = (TabInfoBean) request.getAttribute("viewMaskTab");
   String fields = tab.getParameterBean() == null ? null : (String) tab.getParameterBean().getParameter("Fields"); %>
<table class="list">
<% if (fields != null) for (String f : fields.split(",")) { f = f.trim(); if (f.length() == 0 || form.getAttribute(f) == null) continue; %>
<tr><th><%= html(text(request, "valdator.roiwebui.viewmask.field." + f)) %></th><td id="<%= html(f) %>"><% if (f.equals("pdfViewEnabled") && "true".equals(form.getAttribute(f))) {
     // the document as PDF: the download servlet converts it (the URL PdfViewAction forwards to) %>
<a id="pdfView" target="_blank" href="<%= request.getContextPath() %>/files/<%= html(form.getAttribute("id")) %>/<%= html(java.net.URLEncoder.encode(String.valueOf(form.getAttribute("name")), "UTF-8").replace("+", "%20")) %>.pdf?openDirect=true&amp;pdfView=true"><%= html(form.getAttribute("name")) %>.pdf</a><% } else { Object v = form.getAttribute(f);
     // a note's text comes through the session, under the key its load action puts into the form
     HttpSession web = valdator.roiwebui.common.WebHelper.getSession(request);
     if (f.equals("text") && web.getAttribute(String.valueOf(v)) != null) v = web.getAttribute(String.valueOf(v));
     // the values of option lists (country, salutation, a phone's type) come as their text keys: their texts
     if (v instanceof String) v = text(request, (String) v);
     if (v instanceof java.util.List) for (Object o : (java.util.List) v) if (o instanceof AddressPhoneBean) ((AddressPhoneBean) o).setPhoneType(text(request, ((AddressPhoneBean) o).getPhoneType())); %><%= f.equals("text") ? v : value(v, 0) %><% } %></td></tr>
<% } %>
</table>
