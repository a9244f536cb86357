<%@ page contentType="text/html; charset=UTF-8" %><%@ include file="common/Text.jspf" %>
<%@ page import="java.util.*, valdator.roiwebui.actionforms.PortalFooterActionForm, valdator.roiwebui.pagecontrol.beans.QuickSearchControlBean" %>
<%-- The quick searches (PortalFooterActionForm.quickSearchEntries): a query runs the search list in the portal's window,
     put into the chosen entry's search option ($$QUERY$$ stands for it). --%>
<% String m = request.getContextPath() + "/roiwebui_module/";
   PortalFooterActionForm form = (PortalFooterActionForm) request.getAttribute("PortalFooterActionForm");
   List entries = form == null || form.getQuickSearchEntries() == null ? new ArrayList() : form.getQuickSearchEntries(); %>
<html><head><%@ include file="common/Head.jspf" %></head>
<body id="portalFooter">
<form method="get" action="<%= m %>searchListLoadAction.do" target="portalMain"
  onsubmit="var o = this.searchOption.value; if (o) { this.query.value = o.split('$$QUERY$$').join(this.query.value); }">
  <input type="hidden" name="areaName" value="Search">
  <select name="searchOption"><% for (Object o : entries) { QuickSearchControlBean q = (QuickSearchControlBean) o; %>
    <option value="<%= html(q.getSearchOption()) %>"><%= html(text(request, q.getTextKey())) %></option><% } %></select>
  <input type="text" name="query"> <input type="submit" value="<%= text(request, "valdator.roiwebui.quicksearch.Search") %>">
</form>
</body></html>
